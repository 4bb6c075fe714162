/*
 * Frame layout that wraps a looping gallery and overlays a page indicator along its bottom. It is
 * the gallery's item listener and data-load listener. Each load rebuilds the indicator with one
 * mark per item in the loaded list. Each selection moves the indicator and is then passed to the
 * outer listener. Clicks pass straight through, and load errors are only logged.
 */
package com.norrilor.ui.base.emgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.ui.base.others.EMPageMarkView;

import java.util.ArrayList;

public class EMPagedGalleryView extends FrameLayout implements
		OnTextDataLoadListener,OnEMGalleryListener {
	private static final String TAG = "HCPagedGalleryView";
	private EMGalleryView mEmGv;
	private EMPageMarkView mPageMark;
	private OnEMGalleryListener mOnEmCaleryListener;
	
	
	public EMPagedGalleryView(Context context) {
		super(context);
		initView(context);
	}
	
	public EMPagedGalleryView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setOnEMCaleryListener(OnEMGalleryListener lis){
		mOnEmCaleryListener = lis;
	}


	private void initView(Context context) {
		mEmGv = new EMGalleryView(context);
		mEmGv.setOnEMGalleryListener(this);
		mEmGv.setOnDataLoadListener(this);
		addView(mEmGv);
	}

	public void setEmAdatper(EMGalleryAdapter adapter) {
		mEmGv.setEmAdatper(adapter);
	}

	@Override
	public void onTextDataLoaded(ArrayList<?> data) {
		// The previous indicator is removed first, so repeated loads do not stack indicators.
		if (mPageMark != null && mPageMark.getParent() != null) {
			removeView(mPageMark);
		}
		// The mark count is the size of the list delivered with this load, and the mark view is
		// built with the application context.
		mPageMark = new EMPageMarkView(EMApplication.getInstance(), data.size());
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.FILL_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		addView(mPageMark, params);

	}

	@Override
	public void onEMItemSelected(int index) {
		Log.v(TAG, "onHCItemSelected:"+index);
		// A selection can arrive before any load has created the indicator, hence the null check.
		if (mPageMark != null) {
			mPageMark.setSelectedPageIndex(index);
		}
		if(mOnEmCaleryListener!=null){
			mOnEmCaleryListener.onEMItemSelected(index);
		}
		
	}

	@Override
	public void onEMItemClick(int index) {
		if(mOnEmCaleryListener!=null){
			mOnEmCaleryListener.onEMItemClick(index);
		}		
	}

	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {
		Log.w(TAG, "onErrorHappen;Error msg:"+errorMsg);
		
	}

	/**
	 * Forwarded to the inner gallery; true skips auto-advance steps but leaves the timer running.
	 */
	public void setSwitchStatus(boolean isPause) {
		mEmGv.setSwitchStatus(isPause);
	}

	/**
	 * Ends the inner gallery's auto-advance chain after its current wait.
	 */
	public void stopSwitch() {
		mEmGv.stopSwitch();
	}

	public EMGalleryView getView() {
		return mEmGv;
	}

}
