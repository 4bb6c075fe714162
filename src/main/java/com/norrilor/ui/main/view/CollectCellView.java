/*
 * Shows one saved or favourite product as a list row, with name, item code, points, unit price and
 * an image. An ImageViewManger made once per cell loads the logo URL for the given position into
 * img_pic. onImageLoaded stores a loaded bitmap in CacheDataBase under the product id remembered
 * by bindData. The img_status icon is a checkbox in edit mode and an arrow otherwise, and
 * changeSelectStatus can flip the checkbox without rebinding the row.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.ImageViewManger;

public class CollectCellView extends RelativeLayout implements OnImageLoadListener {
	private static final String TAG_PIC = "DEFAULT_PIC";
	private String mProId;
	private ImageViewManger mImageViewManager;
	
	public CollectCellView(Context context, ImageCaches imageCache) {
		super(context);
		initView(context);
		// One manager per cell, reused each time the cell is bound to another product.
		mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic), imageCache);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_collect_cell, this);
	}

	public void bindData(EMProduct pro, boolean isEdited, boolean isSelected, int position) {
		// Remembered so that a later onImageLoaded updates the cache for the product now in this
		// row.
		mProId = pro.goodsid;
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(pro.name);
		
		TextView tvId = (TextView) findViewById(R.id.tv_id);
		tvId.setText(pro.itemCode);
		
		TextView tvFeedBack = (TextView) findViewById(R.id.tv_feed_back);
		tvFeedBack.setText(String.format(EMApplication.getInstance().getString(R.string.feedback_with_value), pro.point));
		
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		// priceNorrilor is formatted as-is, with no count multiplication.
		tvPrice.setText(String.format(EMApplication.getInstance().getString(R.string.price_with_value), pro.priceNorrilor));
		
		// Only the URL is passed, with no bitmap held on the product, so the image always comes
		// through the manager.
		mImageViewManager.binderData(position, pro.logoUrl);
		
		ImageView img_selected = (ImageView) findViewById(R.id.img_status);
		if (isEdited){
			if (isSelected)
				img_selected.setImageResource(R.drawable.img_box_select);
			else
				img_selected.setImageResource(R.drawable.img_box);
		}else {
			// Outside edit mode the arrow shows whatever isSelected is.
			img_selected.setImageResource(R.drawable.img_my_arrow);
		}
	}

	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imgView = (ImageView) findViewById(R.id.img_pic);
		imgView.setImageBitmap(bmp);
		
		CacheDataBase.updateCartProductuPic(mProId, bmp);
	}
	
	/**
	 * Uses the same two checkbox images as edit mode in bindData.
	 */
	public void changeSelectStatus(boolean isSelected) {
		ImageView imgView = (ImageView) findViewById(R.id.img_status);
		if (isSelected)
			imgView.setImageResource(R.drawable.img_box_select);
		else
			imgView.setImageResource(R.drawable.img_box);
	}
}
