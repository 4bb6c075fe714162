/*
 * Account screen for the logged-in user. On start and on resume it requests the current user's
 * info by uid. The reply arrives in onBaseDataLoaded, which replaces the application's current
 * user and refreshes the labels. Seven rows and one button route to helpers that push other
 * screens. The logout row clears the session and replaces this screen with the login screen. A
 * failed user-info request also calls logout, so a load error ends the session.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

public class MyEmScreen extends EMScreen implements View.OnClickListener, OnBasicDataLoadListener<EMUser>{
	
	public MyEmScreen(Context context , String screenTag){
		super(context,screenTag);
		setContentView(R.layout.view_my_em);
	}

	@Override
	public void onStart() {
		initView();
		initData();
		testData();
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Fetching again on resume lets the counts and balance reflect changes made on other
		// screens, such as a new order or favorite.
		initData();
		super.onResume();
	}

	@Override
	public void onBackFromOtherScreen() {
		super.onBackFromOtherScreenNeedUpdate();
	}

	private void testData(){
	}
	private void initData(){
		// The current user must be non-null here, or reading uid throws a NullPointerException.
		// This screen is the listener, so the reply reaches onBaseDataLoaded or
		// onBaseDataLoadErrorHappened.
		RequestManager.getUserInfo(this, EMApplication.getInstance().getCurrentUser().uid);
	}
	private void initView(){
		initEventListener();
	}
	
	private void initEventListener(){
		
		TableRow cartRow = (TableRow)findViewById(R.id.tb_row_cart);
		cartRow.setOnClickListener(this);
		
		TableRow logoutRow = (TableRow)findViewById(R.id.tr_logout);
		logoutRow.setOnClickListener(this);
		
		TableRow adressRow = (TableRow)findViewById(R.id.tr_address_manager);
		adressRow.setOnClickListener(this);
		
		TableRow collectRow = (TableRow)findViewById(R.id.tr_collect);
		collectRow.setOnClickListener(this);
		
		TableRow orderRow = (TableRow)findViewById(R.id.tr_order);
		orderRow.setOnClickListener(this);
		
		TableRow couponRow = (TableRow)findViewById(R.id.tr_coupon);
		couponRow.setOnClickListener(this);
		
		TableRow infoRow = (TableRow)findViewById(R.id.tr_info);
		infoRow.setOnClickListener(this);
		
		Button moreButton = (Button)findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tb_row_cart:{
				goToCartScreen();
				break;
			}
			case R.id.tr_logout:{
				logout();
				break;
			}
			case R.id.tr_address_manager:{
				getToAdressMangerScreen();
				break;
			}
			case R.id.tr_collect:{
				getToCollectScreen();
				break;
			}
			case R.id.tr_order:{
				getToOrderScreen();
				break;
			}
			case R.id.tr_coupon:{
				getToCouponScreen();
				break;
			}
			case R.id.tr_info:{
				getToUserInfoScreen();
				break;
			}
			case R.id.btn_more:{
				getToMoreScreen();
				break;
			}
		}
	}
	
	private void getToMoreScreen(){
		// Each navigation helper builds a new screen with its own tag and pushes it with
		// startScreen. Only logout uses replaceScreen.
		MoreScreen screen =  new MoreScreen(EMApplication.getInstance(),"screen_more");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	private void getToUserInfoScreen(){
		UserInfoScreen screen = new UserInfoScreen(EMApplication.getInstance(),"screen_user_info");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void getToCouponScreen(){
		CouponScreen screen = new CouponScreen(EMApplication.getInstance(),"screen_coupon");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void getToOrderScreen(){
		OrderScreen screen = new OrderScreen(EMApplication.getInstance(),"screen_order");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void getToCollectScreen(){
		CollectScreen screen = new CollectScreen(EMApplication.getInstance(),"screen_collect");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void getToAdressMangerScreen(){
		AddressMangerScreen screen = new AddressMangerScreen(EMApplication.getInstance(),"screen_address_manger");
		// Edit mode is set on the address screen before it is pushed, so it is already in place
		// when that screen starts.
		screen.setIsEditMode(true);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	private void logout(){
		// Because of this guard, a second logout does nothing. For example, an error reply
		// arriving after the user has already logged out leaves the state untouched.
		if(EMApplication.getInstance().getCurrentUser() != null){
			// The server's logout result is ignored: both callbacks are empty, and local state is
			// cleared right away without waiting for the reply.
			RequestManager.loginOut(new OnStringDataLoadListener(){
				@Override
				public void onStringDataLoaded(String data) {}
				@Override
				public void onStringDataLoadErrorHappened(int errorCode,
						String errorMsg) {}
			});
			// Clears the in-memory user and the copy held by SystemData. getCurrentUser() then
			// returns null, which makes onBaseDataLoaded drop any late user-info reply.
			EMApplication.getInstance().setCurrentUser(null);
			SystemData.clearCurrentUser();
			LoginScreen screen =  new LoginScreen(EMApplication.getInstance(),"screen_login");
			EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
		}
	}
	
	private void goToCartScreen(){
		CartScreen screen = new CartScreen(EMApplication.getInstance(),"screen_cart");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	@Override
	public void onBaseDataLoaded(EMUser data) {
		// Copies the dynamicKey from the user being replaced onto the fetched object so the key is
		// kept. A reply that arrives after logout is dropped.
		if(EMApplication.getInstance().getCurrentUser() == null){
			return;
		}
		data.dynamicKey = EMApplication.getInstance().getCurrentUser().dynamicKey;
		EMApplication.getInstance().setCurrentUser(data); 
		updateView();
	}
	private void updateView(){
		// Reads the application's current user rather than taking a parameter. When called from
		// onBaseDataLoaded, this is the object that was just stored.
		EMUser data = EMApplication.getInstance().getCurrentUser();
		if(data != null){
			TextView userNameView = (TextView)findViewById(R.id.tv_user_name);
			userNameView.setText(data.userName);
			
			TextView balanceView = (TextView)findViewById(R.id.tv_em_balance);
			// Each resource string is a format pattern that receives one user field, here the
			// givemoney value and then the vip value.
			balanceView.setText(String.format(getResources().getString(com.norrilor.R.string.coupon),data.givemoney));
			
			TextView vipView = (TextView)findViewById(R.id.tv_vip);
			vipView.setText(String.format(getResources().getString(com.norrilor.R.string.vip),data.vip));
			
			TextView cartCountView = (TextView)findViewById(R.id.tv_count_cart);
			// The cart count comes from the local CacheDataBase. The order, coupon and favorite
			// counts come from the fetched user.
			cartCountView.setText(String.valueOf(CacheDataBase.getCartCount()));
			
			TextView orderCountView = (TextView)findViewById(R.id.tv_count_order);
			orderCountView.setText(String.valueOf(data.ordernum));
			
			TextView couponCountView = (TextView)findViewById(R.id.tv_count_coupon);
			couponCountView.setText(String.valueOf(data.couponsnum));
			
			TextView collectCountView = (TextView)findViewById(R.id.tv_count_collect);
			collectCountView.setText(String.valueOf(data.favoritynum));
			
		}
	}

	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
		// Any error reported for the user-info request logs the user out. If the user is already
		// null, logout does nothing.
		logout();
	}
	
	
}
