/*
 * Base class for in-app screens: a full-size FrameLayout whose lifecycle hooks EMBaseActivity
 * calls, not Android. Its navigation calls go to the activity stored by setBaseActivity, so they
 * need that to have been set first. onStart sets the flag that isStart reads, and subclasses
 * extend the empty hooks.
 */
package com.norrilor.ui.main.framework;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class EMScreen extends FrameLayout {
	protected Context context;
	private EMBaseActivity mBaseActivity;
	private boolean mIsStart;
	public EMScreen(Context context, String tag) {
		super(context);
		this.context = context;
		this.mTag = tag;
		init();
	}
	
	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}
	
	public void setBaseActivity(EMBaseActivity baseActivity){
		mBaseActivity = baseActivity;
	}
	
	public void startScreen(EMScreen screen){
		mBaseActivity.startScreen(screen);
	}
	
	public void replaceScreen(EMScreen screen){
		mBaseActivity.replaceScreen(screen);
	}
	
	public void backToPreScreen(){
		mBaseActivity.backToPreScreen();
	}
	
	public void setContentView(int layoutResID){
		View.inflate(context, layoutResID, this);
	}
	
	public void setContentView(View view) {
		addView(view);
	}
	
	public void onStop(){
	}
	
	public void onPause(){
		
	}
	
	public void onStart(){
		mIsStart = true;
	}
	
	public void onResume(){
		
	}
	
	public void onBackFromOtherScreen(){
		
	}
	
	public void onBackFromOtherScreenNeedUpdate(){
		
	}
	
	private String mTag;
	@Override
	public boolean equals(Object object) {
		// Screens are equal when their tags match, so two different instances made with one tag
		// count as equal.
		EMScreen screen = (EMScreen) object;
		return mTag.equals(screen.mTag);
	}

	public boolean isStart() {
		return mIsStart;
	}

}
