/*
 * Gallery that loops over an adapter's data and advances itself every five seconds. setEmAdatper
 * makes this view the adapter's data-load listener. When data arrives, onTextDataLoaded forwards
 * it, jumps the selection to a far-out position that maps to item 0, and on the first non-empty
 * load starts a timer that reposts itself. The timer, touch handling and setSwitchStatus share
 * mIsSwitchPause to skip a step, while stopSwitch ends the timer chain. Clicks and selections
 * reach the listener as indexes into the data, taken by modulo.
 */
package com.norrilor.ui.base.emgallery;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.norrilor.lib.intf.OnTextDataLoadListener;

import java.util.ArrayList;

public class EMGalleryView extends Gallery implements OnTextDataLoadListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private final static long SWITCH_INTERVAL_TIME = 5000;
	private final static String TAG = "HCGalleryView";
	private EMGalleryAdapter mAdatper;
	private Handler mHandler;
	private OnEMGalleryListener mHCListener;
	private OnTextDataLoadListener mDataLoadListener;
	private boolean mIsLoadedBefore;
	protected boolean mIsStoped;
	protected boolean mIsSwitchPause;
	

	public EMGalleryView(Context context) {
		super(context);
		initView();
	}

	public void setSwitchStatus(boolean isPause) {
		mIsSwitchPause = isPause;
	}
	public void stopSwitch() {
		mIsStoped = true;
	}

	private void initView() {
		setFadingEdgeLength(0);		
		setUnselectedAlpha(1.1f);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		initData();
	}

	private void initData() {
		mHandler = new Handler();
	}
	
	
	public void setEmAdatper(EMGalleryAdapter adapter){
		mAdatper = adapter;
		mAdatper.setOnDataLoadListener(this);
		setAdapter(adapter);		
		// The listener is registered before initData, so a load started from initData can report
		// back to this view.
		mAdatper.initData();		
	}
	

	private void postDelayedScrollNext() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The next tick is posted before the pause check, so a paused gallery keeps
				// polling each interval and resumes without a restart. Only mIsStoped breaks the
				// chain.
				if(!mIsStoped){
					postDelayedScrollNext();
					if (mIsSwitchPause) {
						return;
					}
					// A simulated right d-pad press moves the selection to the next item.
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}				
			}
		}, SWITCH_INTERVAL_TIME);
		
	}

	public void setOnEMGalleryListener(OnEMGalleryListener listener) {
		mHCListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "ACTION:" + event.getAction());
		// A finger on the gallery pauses auto-advance, and lifting it or a cancel resumes it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsSwitchPause = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsSwitchPause = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// Positive velocityX means a fling to the right, which moves to the previous item. Flings
		// at the first two or last two positions are consumed without moving.
		if (velocityX > 0) {
			if(getSelectedItemPosition() == 1 || getSelectedItemPosition() == 0){
				return true;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			if(getSelectedItemPosition() == getCount()-2||getSelectedItemPosition() == getCount()-1){
				return true;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Exactly one key step per fling, so a fling moves one item rather than coasting through
		// several.
		onKeyDown(keyCode, null);
		return true;
	}
	
	public void setOnDataLoadListener(OnTextDataLoadListener lis){
		mDataLoadListener = lis;
	}

	@Override
	public void onTextDataLoaded(ArrayList<?> data) {
		Log.v(TAG, "onData loading.........jjjjj");
		if(mDataLoadListener!=null){
			mDataLoadListener.onTextDataLoaded(data);
		}
		if(mAdatper.getDataSize()!=0){
			// The start position is the largest multiple of the data size not above 1073741823, so
			// it shows item 0 with room to scroll both ways. Example: with 4 items, 1073741823 % 4
			// = 3, giving 1073741820.
			setSelection(1073741823-1073741823%mAdatper.getDataSize());
		}
		// The timer is started only once and only for non-empty data, so later loads do not post
		// extra timers.
		if(!mIsLoadedBefore){
			mIsLoadedBefore = true;
			if(mAdatper.getDataSize()!=0){
				postDelayedScrollNext();
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mHCListener!=null&&mAdatper.getDataSize()!=0){
			// The modulo turns the virtual gallery position into an index into the loaded data.
			mHCListener.onEMItemClick(position%mAdatper.getDataSize());
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(mHCListener!=null&&mAdatper.getDataSize()!=0){
			mHCListener.onEMItemSelected(position%mAdatper.getDataSize());			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {
		if(mDataLoadListener!=null){
			mDataLoadListener.onTextDataLoadErrorHappened(errorCode, errorMsg);
		}
		
	}

	/**
	 * Delegates to the adapter, which clears its images and data and reloads.
	 */
	public void update() {
		mAdatper.update();
	}

}
