/*
 * Shows one product line inside an order card, with name, points, quantity, line total and
 * picture, plus appraise controls when edit mode is on. Tapping the row opens the product's info
 * screen, and tapping the appraise button opens the appraisal screen for that product and order.
 * setIsEditMode has to be called before bindData, because bindData reads the flag when it decides
 * whether to show those controls.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.ImageViewManger;
import com.norrilor.ui.main.screen.NewAppraiseScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;

public class OrderProductCellView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Given to the row itself in initView, so that onClick can tell a tap on the row from a tap on
	 * the appraise button.
	 */
	private static final int ID_CON = 0x0001;
	private EMProduct mPro;
	private String mProId;
	private String mOrderId;
	private ImageViewManger mImageViewManager;
	private int mPosition;
	private ImageCaches mImageCache;

	private boolean mIsEditMode;

	private static final String TAG_PIC = "DEFAULT_PIC";

	public void setIsEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}

	public OrderProductCellView(Context context, ImageCaches imageCache) {
		super(context);
		initView(context);
		mImageCache = imageCache;
		ImageView imageView = (ImageView) findViewById(R.id.img_pic);
		mImageViewManager = new ImageViewManger(imageView, imageCache);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_order_product_cell, this);
		setId(ID_CON);
		setOnClickListener(this);
	}

	public int getPosition() {
		return mPosition;
	}

	public void bindData(EMProduct pro, String orderId, int position,
			int actionPosition) {
		mPro = pro;
		mProId = pro.goodsid;
		mOrderId = orderId;
		mPosition = position;
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setText(pro.name);

		TextView feedbackView = (TextView) findViewById(R.id.tv_feed_back);
		feedbackView.setText(String.format(EMApplication.getInstance()
				.getString(R.string.feedback_with_value), pro.point));

		TextView countView = (TextView) findViewById(R.id.tv_count);
		countView.setText(String.format(EMApplication.getInstance().getString(
				R.string.count_sum), pro.count));

		TextView sumPriceView = (TextView) findViewById(R.id.tv_sum_price);
		// The line total is quantity times unit sale price, so 3 at 9.5 gives 28.5, formatted
		// through the sum_price string.
		sumPriceView.setText(String.format(EMApplication.getInstance()
				.getString(R.string.sum_price), pro.count * pro.FactSalePrice));
		ImageView picView = (ImageView) findViewById(R.id.img_pic);
		// A bitmap the product already holds is shown directly. Otherwise the image loads from
		// logoUrl under a key such as "2:0" for order 2, product 0, which keeps keys distinct
		// across orders.
		if (pro.pic != null) {
			picView.setImageBitmap(pro.pic);
		} else {
			mImageViewManager.binderData(actionPosition + ":" + position,
					pro.logoUrl);
		}
		// Outside edit mode neither the appraise button nor the status label is touched, and a
		// commented value other than 0 or 1 shows neither.
		if (mIsEditMode) {
			// 0: not yet appraised, 1: already appraised
			if (pro.commented == 0) {
				Button appraiseBtn = (Button) findViewById(R.id.btn_appraise);
				appraiseBtn.setVisibility(VISIBLE);
				appraiseBtn.setOnClickListener(this);
			} else if (pro.commented == 1) {
				TextView appraiseStatus = (TextView) findViewById(R.id.tv_appraise_status);
				appraiseStatus.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_CON:
			goToProductInfoScreen();
			break;
		case R.id.btn_appraise:
			goToAppraiseScreen();
			break;
		}
	}

	private void goToProductInfoScreen() {
		ProductInfoScreen productInfoScreen = new ProductInfoScreen(
				EMApplication.getInstance(), "screen_product_info");
		productInfoScreen.setProductId(mPro.goodsid);
		productInfoScreen.setProductLogoUrl(mPro.logoUrl);
		EMApplication.getInstance().getBaseActivity()
				.startScreen(productInfoScreen);
	}

	/**
	 * The appraisal screen gets the whole product along with the order id stored at bind time.
	 */
	private void goToAppraiseScreen() {
		NewAppraiseScreen appraiseScreen = new NewAppraiseScreen(
				EMApplication.getInstance(), "screen_new_appraise");
		appraiseScreen.setProduct(mPro, mOrderId);
		EMApplication.getInstance().getBaseActivity()
				.startScreen(appraiseScreen);
	}

}
