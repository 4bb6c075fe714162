/*
 * Application object that holds process-wide UI and user state. onCreate publishes the instance as
 * a static singleton and records the screen density; other code sets the focused activity, the
 * base activity and a root context. startActivityInTab needs setRootContext to have been given an
 * ActivityGroup first. The current user is set at login, and reloadUserInfo passes this object to
 * the request so that a refreshed user can arrive in onBaseDataLoaded.
 */
package com.norrilor.lib.base.system;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMBaseActivity;

public class EMApplication extends Application implements OnBasicDataLoadListener<EMUser>{

	private static final String TAG="HBApplication";
	
	private static  EMApplication mInstance=null;
	private Activity mFocusableActivity;
	private Context mRootContext;
	private EMBaseActivity mBaseActivity;
	
	private EMUser mCurrentUser;
	
	private float mDensity;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized EMApplication getInstance(){
		return mInstance;
	}
	
	public void setFocusableActivity(Activity act){
		mFocusableActivity=act;
		if(act!=null){
			Log.v(TAG, "The focusable activity is:"+act.getLocalClassName());
		}else{
			Log.v(TAG, "The focusable activity is:null");
		}
	}
	public Activity getFocusableActivty(){
		return mFocusableActivity;
	}
	
	public EMBaseActivity getBaseActivity(){
		return mBaseActivity;
	}
	public void setBaseActivity(EMBaseActivity act){
		mBaseActivity=act;
	}
	public void setRootContext(Context mRootContext) {
		this.mRootContext = mRootContext;
	}
	
	public void startActivityInTab(Intent intent){
		// The intent's string form serves as the activity id, and CLEAR_TOP lets the local
		// activity manager reuse or restart an existing entry; the resulting window's decor view
		// then replaces the root activity's content.
		Window window = ((ActivityGroup)mRootContext).getLocalActivityManager().startActivity(intent.toString(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = window.getDecorView();
		((Activity)mRootContext).setContentView(view);
	}
	
	
	public void setCurrentUser(EMUser user){
		mCurrentUser=user;
	}
	public EMUser getCurrentUser(){
		return mCurrentUser;
	}
	public void reloadUserInfo(){
		// Needs a current user; with none set, reading uid throws a NullPointerException.
		RequestManager.getUserInfo(this, mCurrentUser.uid);
	}
	
	public float getDensity(){
		return mDensity;
	}
	
	@Override
	public void onCreate() {
		Log.v(TAG, "Application oncreated...!");
		super.onCreate();
		mInstance=this;
		DisplayMetrics dm=getResources().getDisplayMetrics();
		mDensity=dm.density;
		Log.v(TAG, "The Density:"+"The Screen width:"+dm.widthPixels+";and the Screen heigh:"+dm.heightPixels);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * 检测是否已登录用户
	 */
	public boolean checkUserLogin(){
		if(mCurrentUser==null){
			Toast.makeText(this, R.string.no_login_warn, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void onBaseDataLoaded(EMUser data) {
		// Keeps the dynamicKey of the user already held, so the refreshed object replaces every
		// other field but not that key; mCurrentUser must be non-null here.
		data.dynamicKey=mCurrentUser.dynamicKey;
		mCurrentUser=data;
	}

	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
		
	}
}
