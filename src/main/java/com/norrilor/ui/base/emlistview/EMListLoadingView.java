/*
 * Header or footer row for a pull-to-refresh list, showing a status label, the last-update time
 * and an animated indicator for six states. setStatus redraws only when the state differs from the
 * last one set. updateStatus chooses the text, date visibility, body visibility and indicator
 * animation for the state. On attach, the indicator animation is stopped and its restart is posted
 * to the bar's message queue.
 */
package com.norrilor.ui.base.emlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EMListLoadingView extends LinearLayout {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_PULL_TO_LOAD_MORE =  1;
    public static final int STATUS_LOOSEN_TO_REFRESH_UPDATE = 2;
    public static final int STATUS_LOOSEN_TO_REFRESH_LOAD_MORE = 3;
    public static final int STATUS_PULL_TO_UPDATE = 4;
    public static final int STATUS_LOADING_DATA = 5;
    
    private final static String TAG = "HCListLoadingView";  
   
    /**
     * Both fields start at 0, which is STATUS_NORMAL, so calling setStatus(STATUS_NORMAL) on a new
     * view changes nothing and the inflated layout stays as it is.
     */
    private int mStatus;
    private int mLastStatus;
	
	public EMListLoadingView(Context context){
		super(context);
		initView(context);		
	}
	
	private void initView(Context context){		
		View.inflate(context, R.layout.view_list_loading_cell, this);
	}
	
	public void setStatus(int status){
		if(mLastStatus != status){
			mStatus = status;
			resetView();
			mLastStatus = status;
		}
		
		
	}
	
	public int getStatus() {
		return mStatus;
	}

	private void resetView(){
		updateStatus();
	}
	
	public void updateLastUpdateTime(){
		TextView label = (TextView) findViewById(R.id.label_update_date);
		// The pattern is year-month-day hour:minute in the default locale and time zone, and the
		// result is inserted into the last_update string.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		String   strDate   =   formatter.format(curDate);  
		label.setText(String.format(EMApplication.getInstance().getResources().getString(R.string.last_update), strDate));
	}
	
	private void updateProgressStatus(){
	}
     
	private void updateStatus() {
		TextView labelStatus = (TextView) findViewById(R.id.label_status);
		TextView labelUpdateDdate = (TextView) findViewById(R.id.label_update_date);
		ProgressBar pBar = (ProgressBar) findViewById(R.id.pb_status);
		int strResID = 0;
		// The date label and body stay visible unless a case below hides them. Only STATUS_NORMAL
		// hides the body, and NORMAL and LOADING_DATA hide the date.
		int updateDateVisivity = View.VISIBLE;
		int bodyVisable = View.VISIBLE;
		AnimationDrawable pbDrawables = null;
		// The states with no arrow animation are NORMAL, which keeps the current indicator, and
		// LOADING_DATA, which uses the spinner. Load-more pull shows the up arrow and its release
		// the down arrow; for update it is the other way round.
		switch (mStatus) {
		case STATUS_NORMAL:
			strResID = R.string.null_string;
			updateDateVisivity = View.GONE;
			bodyVisable = View.INVISIBLE;
			break;
		case STATUS_LOADING_DATA:			
			strResID = R.string.loding_data;
			updateDateVisivity = View.GONE;
			pbDrawables = (AnimationDrawable)EMApplication.getInstance().getResources().getDrawable(R.anim.progress_bar_default);
			break;
		case STATUS_LOOSEN_TO_REFRESH_LOAD_MORE:
			strResID = R.string.loosen_to_refresh;
			pbDrawables = (AnimationDrawable)EMApplication.getInstance().getResources().getDrawable(R.anim.arror_down_progress);
			break;
		case STATUS_LOOSEN_TO_REFRESH_UPDATE:
			pbDrawables = (AnimationDrawable)EMApplication.getInstance().getResources().getDrawable(R.anim.arror_up_progress);
			strResID = R.string.loosen_to_refresh;
			break;
		case STATUS_PULL_TO_LOAD_MORE:
			pbDrawables = (AnimationDrawable)EMApplication.getInstance().getResources().getDrawable(R.anim.arror_up_progress);
			strResID =R.string.pull_to_load_more;
			break;
		case STATUS_PULL_TO_UPDATE:
			pbDrawables = (AnimationDrawable)EMApplication.getInstance().getResources().getDrawable(R.anim.arror_down_progress);
			strResID = R.string.pull_to_update;
			break;
		default:
			break;
		}
		labelStatus.setText(strResID);
		labelUpdateDdate.setVisibility(updateDateVisivity);
		// The drawable is fetched anew on each state change, given bounds of its minimum size,
		// installed as the bar's indeterminate drawable and started.
		if(pbDrawables != null){			
			pbDrawables.setBounds(0, 0, pbDrawables.getMinimumWidth(), pbDrawables.getMinimumHeight());
			pBar.setIndeterminateDrawable(pbDrawables);
			pbDrawables.start();
		}
		LinearLayout body = (LinearLayout) findViewById(R.id.ll_body);
		body.setVisibility(bodyVisable);
	}
			
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus){
				     Log.v(TAG, "foucs change:"+hasWindowFocus);
				     super.onWindowFocusChanged(hasWindowFocus);
			}
			
			@Override
			protected void onFocusChanged(boolean gainFocus, int direction,
					Rect previouslyFocusedRect) {
				Log.v(TAG, "onFocusChanged:"+gainFocus);
				super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			}
			
			@Override
			protected void onAttachedToWindow() {
				Log.v(TAG, "onAttachedToWindow:");
				ProgressBar pBar = (ProgressBar) findViewById(R.id.pb_status);
				// The cast requires the bar's indeterminate drawable to be an AnimationDrawable,
				// whether it came from the layout or from updateStatus.
				AnimationDrawable ani = (AnimationDrawable)pBar.getIndeterminateDrawable();
				ani.stop();
				// The start is posted instead of done here, so it runs on the bar's message queue
				// after this attach call returns.
				pBar.post(new AnimaRunable(ani));
				super.onAttachedToWindow();
			}
			
			/**
			 * Holds one animation and, when run, starts it if it is stopped.
			 */
			class AnimaRunable implements Runnable{
				private AnimationDrawable mAni;

				public AnimaRunable(AnimationDrawable ani) {
					mAni = ani;
				}
				
				@Override
				public void run() {
					if(!mAni.isRunning()){
						mAni.start();
					}
				}
				
			}
}
