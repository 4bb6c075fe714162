/*
 * Quantity and option screen for one product, used in three modes: buy now, add to cart, or edit a
 * cart line. setProduct and setMode must come before start. onStart wires the listeners first,
 * then fills the header, the colour and size spinners and the count field. The count field is
 * capped by a text watcher and floored at 1 by checkCount and reduceCount. The check button either
 * stores the product in the local cart cache or, once login is confirmed, replaces this screen
 * with order confirmation. In edit mode, delete and save act on the cart cache, and tapping the
 * product header opens its info screen.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class BuyScreen extends EMScreen implements 
		View.OnClickListener,OnImageLoadListener,OnBasicDataLoadListener<EMProduct>{
	public static final String TAG_PIC = "pic";
	public static final int MODE_BUY_DIRECT = 0;
	public static final int MODE_CART_EDIT = 1;
	public static final int MODE_ADD_TO_CART = 2;
	private EMProduct mProduct;
	/**
	 * Defaults to 0, so the screen runs as MODE_BUY_DIRECT unless setMode is called.
	 */
	private int mMode;
	protected static final float FLOAT_FLAG = 0.00001f;
	/**
	 * Upper bound enforced by the count field's text watcher.
	 */
	protected static final int MAX_COUNT = 4;

	public BuyScreen(Context context, String tagName) {
		super(context, tagName);
		View contentView = LayoutInflater.from(EMApplication.getInstance().getBaseActivity()).
				inflate(R.layout.view_buy, null);
		setContentView(contentView);
	}
	
	@Override
	public void onStart() {
		// Listeners go on before initView sets the count text, so the initial value also passes
		// the cap: a stored count of 6 is shown as 4 with a toast.
		initEventListener();
		initView();
		initData();
		super.onStart();
	}
	
	
	private void initData(){
	}
	
	public void setMode(int mode){
		mMode = mode;
	}
	
	private void initView(){
		
		ImageView imgView = (ImageView)findViewById(R.id.img_pic);
		if(mProduct.pic != null){
			imgView.setImageBitmap(mProduct.pic);
		}else{
			RequestManager.getNoCacheImageFromUrl(this, mProduct.logoUrl, TAG_PIC);
		}
		TextView tv = (TextView)findViewById(R.id.tv_name);
		tv.setText(mProduct.name);
		tv = (TextView)findViewById(R.id.tv_price_name);
		tv.setText(mProduct.salepricename);
		tv = (TextView)findViewById(R.id.tv_id);
		tv.setText(String.format(getResources().getString(R.string.product_id),mProduct.itemCode));
		tv = (TextView)findViewById(R.id.tv_price);
		tv.setText(String.format(getResources().getString(R.string.money),mProduct.priceNorrilor));
		tv = (TextView)findViewById(R.id.tv_feed_back);
		tv.setText(String.format(getResources().getString(R.string.money),mProduct.point));
		
		// Edit mode reveals the delete/save container and retitles the screen.
		if(mMode == MODE_CART_EDIT){
			LinearLayout ll = (LinearLayout)findViewById(R.id.ll_con_edit);
			ll.setVisibility(View.VISIBLE);
			tv = (TextView)findViewById(R.id.tv_title);
			tv.setText(R.string.edit_cart);
		}
		
		Spinner sp = (Spinner)findViewById(R.id.sp_color);
		// The spinner holds the product's own option objects, and ArrayAdapter shows each through
		// toString; addToCart and goToCheck detect these with instanceof.
		if(mProduct.colors != null && mProduct.colors.size() > 0){
			ArrayAdapter<EMProduct.MutilColor> adapter = new ArrayAdapter<EMProduct.MutilColor>(
					EMApplication.getInstance(),android.R.layout.simple_spinner_item,mProduct.colors);
			adapter.setDropDownViewResource(R.layout.view_spinner_cell);
			sp.setAdapter(adapter);
		}else{
			// With no option list, a disabled one-entry spinner shows the plain colour string,
			// whose selection fails the instanceof checks and leaves the product's colour fields
			// untouched.
			String[] color = new String[]{mProduct.color};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					EMApplication.getInstance(),android.R.layout.simple_spinner_item,color);
			adapter.setDropDownViewResource(R.layout.view_spinner_cell);
			sp.setAdapter(adapter);
			sp.setEnabled(false);
		}
		
		sp = (Spinner)findViewById(R.id.sp_size);
		if(mProduct.sizes != null && mProduct.sizes.size() > 0){
			ArrayAdapter<EMProduct.MutilSize> adapterSize = new ArrayAdapter<EMProduct.MutilSize>(
					EMApplication.getInstance(),android.R.layout.simple_spinner_item,mProduct.sizes);
			adapterSize.setDropDownViewResource(R.layout.view_spinner_cell);
			sp.setAdapter(adapterSize);
			
		}else{
			String[] size = new String[]{mProduct.size};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					EMApplication.getInstance(),android.R.layout.simple_spinner_item,size);
			adapter.setDropDownViewResource(R.layout.view_spinner_cell);
			sp.setAdapter(adapter);
			sp.setEnabled(false);
		}

		EditText etv = (EditText)findViewById(R.id.etv_num);
		// A count of 0 or less is shown as 1.
		etv.setText(String.valueOf(mProduct.count > 0 ? mProduct.count : 1));
		
	}

	public void setProduct(EMProduct product){
		mProduct = product;
	}
	
	
	private void initEmCountEtvListener(){
		EditText etv = (EditText)findViewById(R.id.etv_num);
		etv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is left alone so the user can clear it while typing; typing 12 is
				// replaced by 4 and a toast.
				if(s.length() > 0){
					int value = Integer.valueOf(s.toString());
					if(value > MAX_COUNT){
						s.clear();
						s.append(String.valueOf(MAX_COUNT));
						Toast.makeText(getContext(), String.format(getResources().getString(R.string.warn_max_count), MAX_COUNT), 
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			
		});
	}
	
	private void initEventListener(){
		initEmCountEtvListener();
		Button btn = (Button)findViewById(R.id.btn_check);
		btn.setOnClickListener(this);
		// Buy-now mode keeps the default check label; add mode relabels it; edit mode hides it and
		// is the only mode that wires delete and save.
		if(mMode == MODE_ADD_TO_CART){
			btn.setText(R.string.ok);
			TextView tv = (TextView)findViewById(R.id.tv_title);
			tv.setText(R.string.add_to_cart);
		}else if(mMode == MODE_CART_EDIT){
			btn.setVisibility(View.GONE);
			btn = (Button)findViewById(R.id.btn_delete);
			btn.setOnClickListener(this);
			btn = (Button)findViewById(R.id.btn_save);
			btn.setOnClickListener(this);
		}
		btn = (Button)findViewById(R.id.btn_reduce);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btn_add);
		btn.setOnClickListener(this);
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_product_con);
		rl.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_product_con:
			goToProductInfoScreen();
			break;
		case R.id.btn_reduce:
			reduceCount();
			break;
		case R.id.btn_add:
			addCount();
			break;
		case R.id.btn_check:
			// Only the two non-edit modes reach this case, since edit mode hides the button.
			if(mMode == MODE_ADD_TO_CART){
				addToCart();
			}else {
				goToCheck();
			}
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.btn_save:
			save();
			break;
		default:
			break;
		}
	}

	private void goToProductInfoScreen(){
		ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
		screen.setProductId(mProduct.goodsid);
		screen.setProductLogoUrl(mProduct.logoUrl);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void save(){
		EditText etv = (EditText)findViewById(R.id.etv_num);
		if(checkCount()){
			int count = Integer.valueOf(etv.getText().toString());
			// The cart row is matched by goodsid, and the screen closes only when the count
			// passed.
			CacheDataBase.updateCartProductCount(mProduct.goodsid, count);
			EMApplication.getInstance().getBaseActivity().backToPreScreen();
		}
	}
	
	/**
	 * An empty field or 0 fails, shows a toast and resets the field to 1, so the user must press
	 * again; for example "0" returns false and the field becomes "1".
	 */
	private boolean checkCount(){
		boolean passed = true;
		EditText etv = (EditText)findViewById(R.id.etv_num);
		
		if(etv.length() > 0){
			int count = Integer.valueOf(etv.getText().toString());
			if(count == 0 ){
				passed = false;
				Toast.makeText(getContext(), R.string.warn_min_count, Toast.LENGTH_SHORT).show();
				etv.setText(String.valueOf(1));
			}
		}else{
			passed = false;
			Toast.makeText(getContext(), R.string.warn_min_count, Toast.LENGTH_SHORT).show();
			etv.setText(String.valueOf(1));
		}
		
		return passed;
	}
	
	private void delete(){
		Integer[] idNums = new Integer[1];
		// Deletion goes by the product's index, wrapped in a one-element array.
		idNums[0] = mProduct.index;

		CacheDataBase.delCartProduct(idNums);
		EMApplication.getInstance().getBaseActivity().backToPreScreen();
	}
	
	private void addToCart(){
		EditText etv = (EditText)findViewById(R.id.etv_num);
		if(checkCount()){
			int count = Integer.valueOf(etv.getText().toString());
			// Both the ids and the display names of the chosen colour and size are copied before
			// setGoodsId and the cache insert.
			mProduct.count = count;
			
			Spinner sp = (Spinner)findViewById(R.id.sp_color);
			if(sp.getSelectedItem() instanceof EMProduct.MutilColor){
				mProduct.selectColorId = ((EMProduct.MutilColor)sp.getSelectedItem()).id;
				mProduct.color = ((EMProduct.MutilColor)sp.getSelectedItem()).color;
			}
			sp = (Spinner)findViewById(R.id.sp_size);
			if(sp.getSelectedItem() instanceof EMProduct.MutilSize){
				mProduct.selectSizeId = ((EMProduct.MutilSize)sp.getSelectedItem()).id;
				mProduct.size = ((EMProduct.MutilSize)sp.getSelectedItem()).size;
			}
			mProduct.setGoodsId();
			CacheDataBase.insertCartCache(mProduct);
			EMApplication.getInstance().getBaseActivity().backToPreScreen();
			// The toast uses the application context because it is shown after this screen has
			// gone.
			Toast.makeText(EMApplication.getInstance(), R.string.add_to_cart_ok,Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void reduceCount(){
		EditText etv = (EditText)findViewById(R.id.etv_num);
		// Empty counts as 0, so both empty and 1 leave the field unchanged; the floor is 1.
		int count = etv.length() > 0 ? Integer.valueOf(etv.getText().toString()) : 0;
		if(count > 1){
			count--;
			etv.setText(String.valueOf(count));
		}
	}
	
	private void addCount(){
		EditText etv = (EditText)findViewById(R.id.etv_num);
		int count = etv.length() > 0 ? Integer.valueOf(etv.getText().toString()) : 0;
		// Empty becomes 1; from 4 the field would hold 5, which the watcher turns back to 4 with a
		// toast.
		etv.setText(String.valueOf(count+1));
	}
	
	private void goToCheck(){
		// Nothing happens unless checkUserLogin returns true.
		if(EMApplication.getInstance().checkUserLogin()){
			EditText etv = (EditText)findViewById(R.id.etv_num);
			if(checkCount()){
				mProduct.count = Integer.valueOf(etv.getText().toString());
				
				Spinner sp = (Spinner)findViewById(R.id.sp_color);
				// Unlike addToCart, only the option ids are copied, not the colour and size names.
				if(sp.getSelectedItem() instanceof EMProduct.MutilColor){
					mProduct.selectColorId = ((EMProduct.MutilColor)sp.getSelectedItem()).id;
				}
				sp = (Spinner)findViewById(R.id.sp_size);
				if(sp.getSelectedItem() instanceof EMProduct.MutilSize){
					mProduct.selectSizeId = ((EMProduct.MutilSize)sp.getSelectedItem()).id;
				}
				mProduct.setGoodsId();
				
				ConfigOrderScreen screen = new ConfigOrderScreen(EMApplication.getInstance(), "screen_config_order");
				ArrayList<EMProduct> pros = new ArrayList<EMProduct>();
				pros.add(mProduct);
				screen.setOrderProducts(pros);
				// replaceScreen drops this screen, so going back from order confirmation skips it.
				EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
			}
			
		}
	}
	
	@Override
	public void onImageLoaded(String tag, Bitmap bmp) {
		ImageView imgView = (ImageView)findViewById(R.id.img_pic);
		imgView.setImageBitmap(bmp);
	}

	@Override
	public void onBaseDataLoaded(EMProduct data) {
	}

	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
		
	}
	
	
}
