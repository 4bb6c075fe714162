/*
 * Shows one product: a paged picture gallery, name, prices, sales text, optional feature web
 * content, promotions and action buttons. A caller sets the id, and optionally a logo bitmap and
 * URL, before onStart. onStart builds the views, requests the product by mId and fills placeholder
 * text. onBaseDataLoaded stores the result in mProduct, fills the views and hides the mask. Most
 * actions toast or do nothing while mProduct is null, and the pause, resume and stop calls drive
 * the gallery's switching.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.StringUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emgallery.EMPagedGalleryView;
import com.norrilor.ui.base.emgallery.OnEMGalleryListener;
import com.norrilor.ui.base.emscrollview.EMScrollView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.activity.PicGaleryActivity;
import com.norrilor.ui.main.activity.PlayerActivity;
import com.norrilor.ui.main.adapter.PicGalleryAdapter;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class ProductInfoScreen extends EMScreen implements OnBasicDataLoadListener<EMProduct>, View.OnClickListener, OnEMGalleryListener{
	
	private static final String TAG_BUY_SCREEN = "buy_screen";

	private static final String TAG = "ProductInfoScreen";
	
	private static String testId;
	/**
	 * Sent with the info request, the collect request, the video intent and the appraise screen;
	 * it must be set before onStart.
	 */
	private String mId;
	
	private EMViewWithMask mMaskView;
	private EMPagedGalleryView mGvPic;
	private PicGalleryAdapter mPicAdapter;
	
	/**
	 * Stays null until the info request succeeds, and the actions use it as the "loaded" check.
	 */
	private EMProduct mProduct;
	
	/**
	 * Filled by setProductLogo and setProductLogoUrl, and copied onto the product only inside
	 * onBaseDataLoaded, so they must be set before the result arrives.
	 */
	private Bitmap mPic;
	private String mPicUrl;

	public ProductInfoScreen(Context context, String tag) {
		super(context, tag);
		
		setContentView(R.layout.view_product_info);
	}
	
	public void onStart()
	{
		initView(context);
		
		super.onStart();
	}
	
	/**
	 * Also hides any loading progress that like or collect left showing. These lifecycle methods
	 * rely on onStart having created mGvPic.
	 */
	public void onPause() {
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		mGvPic.setSwitchStatus(true);
		super.onPause();
	}
	
	public void onResume() {
		// Reverses the setSwitchStatus(true) call made in onPause.
		mGvPic.setSwitchStatus(false);
		super.onResume();
	}
	
	public void onStop() {
		mGvPic.stopSwitch();
		super.onStop();
	}
	
	public void setProductId(String id) {
		this.mId = id;
	}
	
	private void initView(Context context)
	{
		// The scroll view holding the body layout is attached before ll_pic_con and the buttons
		// are looked up, since those ids live in that body.
		LinearLayout con = (LinearLayout) this.findViewById(R.id.ll_con);
		mMaskView = new EMViewWithMask(context);
		EMScrollView sv = new EMScrollView(this.getContext());
		sv.setContextView(R.layout.view_product_info_body);
		mMaskView.setView(sv);
		con.addView(mMaskView);
		
		mGvPic = new EMPagedGalleryView(context);
		// FILL_PARENT in both directions makes the gallery fill ll_pic_con.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mPicAdapter = new PicGalleryAdapter(context);
		mGvPic.setEmAdatper(mPicAdapter);
		
		mGvPic.setOnEMCaleryListener(this);
		
		mGvPic.setLayoutParams(params);
		LinearLayout picCon = (LinearLayout) findViewById(R.id.ll_pic_con);
		picCon.addView(mGvPic);

		initEventListener();
		
		// The screen is its own listener, so the result comes back through onBaseDataLoaded or
		// onBaseDataLoadErrorHappened.
		RequestManager.getProductInfo(this, mId);
		
		initText();
	}
	
	private void initEventListener()
	{
		Button btnBuyNow = (Button) this.findViewById(R.id.btn_buy_now);
		btnBuyNow.setOnClickListener(this);
		
		Button btnDetail = (Button) this.findViewById(R.id.btn_detail);
		btnDetail.setOnClickListener(this);
		
		Button btnAddToCart = (Button) this.findViewById(R.id.btn_add_to_cart);
		btnAddToCart.setOnClickListener(this);
		
		Button btnVideo = (Button) this.findViewById(R.id.btn_video);
		btnVideo.setOnClickListener(this);
		
		Button btnCheckAppraise = (Button) this.findViewById(R.id.btn_check_appraise);
		btnCheckAppraise.setOnClickListener(this);
		
		Button btnCollect = (Button) this.findViewById(R.id.btn_collect);
		btnCollect.setOnClickListener(this);
		
		Button btnAsk = (Button) this.findViewById(R.id.btn_ask);
		btnAsk.setOnClickListener(this);
		
		Button btnLike = (Button) findViewById(R.id.btn_like);
		btnLike.setOnClickListener(this);
	}
	
	/**
	 * Puts empty values into each format string, so labels show without numbers until data
	 * arrives. For example, product_id is formatted with "".
	 */
	private void initText() {
		TextView tvName = (TextView) this.findViewById(R.id.tv_name);
		tvName.setText("");
		
		TextView tvId = (TextView) this.findViewById(R.id.tv_id);
		tvId.setText(String.format(EMApplication.getInstance().getString(R.string.product_id), ""));
		
		TextView tvLike = (TextView) this.findViewById(R.id.tv_like);
		tvLike.setText("");
		
		TextView tvPriceMarket = (TextView) this.findViewById(R.id.tv_price_market);
		tvPriceMarket.setText(String.format(EMApplication.getInstance().getString(R.string.price_market), ""));
		// setFlags replaces all of the paint's flags with strike-through alone; the flag stays on
		// when the text is replaced later.
		tvPriceMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView tvPriceNorrilor = (TextView) this.findViewById(R.id.tv_price_norrilor);
		tvPriceNorrilor.setText(String.format(EMApplication.getInstance().getString(R.string.price_norrilor), ""));

		TextView tvLastSale = (TextView) this.findViewById(R.id.tv_sale_sum_last);
		tvLastSale.setText(String.format(EMApplication.getInstance().getString(R.string.sale_sum_last), ""));
		
		TextView tvCollect = (TextView) this.findViewById(R.id.tv_collect_sum);
		tvCollect.setText(String.format(EMApplication.getInstance().getString(R.string.collect_sum), ""));
	}
	
	@Override
	public void onBaseDataLoaded(EMProduct data) {
		Log.i(TAG, "on Product info loaded.............");
		
		mProduct = data;
		
		// The logo bitmap from the caller is kept with the product, and so is its URL when the
		// caller passed one.
		mProduct.pic = mPic;
		if (mPicUrl != null) {
			mProduct.logoUrl = mPicUrl;
		}
		
		TextView tvName = (TextView) this.findViewById(R.id.tv_name);
		tvName.setText(data.name);
		
		TextView tvLike = (TextView) this.findViewById(R.id.tv_like);
		tvLike.setText(String.valueOf(data.likeNum));
		
		TextView tvId = (TextView) this.findViewById(R.id.tv_id);
		tvId.setText(String.format(EMApplication.getInstance().getString(R.string.product_id), data.itemCode));
		
		TextView tvPriceMarket = (TextView) this.findViewById(R.id.tv_price_market);
		// Built as price name, ":", then the price formatted with money_with_unit.
		tvPriceMarket.setText(data.marketpricename + ":"
				+ String.format(EMApplication.getInstance().getString(R.string.money_with_unit), data.priceMaket));
		// Made visible only when the sale price is lower. For example, sale 80 against market 100
		// shows it; otherwise the visibility is left as the layout sets it.
		if(data.priceNorrilor < data.priceMaket) {
			tvPriceMarket.setVisibility(View.VISIBLE);
		}
		
		TextView tvPriceNorrilor = (TextView) this.findViewById(R.id.tv_price_norrilor);
		// Built the same way as the market price, then passed through getHighLightNumInString
		// before it is shown.
		tvPriceNorrilor.setText(StringUtil.getHighLightNumInString(data.salepricename + ":"
				+ String.format(EMApplication.getInstance().getString(R.string.money_with_unit), data.priceNorrilor)));

		TextView tvLastSale = (TextView) this.findViewById(R.id.tv_sale_sum_last);
		tvLastSale.setText(String.format(EMApplication.getInstance().getString(R.string.sale_sum_last), data.saleNum));
		
		TextView tvCollect = (TextView) this.findViewById(R.id.tv_collect_sum);
		tvCollect.setText(String.format(EMApplication.getInstance().getString(R.string.collect_sum), data.saleNum));
		
		// The feature field is loaded as a URL, and only when non-empty.
		if(data.feature != null && !data.feature.equals("")) {
			LinearLayout conFeature = (LinearLayout) this.findViewById(R.id.ll_con_feature);
			conFeature.setVisibility(View.VISIBLE);
			WebView wv = (WebView) this.findViewById(R.id.wb_feature);
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.loadUrl(data.feature);
		}
		
		// Gallery pages use picUrls, while a gallery click opens picUrlsEnlarge.
		mPicAdapter.setPicUrls(data.picUrls);
		
		// The mask is hidden only after the text, feature and gallery have been filled.
		mMaskView.hideMaskView();
		
		// When bCart is 0, everything inside ll_buy_con is replaced by a single out-of-stock
		// label.
		if(data.bCart == 0) {
			LinearLayout llBuy = (LinearLayout) findViewById(R.id.ll_buy_con);
			llBuy.removeAllViews();
			TextView tv = new TextView(getContext());
			tv.setText(R.string.out_of_stock);
			llBuy.addView(tv);
		}
		
		if(data.promotionInfo.size()>0)
		{
			LinearLayout proCon = (LinearLayout) this.findViewById(R.id.ll_con_pro);
			proCon.setVisibility(View.VISIBLE);
			LinearLayout pCon = (LinearLayout) this.findViewById(R.id.ll_con_promotions);
			// Each promotion is numbered from 1, so the second entry reads "2、" followed by its
			// text.
			for(int i = 0; i < data.promotionInfo.size(); i++)
			{
				TextView tvPromotion = new TextView(getContext());
				tvPromotion.setTextColor(getContext().getResources().getColor(R.color.gray));
				tvPromotion.setText((i+1) + "、" + data.promotionInfo.get(i));
				pCon.addView(tvPromotion);
			}
		}
	}
	
	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
		Toast.makeText(this.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
		mMaskView.onTextDataLoadErrorHappened(errorCode, errorMsg);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch(v.getId())
		{
		case R.id.btn_like:
			this.like();
			break;
		case R.id.btn_collect:
			this.collect();
			break;
		case R.id.btn_ask:
			this.goToAskScreen();
			break;
		case R.id.btn_video:
			this.playVideo();
			break;
		case R.id.btn_add_to_cart:
			this.addToCart();
			break;
		case R.id.btn_buy_now:
			this.buyNow();
			break;
		case R.id.btn_detail:
			this.goToDetailScreen();
			break;
		case R.id.btn_check_appraise:
			this.goToAppraiseScreen();
			break;
		}
	}
	
	/**
	 * Needs login; when logged out it only hides the progress. When the like succeeds, the shown
	 * count is raised by one from the current tv_like text, so "12" becomes "13". The returned
	 * product is not read.
	 */
	private void like() {
		if(EMApplication.getInstance().checkUserLogin()) {
			if(mProduct != null) {
				EMApplication.getInstance().getBaseActivity().showLoadingProgress();
				RequestManager.like(new OnBasicDataLoadListener<EMProduct>() {
					
					@Override
					public void onBaseDataLoaded(EMProduct data) {
						EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
						Toast.makeText(EMApplication.getInstance(), R.string.like_ok, Toast.LENGTH_SHORT).show();
						TextView tv = (TextView) findViewById(R.id.tv_like);
						tv.setText(String.valueOf(Integer.valueOf((String) tv.getText()) + 1));
					}
					
					@Override
					public void onBaseDataLoadErrorHappened(int errorCode,
							String errorMsg) {
						EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
						Toast.makeText(EMApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				}, mProduct.goodsid);
			} else {
				Toast.makeText(EMApplication.getInstance(), R.string.no_data_info, Toast.LENGTH_SHORT).show();
			}
		} else {
			EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		}
	}
	
	/**
	 * Needs a loaded product but no login.
	 */
	private void goToAskScreen() {
		if(mProduct != null) {
			AskScreen newScreen = new AskScreen(EMApplication.getInstance(), "screen_ask");
			newScreen.setProduct(mProduct);
			EMApplication.getInstance().getBaseActivity().startScreen(newScreen);
		} else {
			Toast.makeText(EMApplication.getInstance(), R.string.no_data_info, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a one-item list holding mId, not goodsid. On success the toast shows the string the
	 * request returns.
	 */
	private void collect() {
		if(EMApplication.getInstance().checkUserLogin()) {
			if(mProduct != null) {
				EMApplication.getInstance().getBaseActivity().showLoadingProgress();
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(this.mId);
				RequestManager.collectProduct(new OnStringDataLoadListener() {
					
					@Override
					public void onStringDataLoaded(String data) {
						EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
						Toast.makeText(EMApplication.getInstance(), data, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onStringDataLoadErrorHappened(int errorCode,
							String errorMsg) {
						EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
						Toast.makeText(EMApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				}, ids);
			} else {
				Toast.makeText(EMApplication.getInstance(), R.string.no_data_info, Toast.LENGTH_SHORT).show();
			}
		} else {
			EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		}
	}
	
	/**
	 * Uses only mId, so it works before the product has loaded.
	 */
	private void goToAppraiseScreen() {
		AppraiseScreen newScreen = new AppraiseScreen(EMApplication.getInstance(), "scree_appraise");
		newScreen.setProductId(this.mId);
		EMApplication.getInstance().getBaseActivity().startScreen(newScreen);
	}
	
	/**
	 * Only the first video URL is played. Request code REQUEST_CODE_VIDEO; the picture gallery uses
	 * REQUEST_CODE_PIC.
	 */
	private void playVideo() {
		if(mProduct != null && mProduct.videoUrls.size()>0) {
			Intent intent = new Intent();
			intent.setClass(EMApplication.getInstance(), PlayerActivity.class);
			intent.putExtra(PlayerActivity.KEY_URL, mProduct.videoUrls.get(0));
			intent.putExtra(PlayerActivity.KEY_ID, mId);
			EMApplication.getInstance().getBaseActivity().startActivityForResult(intent, EMBaseActivity.REQUEST_CODE_VIDEO);
		} else{
			Toast.makeText(getContext(), R.string.no_video, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * MODE_ADD_TO_CART with no login check; buyNow uses the default mode and requires login. Both
	 * do nothing until the product has loaded.
	 */
	private void addToCart() {
		if(mProduct != null) {
			final BuyScreen buyScreen = new BuyScreen(EMApplication.getInstance(), TAG_BUY_SCREEN);
			buyScreen.setProduct(mProduct);
			buyScreen.setMode(BuyScreen.MODE_ADD_TO_CART);
			EMApplication.getInstance().getBaseActivity().startScreen(buyScreen);
		}
	}
	
	/**
	 * Passes the product's detail field as the URL that ProductDetailScreen loads in its onStart.
	 */
	private void goToDetailScreen() {
		if(mProduct != null) {
			final ProductDetailScreen detailScreen = new ProductDetailScreen(EMApplication.getInstance(), "screen_detail");
			detailScreen.setDetailUrl(mProduct.detail);
			EMApplication.getInstance().getBaseActivity().startScreen(detailScreen);
		}
	}
	
	/**
	 * If the user is not logged in or the product is not loaded, nothing happens and no message is
	 * shown.
	 */
	private void buyNow() {
		if(EMApplication.getInstance().checkUserLogin() && mProduct != null) {
			final BuyScreen buyScreen = new BuyScreen(EMApplication.getInstance(), TAG_BUY_SCREEN);
			buyScreen.setProduct(mProduct);
			EMApplication.getInstance().getBaseActivity().startScreen(buyScreen);
		}
	}
	
	/**
	 * The bitmap is assigned to the loaded product even when it is null, replacing any pic the
	 * result carried.
	 */
	public void setProductLogo(Bitmap pic) {
		this.mPic = pic;
	}
	
	/**
	 * Unlike the bitmap, a null URL leaves the loaded product's logoUrl unchanged.
	 */
	public void setProductLogoUrl(String logoUrl) {
		this.mPicUrl = logoUrl;
	}

	@Override
	public void onEMItemSelected(int position) {
		
	}

	/**
	 * Whatever page is clicked, the full enlarged URL list is passed to PicGaleryActivity, not the
	 * clicked position.
	 */
	@Override
	public void onEMItemClick(int position) {
		if(mProduct != null) {
			Intent intent = new Intent();
			intent.setClass(EMApplication.getInstance(), PicGaleryActivity.class);
			intent.putStringArrayListExtra(PicGaleryActivity.KEY_URL, mProduct.picUrlsEnlarge);
			EMApplication.getInstance().getBaseActivity().startActivityForResult(intent, EMBaseActivity.REQUEST_CODE_PIC);
		}
	}
}
