/*
 * Runs the whole app UI inside one Activity: a bottom tab bar, with one stack of EMScreen views
 * per tab, shown in a shared FrameLayout. Only the selected tab's stack is changed by the start,
 * replace and back methods, which add or remove screen views and call the screens' lifecycle hooks
 * (onStart, onResume, onPause, onStop) in that order. onCreate must build the tabs first, because
 * every navigation method dereferences mSelectedItem, which the first changeToTabItem call sets.
 * At a tab's root, the back key needs a second press within 2000 ms to finish. The activity also
 * asks for update info and restarts the top screen when the network reconnects.
 */
package com.norrilor.ui.main.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.network.NetworkUtil;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUpdate;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUpdate;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.activity.PlayerActivity;
import com.norrilor.ui.main.screen.CategoryScreen;
import com.norrilor.ui.main.screen.HomeScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.PopularScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.VideoListScreen;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every tab indicator, the callback for update data, and the
 * network status listener.
 */
public class EMBaseActivity extends Activity implements View.OnClickListener,OnBasicDataLoadListener<EMUpdate>,
NetworkUtil.OnNetworkStatusChangeListener{
	private static final String TAG = "EMBaseActivity";
	
	/**
	 * These tags go to each screen's constructor; EMScreen.equals compares screens by tag alone.
	 */
	private static final String TAG_HOME="screen_home";
	private static final String TAG_CATEGORY="screen_category";
	private static final String TAG_VIDEO="screen_video";
	private static final String TAG_POUPLAR="screen_popular";
	private static final String TAG_MY_EM="screen_my_em";
	private static final String TAG_LOGIN="screen_login";

	
	/**
	 * Only REQUEST_CODE_VIDEO is handled in onActivityResult.
	 */
	public static final int REQUEST_CODE_VIDEO = 1;
	public static final int REQUEST_CODE_PIC = 2;
	private LinearLayout mTabCon;
	private FrameLayout mScreenCon;
	/**
	 * Null until changeToTabItem(homeTab) runs in initTab; the navigation methods assume it is
	 * set.
	 */
	private EMTabItem mSelectedItem;

	private boolean mIsNotFirstItem;
	private ArrayList<EMTabItem> mItems;
	/**
	 * Positions in mItems follow the order initTab adds tabs: home 0, category 1, tv 2, popular 3.
	 */
	public static final int ITEM_HOME=0;
	public static final int ITEM_CATEGORY=1;
	public static final int ITEM_TV=2;
	public static final int ITEM_POPULAR = 3;
	public static final int ITEM_MY_EM = 3; 
	
	/**
	 * True only during the 2000 ms window after the first back press at a tab root; the timer task
	 * clears it.
	 */
	private boolean mWillExit;
	private static final int TIME_OUT_EXIT = 2000;
	private Timer mExitTimer;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initTab looks up ll_screen_con and
		// ll_tab_con in it.
		setContentView(R.layout.view_base);
		initView();
		super.onCreate(savedInstanceState);
		
		
	}

	
	private void initView() {
		// Registered before any screen is built, so code such as onVideoResult can reach this
		// activity through EMApplication.getBaseActivity().
		EMApplication.getInstance().setBaseActivity(this);
		initTab();
		initScreen();
		initData();
		
	}

	private void initData() {
		// checkStatus runs before the listener is added; the update request passes this activity,
		// which implements OnBasicDataLoadListener<EMUpdate>, as its listener.
		NetworkUtil network = new NetworkUtil(this);
		network.checkStatus();
		network.addStatusChangeListener(this);
		RequestManager.getUpdateInfo(this);
	}

	private void initScreen() {
	}

	private void initTab() {
		
		mItems = new ArrayList<EMTabItem>();
		mScreenCon = (FrameLayout) findViewById(R.id.ll_screen_con);
		mTabCon = (LinearLayout) findViewById(R.id.ll_tab_con);
		// 初始化菜单
		HomeScreen homeScreen = new HomeScreen(this,TAG_HOME);
		EMTabItem homeTab = addItem(R.drawable.img_home,R.string.home,homeScreen);
		CategoryScreen categoryScreen = new CategoryScreen(this,TAG_CATEGORY);
		addItem(R.drawable.img_category,R.string.category,categoryScreen);
		VideoListScreen videoScreen = new VideoListScreen(this,TAG_VIDEO);
		addItem(R.drawable.img_tv,R.string.tv,videoScreen);
		PopularScreen popularScreen = new PopularScreen(this,TAG_POUPLAR);
		addItem(R.drawable.img_popular_goods,R.string.popular_good,popularScreen);
		
		EMScreen myEmTabScreen = null;
		// The fifth tab is chosen once, at startup: MyEmScreen if SystemData has a user, which is
		// also copied into EMApplication, else LoginScreen.
		if (SystemData.getCurrentUser() != null){
			myEmTabScreen = new MyEmScreen(this,TAG_MY_EM);
			EMApplication.getInstance().setCurrentUser(SystemData.getCurrentUser());
		}
		else {
			myEmTabScreen = new LoginScreen(this,TAG_LOGIN);
		}
		addItem(R.drawable.img_my_em,R.string.my_em,myEmTabScreen);
		// mSelectedItem is still null here, so this takes the switching branch, which starts,
		// resumes and attaches the home screen.
		changeToTabItem(homeTab);
	}
	
	/**
	 * Each tab's stack starts with ts as its root; the screen view is not attached here, but only
	 * when the tab is first selected.
	 */
	private EMTabItem addItem(int drawable,int label,EMScreen ts) {
		// 只在两个标签之间加分隔线
		if(mIsNotFirstItem){
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.fot_line);
			mTabCon.addView(imageView);
		}else{
			mIsNotFirstItem = true;
		}
		EMTabItem item = new EMTabItem(this);
		item.setIndicatorView(drawable,label);
		// onClick casts the clicked view back to EMTabIndicatorView and finds its tab through
		// getItemController.
		item.indicatorView.setOnClickListener(this);
		item.screenStack.add(ts);
		mTabCon.addView(item.indicatorView);
		mItems.add(item);
		return item;
	}
	

	public void showLoadingProgress() {
		LinearLayout conPb = (LinearLayout) findViewById(R.id.ll_con_pb);
		conPb.setVisibility(View.VISIBLE);
	}

	public void hiddenLoadingProgress() {
		LinearLayout conPb = (LinearLayout) findViewById(R.id.ll_con_pb);
		// INVISIBLE hides the overlay but keeps its layout space.
		conPb.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Empties the current tab's whole stack, root included, so the given screen becomes the tab's
	 * new root.
	 */
	public void startScreenWithClean(EMScreen screen){
		// 关闭所有下级Screen
		closeAllPreScreen();
		startNewScreen(screen);
	}
	
	/**
	 * The old top screen is paused and hidden but stays attached and in the stack, without onStop;
	 * backToPreScreen later makes it visible again and resumes it.
	 */
	public void startScreen(EMScreen screen) {
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onPause();
			mSelectedItem.screenStack.peek().setVisibility(View.GONE);
		}
		startNewScreen(screen);
	}

	/**
	 * The top screen is stopped and removed, and the new screen takes its place: a stack [A, B]
	 * becomes [A, C].
	 */
	public void replaceScreen(EMScreen start) {
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onPause();
			mSelectedItem.screenStack.peek().onStop();
			mScreenCon.removeView(mSelectedItem.screenStack.pop());
		}
		
		startNewScreen(start);
	}
	
	/**
	 * <p>退出所有Screen
	 */
	private void closeAllPreScreen(){
		while(!mSelectedItem.screenStack.empty()){
			mSelectedItem.screenStack.peek().onPause();
			mSelectedItem.screenStack.peek().onStop();
			mScreenCon.removeView(mSelectedItem.screenStack.pop());
		}
	}
	
	private void startNewScreen(EMScreen screen){
		// setBaseActivity runs before onStart, so a screen can already navigate from inside
		// onStart.
		mSelectedItem.screenStack.add(screen);
		mScreenCon.addView(screen);
		screen.setBaseActivity(this);
		screen.onStart();
		screen.onResume();
	}

	/**
	 * Pops the top screen, then resumes the one below and shows it again. With a single screen,
	 * this pops the root and leaves the stack empty; onKeyDown calls it only when the stack holds
	 * more than one.
	 */
	public void backToPreScreen() {
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onPause();
			mSelectedItem.screenStack.peek().onStop();
			mScreenCon.removeView(mSelectedItem.screenStack.pop());
		}
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onResume();
			mSelectedItem.screenStack.peek().onBackFromOtherScreen();
			mSelectedItem.screenStack.peek().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same as backToPreScreen, except that the revealed screen gets
	 * onBackFromOtherScreenNeedUpdate instead.
	 */
	public void backToPreScreenNeedUpdate(){
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onPause();
			mSelectedItem.screenStack.peek().onStop();
			mScreenCon.removeView(mSelectedItem.screenStack.pop());
		}
		if (!mSelectedItem.screenStack.empty()) {
			mSelectedItem.screenStack.peek().onResume();
			mSelectedItem.screenStack.peek().onBackFromOtherScreenNeedUpdate();
			mSelectedItem.screenStack.peek().setVisibility(View.VISIBLE);
		}
	}
	/**
	 * <p>切换screenview
	 * @param index
	 */
	private void changeToTabItem(int index) {
		// Does nothing when the tab is already selected, so unlike a tap it never pops that tab
		// back to its root.
		final EMTabItem item = mItems.get(index);
		if (item.equals(mSelectedItem) == false) {
			changeToTabItem(item);
		}
	}

	/**
	 * Tapping the selected tab again pops it back to its root and resumes the root. Tapping
	 * another tab pauses and hides the old top without stopping it, keeps that stack, and shows
	 * the new tab's top screen.
	 */
	private void changeToTabItem(EMTabItem item) {
		if (item.equals(mSelectedItem)) {
			while(mSelectedItem.screenStack.size()>1){
				mSelectedItem.screenStack.peek().onPause();
				mSelectedItem.screenStack.peek().onStop();
				mScreenCon.removeView(mSelectedItem.screenStack.pop());
			}
			mSelectedItem.screenStack.peek().onResume();
			mSelectedItem.screenStack.peek().onBackFromOtherScreen();
			mSelectedItem.screenStack.peek().setVisibility(View.VISIBLE);
		} else {
			if (mSelectedItem != null) {
				mSelectedItem.indicatorView.setSelected(false);
				mSelectedItem.screenStack.peek().onPause();
				mSelectedItem.screenStack.peek().setVisibility(View.GONE);
			}
			mSelectedItem = item;
			mSelectedItem.indicatorView.setSelected(true);
			final EMScreen topScreen = mSelectedItem.screenStack.peek();
			// isStart keeps onStart to one call per screen; later visits to the tab only resume
			// it.
			if (topScreen.isStart() == false) {
				topScreen.onStart();
			}
			topScreen.onResume();
			topScreen.setVisibility(View.VISIBLE);
			// The parent is null on the first visit, since addItem never attaches the root.
			if (topScreen.getParent() == null) {
				mScreenCon.addView(topScreen);
			}
		}
	}

	public void onClick(View v) {
		EMTabIndicatorView itemView = (EMTabIndicatorView) v;
		changeToTabItem(itemView.getItemController());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_VIDEO:
			onVideoResult(resultCode,data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void onVideoResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && data != null){
			Log.v(TAG, "Result Ok From videoview!");
			// The screen is built with the application context and pushed onto whatever tab is
			// currently selected.
			ProductInfoScreen productInfoScreen = new ProductInfoScreen(EMApplication.getInstance(),ScreenManager.TAG_PRODUCT_INFO);
			// The video result carries the product id under PlayerActivity.KEY_ID.
			productInfoScreen.setProductId(data.getStringExtra(PlayerActivity.KEY_ID));
			EMApplication.getInstance().getBaseActivity().startScreen(productInfoScreen);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// More than one screen pops back. At the root, willExit decides, and true consumes the
			// key.
			if (mSelectedItem.screenStack.size() > 1) {
				backToPreScreen();
			}else{
				result = willExit();
			} 
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * <p>判断退出
	 */
	private boolean willExit(){
		boolean result = true;
		// First press: set the flag, schedule its reset, show a toast, and return true. A second
		// press inside the window cancels the timer, finishes the activity and returns false.
		if(mWillExit == false){
			mWillExit = true;
			mExitTimer = new Timer();
			// Runs on the Timer's own thread and clears the flag after 2000 ms, ending that thread.
			mExitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mExitTimer.cancel();
					mWillExit = false;
				}
			}, TIME_OUT_EXIT);
			Toast.makeText(this, R.string.will_exit, Toast.LENGTH_SHORT).show();
		}else{
			mExitTimer.cancel();
			finish();
			result = false;
		}
		return result;
	}


	@Override
	public void onBaseDataLoaded(EMUpdate result) {
		SystemUpdate systemUpdate = new SystemUpdate(this);
		// The loaded update info is passed to SystemUpdate, which does the checking.
		systemUpdate.checkForUpdate(result);
	}


	@Override
	public void onBaseDataLoadErrorHappened(int errorType,
			String errorMessage) {
		
	}


	@Override
	public void onStatusChanged(int status) {
		switch(status){
		// Only a reconnect is handled: the current top screen runs pause, stop, start, resume so
		// it can reload.
		case NETWORK_STATUS_CONNECTED:
			resetCurrentScreen();
			break;
		}
	}
	
	private void resetCurrentScreen(){
		mSelectedItem.screenStack.peek().onPause();
		mSelectedItem.screenStack.peek().onStop();
		mSelectedItem.screenStack.peek().onStart();
		mSelectedItem.screenStack.peek().onResume();
	}


	@Override
	protected void onResume() {
		// Activity resume and pause reach only the selected tab's top screen; screens below it and
		// in other tabs stay paused.
		if (mSelectedItem != null) {
			mSelectedItem.screenStack.peek().onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (mSelectedItem != null) {
			mSelectedItem.screenStack.peek().onPause();
		}
		super.onPause();
	}
	
	
}
