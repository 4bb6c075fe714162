/*
 * Renders one row of a three-column grid of popular products, where each slot shows a picture, a
 * price and a like count, and opens a product's info screen when its picture is tapped. The
 * constructor inflates the layout and creates one image loader per slot. initData then binds up to
 * three products and installs a click listener, the mask and a tag on each shown picture. Each
 * picture's tag holds its product, which is how the shared onClick knows what to open.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.ImageViewManger;
import com.norrilor.ui.main.screen.ProductInfoScreen;

public class PopularCellView extends LinearLayout implements View.OnClickListener {
	private ImageViewManger mImageViewManager;
	private ImageViewManger mImageViewManager2;
	private ImageViewManger mImageViewManager3;
	/**
	 * Column count, also used to turn a row position into per-slot image keys.
	 */
	public static final int DEFAULT_COLUMN = 3;

	public PopularCellView(Context context,ImageCaches imageCache) {
		super(context);
		initView(context);
		mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic1),imageCache);
		mImageViewManager2 = new ImageViewManger((ImageView) findViewById(R.id.img_pic2),imageCache);
		mImageViewManager3 = new ImageViewManger((ImageView) findViewById(R.id.img_pic3), imageCache);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_popular_item, this);
	}

	public int getColumn(){
		return DEFAULT_COLUMN;
	}
	
	/**
	 * product1 must not be null, while product2 and product3 may be null for a partial last row.
	 * Image keys are flat indexes, so row 4 binds keys 12, 13 and 14.
	 */
	public void initData(int position,EMProduct product1,EMProduct product2,EMProduct product3){
		RelativeLayout con1 = (RelativeLayout)findViewById(R.id.ll_con_1);
		ImageView imageView1 = (ImageView) findViewById(R.id.img_pic1);
		imageView1.setOnClickListener(this);
		// The mask listener consumes touches and calls performClick on release, which is how taps
		// reach onClick.
		imageView1.setOnTouchListener(MaskOnTouchListener.getInstance());
		imageView1.setTag(product1);
		TextView priceView = (TextView) findViewById(R.id.tv_name_1);
		// The view with id tv_name_1 is filled with the product's formatted price, not its name.
		priceView.setText(String.format(getResources().getString(R.string.money), product1.priceNorrilor));
		TextView likeNumView = (TextView) findViewById(R.id.tv_like_1);
		likeNumView.setText(String.valueOf(product1.likeNum));
		mImageViewManager.binderData(position * DEFAULT_COLUMN ,product1.logoUrl);
		RelativeLayout con2 = (RelativeLayout)findViewById(R.id.ll_con_2);
		if(product2!=null){
			con2.setVisibility(VISIBLE);
			ImageView imageView2 = (ImageView) findViewById(R.id.img_pic2);
			imageView2.setOnClickListener(this);
			imageView2.setTag(product2);
			imageView2.setOnTouchListener(MaskOnTouchListener.getInstance());
			TextView priceView2 = (TextView) findViewById(R.id.tv_name_2);
			priceView2.setText(String.format(getResources().getString(R.string.money), product2.priceNorrilor));
			TextView likeNumView2 = (TextView) findViewById(R.id.tv_like_2);
			likeNumView2.setText(String.valueOf(product2.likeNum));
			mImageViewManager2.binderData(position * DEFAULT_COLUMN + 1 ,product2.logoUrl);
		}else{
			// INVISIBLE keeps the empty slot's width, so the other columns do not stretch.
			con2.setVisibility(INVISIBLE);
		}
		
		RelativeLayout con3 = (RelativeLayout)findViewById(R.id.ll_con_3);
		if(product3!=null){
			con3.setVisibility(VISIBLE);
			ImageView  imageView3 = (ImageView) findViewById(R.id.img_pic3);
			imageView3.setOnClickListener(this);
			imageView3.setOnTouchListener(MaskOnTouchListener.getInstance());
			imageView3.setTag(product3);
			TextView priceView3 = (TextView) findViewById(R.id.tv_name_3);
			priceView3.setText(String.format(getResources().getString(R.string.money), product3.priceNorrilor));
			TextView likeNumView3 = (TextView) findViewById(R.id.tv_like_3);
			likeNumView3.setText(String.valueOf(product3.likeNum));
			mImageViewManager3.binderData(position * DEFAULT_COLUMN + 2,product3.logoUrl);
		}else{
			con3.setVisibility(INVISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Reads the product stored as the picture's tag in initData and opens its info screen with
		// its id and logo URL.
		EMProduct product = (EMProduct)v.getTag();
		ProductInfoScreen productInfoScreen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
		productInfoScreen.setProductId(product.goodsid);
		productInfoScreen.setProductLogoUrl(product.logoUrl);
		EMApplication.getInstance().getBaseActivity().startScreen(productInfoScreen);
	}

}
