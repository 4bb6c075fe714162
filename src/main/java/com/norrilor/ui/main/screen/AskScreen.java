/*
 * Form screen for asking a question about one product, which setProduct must supply before the
 * screen starts. On start it fills the header from the product, showing its in-memory picture or
 * fetching the logo by URL, and pre-fills the name with the logged-in user's name. Send checks
 * both fields, shows a loading dialog and submits through RequestManager with this screen as the
 * string callback. On success the server's text is toasted and the screen goes back; on failure
 * the message is toasted and the input stays. Resume moves focus into the content field and raises
 * the keyboard, and the related-ask button opens the question list for the product's goodsid.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AskScreen extends EMScreen implements View.OnClickListener,OnStringDataLoadListener,OnImageLoadListener{
	/**
	 * Tag sent with the image request; onImageLoaded does not check it and always sets img_pic.
	 */
	private static final String TAG_PIC = "pic";
	private EMProduct mProduct;
	
	
	public AskScreen(Context context, String tagName) {
		super(context, tagName);
		setContentView(R.layout.view_ask);
	}
	
	public void setProduct(EMProduct product){
		mProduct = product;
	}

	@Override
	public void onStart() {
		initView();
		
		initEventListener();
		super.onStart();
	}

	private void initEventListener(){
		Button btn = (Button)findViewById(R.id.btn_reset);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btn_send);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btn_relateask);
		btn.setOnClickListener(this);
	}
	
	private void initView(){
		ImageView imgView = (ImageView)findViewById(R.id.img_pic);
		// Uses the bitmap already held by the product; otherwise the fetch is asynchronous and the
		// result arrives in onImageLoaded.
		if(mProduct.pic != null){
			imgView.setImageBitmap(mProduct.pic);
		}else{
			RequestManager.getNoCacheImageFromUrl(this, mProduct.logoUrl, TAG_PIC);
		}
		
		TextView tv = (TextView)findViewById(R.id.tv_name);
		tv.setText(mProduct.name);
		tv = (TextView)findViewById(R.id.tv_id);
		// Each label is a resource format string with one product value as its only argument.
		tv.setText(String.format(EMApplication.getInstance().getString(R.string.product_id),mProduct.itemCode));
		tv = (TextView)findViewById(R.id.tv_price);
		tv.setText(String.format(EMApplication.getInstance().getString(R.string.price_norrilor),mProduct.priceNorrilor));
		tv = (TextView)findViewById(R.id.tv_em_money);
		tv.setText(String.format(EMApplication.getInstance().getString(R.string.feedback_with_value),mProduct.point));
		
		// Without a current user the name field stays empty, so sendAsk will reject it until it is
		// typed.
		if(EMApplication.getInstance().getCurrentUser() != null){
			EditText etv = (EditText)findViewById(R.id.etv_name);
			etv.setText(EMApplication.getInstance().getCurrentUser().userName);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			reset();
			break;
		case R.id.btn_send:
			sendAsk();
			break;
		case R.id.btn_relateask:
			goToRelateAskScreen();
			break;
		default:
			break;
		}
	}

	private void goToRelateAskScreen(){
		EditText etv = (EditText)findViewById(R.id.etv_content);
		SystemUtil.closeKeyBoard(etv);
		RelateAskScreen screen = new RelateAskScreen(EMApplication.getInstance(), "sreen_relate_ask");
		screen.setProductId(mProduct.goodsid);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void goToRelateAskScreenAndClose(){
		EditText etv = (EditText)findViewById(R.id.etv_content);
		SystemUtil.closeKeyBoard(etv);
		RelateAskScreen screen = new RelateAskScreen(EMApplication.getInstance(), "sreen_relate_ask");
		screen.setProductId(mProduct.goodsid);
		EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
	}
	
	private void sendAsk(){
		EditText etv = (EditText)findViewById(R.id.etv_name);
		String name = etv.getText().toString().trim();
		etv = (EditText)findViewById(R.id.etv_content);
		String content = etv.getText().toString().trim();
		// Both values are trimmed first, so whitespace-only input counts as empty; the name is
		// checked before the content, and only the first failure is toasted.
		if(name.equals("")){
			Toast.makeText(getContext(), R.string.warn_name_can_not_been_null,Toast.LENGTH_SHORT).show();
		}else if(content.equals("")){
			Toast.makeText(getContext(), R.string.warn_con_can_not_been_null,Toast.LENGTH_SHORT).show();
		}else{
			// etv now points at the content field, which is the view the keyboard is closed from.
			SystemUtil.closeKeyBoard(etv);
			SystemUtil.showLoadingDialog();
			RequestManager.sendAsk(this, name,mProduct.goodsid, content);
		}
	}
	
	@Override
	public void onResume() {
		final EditText etv = (EditText)findViewById(R.id.etv_content);
		// The focus change is posted so it runs after pending view work; clearing first forces a
		// fresh focus even if the field already had it.
		etv.post(new Runnable(){

			@Override
			public void run() {
				etv.clearFocus();
				etv.requestFocus();
			}
			
		});
		SystemUtil.showKeyBoard();
		super.onResume();
	}

	private void reset(){
		EditText etv = (EditText)findViewById(R.id.etv_content);
		etv.setText("");
	}

	@Override
	public void onStringDataLoaded(String data) {
		// The loading dialog from sendAsk is closed before the toast and the navigation.
		SystemUtil.closeLoadingDialog();
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
		EMApplication.getInstance().getBaseActivity().backToPreScreen();
	}

	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		SystemUtil.closeLoadingDialog();
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imgView = (ImageView)findViewById(R.id.img_pic);
		imgView.setImageBitmap(bmp);
		
	}

	
	
	
	
}
