/*
 * Plays a video URL from the intent in a full-screen activity, with a control menu inflated over
 * the vedio_body layout. A PlayerSurface does the playback and calls back through
 * OnVideoStatusChangeListener. onVideoPlayed either shows a loading overlay while a seek is
 * pending, or hides it and calls initInfo, which fills in the labels and starts an UpdateThread.
 * That thread posts message 1 to mHandler every second, and the handler runs updateInfo on the UI
 * thread to move the time text and seek bar and to end a pending seek. Both seek bars use a
 * 0..SEEK_SEG scale. onStop records the position, stops playback, ends the thread and closes the
 * surface, and the instance-state methods carry that position across recreation.
 */
package com.norrilor.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.vedio.PlayerSurface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayerActivity extends Activity implements View.OnClickListener,PlayerSurface.OnVideoStatusChangeListener{
	
	/**
	 * Read from the incoming intent and copied unchanged into the result by gotoCartScreen.
	 */
	public static final String KEY_ID="key_id";
	
	/**
	 * The URL under this key is handed directly to PlayerSurface.play in initData.
	 */
	public static final String KEY_URL="key_url";
	
	/*状态控制*/
	
	//播放状态，默认停止
	private boolean mIsPlaying;
	//暂停状态，默认没有
	private boolean mIsPause;
	//播放准备状态，默认没有
	private boolean mIsPrepare;
	//拖动状态
	private boolean mIsSeeked;
	
	//私有变量
	private String mUrl; //Media url
	private int mVideoWidth;//video width
	private int mVideoHeight;//video height
	private boolean mIsVideoSizeKnown = false;//video ifo is ready
	private boolean mIsVideoReadyToBePlayed = false;//video is ready
	
	private Handler mHandler;
	private UpdateThread mShowTime;
	
	private PowerManager.WakeLock mWakeLock; // for keep screen light
	
	private final static String TAG = "SystemPlayer";
	//常量设置
	private static final int SKEP_DUR=10000;
     
     /*
      * 主要组件
      */
     private PlayerSurface mPreview; //surface
     private LinearLayout mLayout;//surface con
     
     private SeekBar mVolumeSeek;
     private SeekBar mTimeSeek;
     private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
     private TextView mTimeNow;
     private TextView mTimeTotal;
     private TextView mFileName;
     private AudioManager mAudioManager;
     
     private boolean noVolume;//muted
     private int mLastVolume;
     private static final String MEDIA = "media";
     
     /*
      * btn
      */
   private ImageButton mBtnBack;
   private ImageButton mBtnFast;
   private ImageButton mBtnStop;
   private ImageButton mBtnPlay;
   private ImageButton mBtnVolume;
   
   private TextView mDate;
   
   private LinearLayout mMenuBar;//menu bar
   private LinearLayout mMenu;//menu 
   
   private int mVideoMode;
   
   private static final int MODE_FULL=1;
   private static final int MODE_STRETCH=2;
   private static final int MODE_SRC=0;
   
   private LinearLayout mCon;
   
   
   /*
    * 屏幕亮度进度设定
    */
   private float mDefaultBrightness;
   /**
    * Screen brightness levels applied in turn by changeSreenBrightness; mBrightnessGrade is the
    * index of the next one.
    */
   private float[] BRIGTNESS = { 0.1f, 0.5f, 1 };
   private int mBrightnessGrade;
   
   /**
    * Max of both seek bars, the scale for converting positions to progress, and the sleep in
    * milliseconds between UpdateThread posts, so one post per second.
    */
   private static final int SEEK_SEG=1000;
   
   /*
    * 加入播放列表
    */
   private int mIndex;
   /**
    * Playlist walked by playPre and playNext through mIndex; while it is null both do nothing.
    */
   private String[] mPaths;
   
   private View.OnTouchListener mTouchListener;
   private View.OnClickListener mClickListener;
   
   /*
    * animation
    */
   Animation mAniIn;
   
   Animation mAniOut;

   private Bundle extras;
   private int mLastPosition; 
   
   private int mCurrentTime;
   private SurfaceHolder holder;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"oncreate");
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		//去掉应用标题栏
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		//去掉系统状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Content is set only after the window feature and fullscreen flag, because
		// requestWindowFeature must be called before any content is added.
		setContentView(R.layout.vedio_body);
		// The menu is inflated with no parent and added as extra content so it lies over the video
		// layout; onTouchEvent toggles its visibility.
		mMenu = (LinearLayout) getLayoutInflater().inflate(R.layout.vedio_menu,null);
		addContentView(mMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// Must be set before initView, because initListener reads the stream maximum from it.
		mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		initView();
	}
	
	
	private void initView(){
		// The views looked up in initListener are used by updateInfo and initInfo once the surface
		// starts reporting, so they are found before playback starts in initData.
		initListener();
		initData();
	}
	
	private void initData(){
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on; acquired in onStart and released in onStop.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Create View"); 
		//获取传送URL
		mUrl = getIntent().getStringExtra(KEY_URL);
		//初始化handler
		initHandler();
		
		mPreview=new PlayerSurface(this);
		mPreview.setOnVideoStatusChangeListener(this);
		mPreview.play(mUrl);
		mLayout=(LinearLayout)findViewById(R.id.ll_vedio_con);
		mLayout.addView(mPreview);
	}
	
	private void initHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// What 1 comes from UpdateThread each second; what 2 runs initInfo.
				switch (msg.what) {
				case 1:
					updateInfo();
					break;
				case 2:
					initInfo();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void updateInfo() {
		mTimeNow.setText(getTimeString(mPreview.getCurrentPosition()));
		// Skipping a zero duration avoids dividing by zero below. Example: position 30, duration
		// 120 gives progress 30*1000/120 = 250, a quarter of the bar; a play percent of 40 gives
		// secondary progress 400.
		if( mPreview.getDuration()!= 0) {
			mTimeSeek.setSecondaryProgress(mPreview.getPlayPercent()*SEEK_SEG/100);
		   	mTimeSeek.setProgress(mPreview.getCurrentPosition()*SEEK_SEG/mPreview.getDuration());
		   	// A seek counts as done once the position passes mLastPosition, taken in
		   	// onVideoPlayed; then the overlay is hidden and initInfo starts a fresh UpdateThread.
		   	if(mIsSeeked){
		   		if(mPreview.getCurrentPosition()>mLastPosition){
		   			 Log.v(TAG,"current:"+mPreview.getCurrentPosition()+"mLastPosition:"+mLastPosition);
		   			 mIsSeeked=false;
		   			 hiddenLoadingView();
		   		}
		   		
		   	}
		   
		}
	}
 
	
	private void initListener(){
		
		ImageView btnBk=(ImageView)mMenu.findViewById(R.id.img_bookmark);
		btnBk.setOnClickListener(this);
		ImageView btnBookmark=(ImageView)mMenu.findViewById(R.id.img_bookmark);
		btnBookmark.setOnClickListener(this);
		ImageView btnBrightness=(ImageView)mMenu.findViewById(R.id.img_brightness);
		btnBrightness.setOnClickListener(this);
		ImageView btnMode=(ImageView)mMenu.findViewById(R.id.img_mode);
		btnMode.setOnClickListener(this);
		ImageView btnNext=(ImageView)mMenu.findViewById(R.id.img_next);
		btnNext.setOnClickListener(this);
		ImageView btnPause=(ImageView)mMenu.findViewById(R.id.img_pause);
		btnPause.setOnClickListener(this);
		ImageView btnPre=(ImageView)mMenu.findViewById(R.id.img_pre);
		btnPre.setOnClickListener(this);
		ImageView btnVolume=(ImageView)mMenu.findViewById(R.id.img_volume);
		btnVolume.setOnClickListener(this);
		// The cart button, like the labels and bars below, is in the activity layout rather than
		// in mMenu.
		Button btnCart=(Button)findViewById(R.id.btn_cart);
		btnCart.setOnClickListener(this);
		//surface
		mCon=(LinearLayout)findViewById(R.id.ll_surface_con);
		
		mDate=(TextView)findViewById(R.id.tv_date);
        SimpleDateFormat format=new SimpleDateFormat("HH时mm分");
        // The same date label is rewritten by initInfo each time playback starts or a seek ends.
        mDate.setText(new StringBuilder().append(getResources().getString(R.string.now_is)).append(format.format(new Date())).toString());
        mTimeNow=(TextView)findViewById(R.id.tv_time_now);
        mTimeTotal=(TextView)findViewById(R.id.tv_time_total);
        mFileName=(TextView)findViewById(R.id.tv_name);
        mVolumeSeek=(SeekBar)findViewById(R.id.sb_volume);
        mVolumeSeek.setMax(SEEK_SEG);
        int max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a stream maximum of 15 this gives 3*1000/15 = 200.
        mVolumeSeek.setProgress(3*SEEK_SEG/max);
        mTimeSeek=(SeekBar)findViewById(R.id.sb_time);
        mTimeSeek.setMax(SEEK_SEG);
        initSeekBarChangeListener();
        // One listener serves both bars; onProgressChanged tells them apart by view id.
        mTimeSeek.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mVolumeSeek.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}
	
	private void initSeekBarChangeListener(){
		mSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// setProgress calls from updateInfo and turnVolume arrive with fromUser false, so
				// they are ignored here and cause no seek or volume change.
				if (!fromUser) {
					return;
				} else {
					if(seekBar.getId()==R.id.sb_time){
						// Multiplying before dividing keeps integer precision: duration 120000 at
						// progress 500 seeks to 60000. mIsSeeked makes the next onVideoPlayed show
						// the loading overlay.
						mPreview.seekTo(mPreview.getDuration()*progress/SEEK_SEG);
						mIsSeeked=true;
					}else{
						Log.v(TAG,"Setting volume");
						// Maps progress back to a stream level: maximum 15 at progress 400 gives
						// 6.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*progress/SEEK_SEG,0);
					}
					
				}
			}
		};
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_brightness:
			changeSreenBrightness();
			break;
		case R.id.img_volume:
			turnVolume(v);
			break;
		case R.id.img_mode:
			changeMode(v);
		break;
		case R.id.img_pause:
			startOrPause(v);
		break;
		case R.id.img_pre:
			playPre();
		break;
		case R.id.img_next:
			playNext();
		break;
		case R.id.btn_cart:
			gotoCartScreen();
		break;
		case R.id.img_bookmark:
			testResult();
			break;
		}
	}
	/**
	 * go to my shop cart
	 */
	private void gotoCartScreen(){
		Intent data=new Intent();
		// The result carries back the same KEY_ID this activity was started with.
		data.putExtra(KEY_ID, this.getIntent().getStringExtra(KEY_ID));
		setResult(RESULT_OK,data);
		finish();
	}
	
	private void testResult(){
		// Returns RESULT_OK with no data intent.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * play pre
	 */
	private void playPre(){
				// mIndex is decremented before indexing, so it ends on the entry now playing; the
				// index 0 check keeps it in range.
				if(mPaths!=null&&mIndex>0){
					startPlay(mPaths[--mIndex]);
				}
	}
	
	private void playNext(){
				// The bound check comes before the pre-increment, so mIndex never passes the last
				// entry.
				if(mPaths!=null&&mIndex+1<mPaths.length){
					startPlay(mPaths[++mIndex]);
				}
	}
	
	
	private void changeSreenBrightness(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		// The current level is applied before the index advances: clicks give 0.1, 0.5, 1, then
		// 0.1 again.
		lp.screenBrightness= BRIGTNESS[mBrightnessGrade];  
		
		mBrightnessGrade=(mBrightnessGrade+1)%BRIGTNESS.length;
		getWindow().setAttributes(lp); 
	}
	
	private void turnVolume(View v){
		// Muting saves the stream level in mLastVolume and sets it to 0; unmuting restores that
		// level and moves the bar to match it.
		if(noVolume){
			v.setBackgroundResource(R.drawable.volume);
        	mVolumeSeek.setProgress(mLastVolume*SEEK_SEG/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mLastVolume,0);
        	noVolume=false;
		}else{
			mLastVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			v.setBackgroundResource(R.drawable.no_volume);
        	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, 0);
        	mVolumeSeek.setProgress(0);
        	noVolume=true;
		}
	}
	
	/**
	 * Switches to the next video mode; the icon shows the mode that follows.
	 */
	private void changeMode(View v){
		// The mode cycles 0, 1, 2, 0, matching MODE_SRC, MODE_FULL and MODE_STRETCH.
		mVideoMode=(mVideoMode+1)%3;
		mPreview.setVideoMode(mVideoMode);
			switch(mVideoMode){
			case MODE_SRC:
				v.setBackgroundResource(R.drawable.mode_full);
			break;
			case MODE_FULL:
				v.setBackgroundResource(R.drawable.mode_stretch);
			break;
			case MODE_STRETCH:
				v.setBackgroundResource(R.drawable.mode_src);
			break;
			}
	}
	
	private void startOrPause(View view){
		// The icon is set to the action the next click will take.
		if(!mPreview.isPlaying()){
			mPreview.start();
		    view.setBackgroundResource(R.drawable.pause);
		}else {
			mPreview.pause();
			view.setBackgroundResource(R.drawable.play);
		} 
	}
	
	
	@Override
	protected void onStart() {
	    Log.i(TAG, "onStart");
	    super.onStart();
	    // Paired with the release in onStop, so the lock is held only while the activity is
	    // visible.
	    mWakeLock.acquire();
	}

	@Override
	protected void onStop() {
	    Log.i(TAG, "onStop");
	    // The position is kept for onSaveInstanceState, which runs after onStop. Playback stops
	    // first. The surface is closed only after the update thread has ended.
	    mCurrentTime=mPreview.getCurrentPosition();
	    mPreview.stop();
	    super.onStop();
	    mWakeLock.release();
	    releaseThread();
	    mPreview.close();
	}
	
	/**
	 * stopRun clears both loop flags; join then waits until the thread wakes from its current
	 * sleep and leaves run. An interrupt only retries the join, so onStop does not return before
	 * the thread has ended.
	 */
	private void releaseThread(){
		if (mShowTime != null) {
			mShowTime.stopRun();
			boolean retry = true;
			while (retry) {
				try {
					mShowTime.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String getTimeString(int time) {
		// Treats time as a count of seconds: 3725 gives "01:02:05".
		return String.format("%02d:%02d:%02d", time / 3600, (time%3600)/60, time%60);
	}
	
	
	private void initInfo(){
		SimpleDateFormat format=new SimpleDateFormat("HH时mm分");
        mDate.setText(new StringBuilder().append(getResources().getString(R.string.now_is)).append(format.format(new Date())).toString());
        mTimeTotal.setText(getTimeString(mPreview.getDuration()));
        mTimeNow.setText(getTimeString(mPreview.getCurrentPosition()));
        initTimer();
	}

	private void initTimer() {
		// The old thread is only flagged, not joined; it exits after its current sleep while the
		// new one starts.
		if (mShowTime != null) {
			mShowTime.stopRun();
		}
		mShowTime = new UpdateThread();
		mShowTime.start();
	}
	
	 //更新线程
    class UpdateThread extends Thread{
    	
    	/**
    	 * mRunFlag keeps the outer loop alive; mSendFlag gates the inner loop that posts updates.
    	 */
    	boolean mRunFlag=true;
    	boolean mSendFlag=true;
    	
		@Override
		public void run() {
			// After update(false) the inner loop ends, and the outer loop keeps sleeping a second
			// at a time until stopRun ends it.
			while(mRunFlag){
				try {
					Thread.sleep(SEEK_SEG);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while(mSendFlag){
					Message message = new Message();
					message.what = 1;
					// Posting to mHandler moves the view updates onto the UI thread.
					mHandler.sendMessage(message);
		    		try {
						Thread.sleep(SEEK_SEG);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void stopRun() {
			mRunFlag=false;
			mSendFlag=false;
		}
		
		public void update(boolean isUpdate){
			mSendFlag=isUpdate;
		}
	}
	
	/**
	 * @param path
	 */
	public void startPlay(String path) {
		// The old surface is reset, flagged to stop and hidden, and its thread stops posting; the
		// new surface then replaces every view in ll_vedio_con. A new UpdateThread starts only
		// when the new surface reports playback through onVideoPlayed.
		if(mIsPlaying){
		  if (mShowTime != null) {
			 mShowTime.update(false);
		  }
		  mPreview.reset();
		  mPreview.setStopFlag(true);
		  mPreview.setVisibility(View.GONE);
		}
		mUrl = path;
		mPreview=new PlayerSurface(this);
		mPreview.setOnVideoStatusChangeListener(this);
		mPreview.play(mUrl);
		mLayout=(LinearLayout)findViewById(R.id.ll_vedio_con);
		mLayout.removeAllViews();
		mLayout.addView(mPreview);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		 Log.v(TAG,"onRestore");
		 // Reads what onSaveInstanceState stored; both default to 0 and false when nothing was
		 // saved.
		 mCurrentTime=savedInstanceState.getInt("mCurrentTime");
		 mIsPause=savedInstanceState.getBoolean("mIsPause");
		 if(savedInstanceState.getString("path")!=null){
			 startPlay(savedInstanceState.getString("path"));
		 }
		 
		 if(mCurrentTime!=0){
			 // If the surface can already seek, the position and pause state are applied now;
			 // otherwise they are handed to setLastStatus for the surface to apply later.
			 if(mPreview.isReady()){
				    mPreview.seekTo(mCurrentTime);
				    if(mIsPause){
				    	mPreview.pause();
				    }
			 }else{
				 Log.v(TAG,"The mPreview isnot ready!");
				 mPreview.setLastStatus(mCurrentTime*1000,mIsPause);
			 }
		  }
		 super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
	     Log.v(TAG,"onSave");
		 // State is saved only when onStop found it playing. Otherwise nothing is restored.
		 if(mCurrentTime>0){
			 outState.putInt("mCurrentTime",mCurrentTime);
		     outState.putBoolean("mIsPause",mIsPause);
		 }
		
		 super.onSaveInstanceState(outState);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			// Only a release whose raw Y lies between the surface container's top and bottom
			// toggles the menu.
			if(event.getRawY()>mCon.getTop()&&event.getRawY()<mCon.getBottom()){
				mMenu.setVisibility(mMenu.getVisibility()==View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
			}
		}
		
		// Returning true consumes every touch event reaching the activity.
		return true;
	}


	@Override
	public void onVideoPlayed() {
		// A seek is pending, so the current position becomes the baseline updateInfo waits to see
		// passed before hiding the overlay.
		if(mIsSeeked){//play for seek
		   //SETUP the current position
		   mLastPosition=mPreview.getCurrentPosition();
		   //show loading
		   LinearLayout con=(LinearLayout)findViewById(R.id.ll_loading_con);
		   con.setVisibility(View.VISIBLE);
		}else{
		   //hidden loading
			this.hiddenLoadingView();
		}
	}


	/**
	 * initInfo starts a new UpdateThread on every call, stopping the one in mShowTime.
	 */
	private void hiddenLoadingView() {
		   //hidden loading
		   LinearLayout con=(LinearLayout)findViewById(R.id.ll_loading_con);
		   con.setVisibility(View.GONE);
		   initInfo();
	}


	@Override
	public void onVideoPlayEnded() {
		// Playback has ended, so the pause button shows the play icon again; a click on it goes
		// through startOrPause.
		ImageView btnPause=(ImageView)mMenu.findViewById(R.id.img_pause);
		btnPause.setBackgroundResource(R.drawable.play);
	}


	@Override
	public void onViewInited() {
		
	}
}
