/*
 * Screen for writing a review of one product from an order. setProduct must be called before the
 * screen starts, because onStart reads the product to fill the image, name, code and price labels.
 * If the product has no bitmap, the image is fetched by URL and arrives in onImageLoaded. Send
 * posts the text and star rating with the order id and product id. A success reply shows the
 * server's message and returns to the previous screen; an error only shows a toast.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

public class NewAppraiseScreen extends EMScreen implements View.OnClickListener, OnStringDataLoadListener, OnImageLoadListener{

	/**
	 * Tag sent with the image request. onImageLoaded does not check the tag, since this screen
	 * loads only one image.
	 */
	private static final String TAG_PIC = "pic";
	private EMProduct mProduct;
	private String mOrderId;
	public NewAppraiseScreen(Context context, String screenTag) {
		super(context, screenTag);
		setContentView(R.layout.view_new_appraise);
	}
	
	public void setProduct(EMProduct product,String orderId){
		mProduct = product;
		mOrderId = orderId;
	}
	@Override
	public void onStart() {
		initView();
		initEventListener();
		super.onStart();
	}
	private void initEventListener() {
		Button resetButton = (Button)findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(this);
		
		Button sendButton = (Button)findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
	}

	private void initView() {
		ImageView imageView = (ImageView)findViewById(R.id.img_pic);
		// A bitmap already held on the product is shown directly, which skips the network fetch.
		if(null != mProduct.pic){
			imageView.setImageBitmap(mProduct.pic);
		}else{
			RequestManager.getNoCacheImageFromUrl(this, mProduct.logoUrl,TAG_PIC);
		}
		TextView nameView = (TextView)findViewById(R.id.tv_name);
		nameView.setText(mProduct.name);
		
		TextView idView = (TextView)findViewById(R.id.tv_id);
		idView.setText(String.format(EMApplication.getInstance().getString(R.string.product_id), mProduct.itemCode));
		
		TextView priceView = (TextView)findViewById(R.id.tv_price);
		priceView.setText(String.format(EMApplication.getInstance().getString(R.string.price_norrilor), mProduct.priceNorrilor));
		
		TextView emMoneyView = (TextView)findViewById(R.id.tv_em_money);
		emMoneyView.setText(String.format(EMApplication.getInstance().getString(R.string.price_norrilor), mProduct.coupons));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_reset:{
			reset();
			break;
		}
		case R.id.btn_send:{
			sendAppraise();
			break;
		}
		}
	}
	private void sendAppraise(){
		EditText contentEdit = 	(EditText)findViewById(R.id.etv_content);
		String content = contentEdit.getText().toString();
		SystemUtil.closeKeyBoard(contentEdit);
		RatingBar ratingBar = (RatingBar)findViewById(R.id.rb_star);
		// The rating is doubled and then truncated to int, so 3.5 stars send 7, 4 stars send 8,
		// and 2.25 stars would send 4.
		RequestManager.sendAppraise(this,
									mOrderId,
									mProduct.goodsid,
									content,
									(int)(2*ratingBar.getRating())
									);
	}
	private void reset(){
		EditText editText = (EditText)findViewById(R.id.etv_content);
		// Reset clears only the text; the star rating keeps its value.
		editText.setText("");
	}

	@Override
	public void onStringDataLoaded(String data) {
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
		// A successful send leaves this screen. The error path keeps it open with the typed text,
		// so the user can send again.
		EMApplication.getInstance().getBaseActivity().backToPreScreen();
	}

	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imageView = (ImageView)findViewById(R.id.img_pic);
		imageView.setImageBitmap(bmp);
		
	}

}
