/*
 * Shows one shopping-cart line as a list row, with name, item code, points, count, line total and
 * a product image. An ImageViewManger made once per cell fills img_pic, first from any bitmap
 * already on the product and then from its logo URL at the given list position. onImageLoaded
 * stores a loaded bitmap in CacheDataBase under the product id kept by the last bindData. This
 * means bindData must run before an image arrives.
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

public class CartCellView extends RelativeLayout implements OnImageLoadListener {
	private static final String TAG_PIC = "DEFAULT_PIC";
	private String mProId;
	private ImageViewManger mImageViewManager;
	
	
	public CartCellView(Context context, ImageCaches imageCache) {
		super(context);
		initView(context);
		// Built once per cell around img_pic and the shared cache, then reused for every product
		// this cell is bound to.
		mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic), imageCache);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_cart_cell, this);
	}

	public void bindData(EMProduct pro, boolean isEdited, boolean isSelected, int position) {
		// Kept so that onImageLoaded can key the cache update to the product that is currently
		// bound.
		mProId = pro.goodsid;
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(pro.name);
		
		TextView tvId = (TextView) findViewById(R.id.tv_id);
		tvId.setText(pro.itemCode);
		
		TextView tvFeedBack = (TextView) findViewById(R.id.tv_feed_back);
		// Each label comes from a string resource pattern filled by String.format, so the resource
		// placeholder must match the field's type.
		tvFeedBack.setText(String.format(EMApplication.getInstance().getString(R.string.feedback_with_value), pro.point));
		
		TextView tvCount = (TextView) findViewById(R.id.tv_count);
		tvCount.setText(String.format(EMApplication.getInstance().getString(R.string.count_sum), pro.count));
		
		TextView tvSumPrice = (TextView) findViewById(R.id.tv_sum_price);
		// The line total is count times priceNorrilor, e.g. 3 × 19.9 gives 59.7, filled into the
		// sum_price pattern.
		tvSumPrice.setText(String.format(EMApplication.getInstance().getString(R.string.sum_price), pro.count*pro.priceNorrilor));
		
		// A bitmap already on the product is shown at once; binderData is then still given the
		// logo URL and the position.
		if (pro.pic != null){
			mImageViewManager.setImage(position, pro.pic);
		}
		mImageViewManager.binderData(position, pro.logoUrl);
		
		ImageView img_selected = (ImageView) findViewById(R.id.img_status);
		// Edit mode shows a checkbox that follows isSelected; outside edit mode the arrow is shown
		// whatever isSelected is.
		if (isEdited){
			if (isSelected)
				img_selected.setImageResource(R.drawable.img_box_select);
			else
				img_selected.setImageResource(R.drawable.img_box);
		}else {
			img_selected.setImageResource(R.drawable.img_my_arrow);
		}
	}

	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imgView = (ImageView) findViewById(R.id.img_pic);
		imgView.setImageBitmap(bmp);
		
		CacheDataBase.updateCartProductuPic(mProId, bmp);
	}
	
	/**
	 * Swaps only the checkbox image, with the same two images as edit mode in bindData, so the row
	 * does not need rebinding.
	 */
	public void changeSelectStatus(boolean isSelected) {
		ImageView imgView = (ImageView) findViewById(R.id.img_status);
		if (isSelected)
			imgView.setImageResource(R.drawable.img_box_select);
		else
			imgView.setImageResource(R.drawable.img_box);
	}
}
