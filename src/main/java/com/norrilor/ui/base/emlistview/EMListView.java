/*
 * A pull-to-refresh ListView. A header row sits just above the visible top through a negative top
 * margin, and a drag past either end moves the whole view with scrollBy instead of the list
 * contents. onTouchEvent passes damped finger moves to overScroll, which puts the header or footer
 * loading view into a pull status or a release status. On release, scrollToOrgin eases the view
 * back with a CountDownTimer and, if a release status was reached, starts updateData or
 * getMoreData on the EMListAdatper. The adapter answers through onTextDataLoaded or
 * onTextDataLoadErrorHappened, which show or drop the footer and return both views to idle, so
 * setEMAdapter must run before touches, resetData or setHeaderHeight.
 */
package com.norrilor.ui.base.emlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrilor.R;
import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.others.EMAdatper;

import java.util.ArrayList;

public class EMListView extends ListView implements AdapterView.OnItemClickListener,OnTextDataLoadListener,AbsListView.OnScrollListener {

	/**
	 * Leaves headerHeight at -1, so initView later falls back to the 44 dp default.
	 */
	public EMListView(Context context) {
		super(context);
		Log.v("EMListView", "HBListView");
		mContext = context;
	}
	
	/**
	 * headerHeight is given in dp and stored in pixels; for example 50 at density 1.5 gives 75.
	 */
	public EMListView(Context context,int headerHeight) {
        super(context);
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();   
        this.headerHeight = (int) (headerHeight*dm.density);
        mContext = context;

	}
	
	
	/**
	 * Used for views inflated from XML; the header_height attribute, if set, replaces the -1
	 * default with a pixel value.
	 */
	public EMListView(Context context,AttributeSet attrs)
	{
		super (context,attrs);
		Log.v("EMListView", "HBListView2");
		mContext = context;
		configViewByAttr(context,attrs);
	}
	
	/**
	 * Only logs; the real setup is the private initView(Context) that setEMAdapter calls.
	 */
	public void initView()
	{
		Log.v("EMListView", "HBListView0");
	}	
	
	/**
	 * Expects pixels and must follow setEMAdapter, since it resizes the header view created there
	 * and casts this view's layout params to MarginLayoutParams; the negative top margin keeps the
	 * resized header just above the visible top.
	 */
	public void setHeaderHeight(int height){
		headerHeight = height;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, headerHeight);

		((MarginLayoutParams) getLayoutParams()).topMargin = -headerHeight;
		mHeadView.setLayoutParams(params);
	}
	
	public interface onEmItemClickListener {
		void onItemClick(View parentView,View view,int position);
	}	
	
	public void setOnEMOnItemClickListener(onEmItemClickListener lis) {
		mOnEMOnItemClickListener = lis;
	}
	
	/**
	 * Order matters: initView adds the header before setAdapter attaches the adapter, and the
	 * adapter gets this view as its load listener before initData runs, so any result it produces
	 * reaches onTextDataLoaded.
	 */
	public void setEMAdapter(EMListAdatper adapter){
		
		mDataAdapter = adapter;
		
		initView(mContext);
		mDataAdapter.setOnDataLoadListener(this);	
		mDataAdapter.setListView(this);		
		mDataAdapter.initData();
		setAdapter(mDataAdapter);
		
	}
	
	/**
	 * After the adapter drops its data, both loading views go back to idle, the header height is
	 * restored and the loading flag is cleared; needs setEMAdapter to have run.
	 */
	public void resetData()
	{
		mDataAdapter.resetData();
		mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
		mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, headerHeight));
		mIsLoading = false;
	}
	
    /**
     * getDimension returns pixels, truncated to int here; other attributes in the styleable are
     * ignored, and the TypedArray is recycled once read.
     */
    private void configViewByAttr(Context context,AttributeSet attrs){

    	TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.list_view);
    	int n = ta.getIndexCount();

    	for (int i = 0; i < n; i++) {
    	    int attr = ta.getIndex(i);
    	    switch (attr) {
    	  	  case R.styleable.list_view_header_height:
    	  		  headerHeight = (int) ta.getDimension(attr, -1);
    	  		  break;
    	  	  default:
    	  		break;
      		}
    	 }	
    	ta.recycle();
    }
	
	private void initView(Context context){
		Log.v("EMListView", "init HBListView");
		setOnScrollListener(this);
	    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
	    mDensity = dm.density;
		
		mContext = context;
		// -1 means no height was given; at density 2 the 44 dp default becomes 88 pixels.
		if(headerHeight==-1)
			headerHeight = (int) (HEAD_HEIGHT*mDensity);
		
		configView();
		initData();
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setHapticFeedbackEnabled(false);
		setSelector(R.drawable.bg_list_selector);

		setOnItemClickListener(this);
		Drawable divView = getResources().getDrawable(
				R.drawable.bg_separator);
		setDivider(divView);

		// Release thresholds in pixels: 44/2 is integer 22 dp for load-more and 22*2 is 44 dp for
		// refresh, so at density 2 they are 44 and 88.
		mLoadMoreFlagOffset = (int) (mDensity*(LOAD_MORE_FLAG_OFFSET / 2));
		mUpdateFlagOffset = (int) (mDensity*(UPDATE_FLAG_OFFSET * 2));

		mHeadView = new EMListLoadingView(context);
		mHeadView.setOnClickListener(null);
		mHeadView.setGravity(Gravity.BOTTOM);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, headerHeight);
		mHeadView.setLayoutParams(params);
		
		// Without needHeader the header row still takes its space but stays invisible.
		if(needHeader)
			mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
		else
			mHeadView.setVisibility(View.INVISIBLE);
		
		addHeaderView(mHeadView);

		mFooterView = new EMListLoadingView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setOnClickListener(null);
		if (needFooter)
			mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
		// The footer starts hidden and is not added to the list here; onTextDataLoaded adds it
		// once a full page arrives.
		mFooterView.setVisibility(View.GONE);
		
		// needFooter stays off until a load shows that more rows may follow; mNeedFooterSetting
		// keeps the caller's choice.
		mNeedFooterSetting = needFooter;
		needFooter = false;
		
		LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// The negative top margin hides the header above the view's top edge until the list is
		// pulled.
		selfParams.topMargin = -headerHeight;
		
		setLayoutParams(selfParams);
	}
	

	private void initData() {
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.v("EMListView", "The action:" + ev.getAction() + "mLastY:"+mLastY);
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Resetting mLastY makes the first move after a press give an offset of 0 instead of a
			// jump.
			mLastY = -1;
			mIsScroll = false;
			mAssumeStatus = 0;
			mLastDownY = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// reset
			mLastY = -1;
			// Only after an edge drag: if the header reached its release status, the view settles
			// with the header still shown, HEAD_HEIGHT dp down, while the refresh runs; otherwise
			// it returns to 0.
			if (mScrollStatus != STATUS_SCROLL_NORMAL) {

				Log.v("EMListView", "mScrollStatus:" + mScrollStatus);

				int scrollY = getScrollY();
				if (mHeadView.getStatus() == EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_UPDATE) {
					scrollToOrgin(scrollY,
							(int) (HEAD_HEIGHT * mDensity), 500, 30);
				} else
					scrollToOrgin(scrollY, 0, 500, 30);

				// The timer has not ticked yet, so an offset view consumes the release and
				// ListView does not also handle it.
				if (getScrollY() != 0)
					return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// Once the finger moves more than 5 dp from the press point, mIsScroll is set and
			// onItemClick ignores the tap.
			if (mIsScroll == false) {
				float distanceY = ev.getY() - mLastDownY;

				if (Math.abs(distanceY) > (MOVE_MIN_FLAG * mDensity))
					mIsScroll = true;
			}

			int offset = getOffsetY(ev);
			// When the first item is visible, check whether the header is
			// fully shown or already pulled down
			if (getFirstVisiblePosition() == 0) {
				Log
						.v("EMListView", "mHeadView'top:" + mHeadView.getTop()
								+ "and top:" + "srollY:" + getScrollY());
				// Pulling down with the header flush at the top, or pushing back up while the view
				// is already pulled down, moves the whole view instead of the list.
				if (mHeadView.getTop() == 0 && offset >= 0 || getScrollY() < 0
						&& offset <= 0) {
					Log.v("EMListView", "Scroll to top...");
					mScrollStatus = STATUS_SCROLL_TO_TOP;
					overScroll(offset);
					return true;
				}
			}

			// Mirror case at the bottom: the last child is fully shown and the finger moves up, or
			// it moves back down while the view is already pushed up.
			if (getLastVisiblePosition() == getCount() - 1) {

				View v = getChildAt(getChildCount() - 1);
				
				Log.v("EMListView", "last postion:"
						+ getLastVisiblePosition() + ";count:" + getCount());
				Log.v("EMListView", "Bottom:" + v.getBottom() + ";Height:"
						+ getHeight() + ":offset:" + offset + "and srollY:"
						+ getScrollY());

				if (v.getBottom() <= getHeight() && offset <= 0
						|| getScrollY() > 0 && offset >= 0) {
					Log.v("EMListView", "Scroll to bottom...");
					mScrollStatus = STATUS_SCROLL_TO_BOTTOM;
					overScroll(offset);
					return true;
				}

			}

			break;
		}
		return super.onTouchEvent(ev);
	}

	private float mLastSpeed;
	private long mLastTime;

	/**
	 * Eases from scrollY to -orginY over time ms. accel makes accel*time*time/2 equal offset, so
	 * each tick sets offset*(remaining/time)^2 - orginY, starting at scrollY and slowing to
	 * -orginY. For scrollY -200, orginY 88 and time 500, offset is -112 and with 250 ms left the
	 * view is at -28-88 = -116. When scrollY equals -orginY no timer runs.
	 */
	private void scrollToOrgin(int scrollY, int orginY, int time, int Interval) {

		final int offset = scrollY + orginY;

		if (offset != 0) {

			new CountDownTimer(time, Interval) {
				float maxV = offset * -2 * 1.0f / time;
				float accel = offset * 2 * 1.0f / (time * time);

				public void onTick(long millisUntilFinished) {
					int tmpY = (int) (accel * millisUntilFinished
							* millisUntilFinished / 2 - orginY);
					Log.v("EMListView", "scrollToOrgin:" + "maxV:" + maxV
							+ ";a:" + accel + ";time:" + (time - millisUntilFinished)
							+ ";offset:" + offset + ";To Y:" + tmpY);
					scrollTo(0, tmpY);
				}

				// A load starts only after the view has settled, and only if the matching loading
				// view was in its release status when let go.
				public void onFinish() {
					scrollTo(0, -orginY);

					if(needFooter&&mScrollStatus==STATUS_SCROLL_TO_BOTTOM)
					{
						if (mFooterView.getStatus() == EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_LOAD_MORE) {
							setStatusLoading();
							getMoreData();
						}					
					}else if(needHeader&&mScrollStatus == STATUS_SCROLL_TO_TOP) {
						if (mHeadView.getStatus() == EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_UPDATE) {
							mIsUpdate = true;
							setStatusLoading();
							updateData();
						}
					}
					mScrollStatus = STATUS_SCROLL_NORMAL;
				}
			}.start();
		}
	}

	private void scrollOffset(float velocity, int time, int Interval) {

		int halfTime = time / 2;
		new CountDownTimer(halfTime, Interval) {
			float maxV = velocity / 2;
			float accel = -maxV / (halfTime);
			// The distance covered under uniform deceleration is maxV*halfTime/2. For velocity 2 and
			// time 400, halfTime is 200, maxV is 1 and the distance is 100, reached before the return
			// over time/2.
			int scrollDistance = (int) (maxV * halfTime + (accel * halfTime * halfTime) * 0.5);

			// With remaining time m, the first tick at m = halfTime gives scrollDistance minus
			// maxV*halfTime/2, which is 0, and the position rises to scrollDistance as m falls to
			// 0.
			public void onTick(long millisUntilFinished) {
				int tmpY = (int) (scrollDistance + accel * millisUntilFinished
						* millisUntilFinished / 2);
				Log.v("EMListView", "scrollOffset:" + "maxV:" + maxV + ";a:"
						+ accel + ";time:" + (halfTime - millisUntilFinished) + ";scrollY:"
						+ scrollDistance + ";To Y:" + tmpY);
				scrollTo(0, tmpY);
			}

			public void onFinish() {
				// Second half: ease back from the peak to 0.
				scrollToOrgin(scrollDistance, 0, time / 2, Interval);
			}
		}.start();

	}

	/**
	 * mIsLoading stops overScroll from changing either status until a load result calls
	 * setStatusDefault.
	 */
	private void setStatusLoading() {
		mHeadView.setStatus(EMListLoadingView.STATUS_LOADING_DATA);
		mFooterView.setStatus(EMListLoadingView.STATUS_LOADING_DATA);
		mIsLoading = true;
	}

	/**
	 * Queued with post so the reset runs on the UI thread after the current work; when a refresh
	 * left the header showing, it first scrolls from -HEAD_HEIGHT dp back to 0.
	 */
	private void setStatusDefault() {
		
		post(new Runnable() {			
			public void run() {
				Log.v("EMListView", "set HeaderView height...");
				if(mIsUpdate){
					scrollToOrgin((int) (-HEAD_HEIGHT * mDensity), 0, 300, 30);
					mIsUpdate = false;
				}
				mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
				mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
				mIsLoading = false;
		
			}
		});
	}

	private float mLastY = -1;
	private float mLastDownY;

	/**
	 * The offset y: (current.y - LastEvent.y)*rate
	 */
	private int getOffsetY(MotionEvent ev) {
		final float rate = 0.7f;

		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		// For example a 20 pixel move gives an offset of 14; a positive offset means the finger
		// moves down.
		int offset = (int) ((ev.getY() - mLastY) * rate);
		mLastY = ev.getY();

		return offset;
	}

	/**
	 * Moves the view opposite to the finger: a positive offset scrolls to negative Y and shows the
	 * header. A move back toward the origin larger than the current scroll is cut to the scroll
	 * itself, so the view stops at 0 rather than crossing it: scrollY -10 and offset -25 scroll by
	 * 10 to 0.
	 */
	private void overScroll(int offsetY) {

		int scrollY = getScrollY();
		Log.v("EMListView", "offsetY:" + offsetY
				+ ";and the scroollY: " + scrollY);

		offsetY = -((scrollY * offsetY > 0 && Math.abs(offsetY) > Math
				.abs(scrollY)) ? scrollY : offsetY);
		scrollBy(0, offsetY);

		scrollY = getScrollY();
		// While no load runs, statuses follow the new scroll: past the threshold the view shows
		// its release status, between 0 and the threshold its pull status.
		if (mIsLoading == false) {

			if(needFooter)
			{
				if (scrollY > mLoadMoreFlagOffset) {
					mFooterView.setStatus(EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_LOAD_MORE);
				} else if (scrollY > 0) {
					mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
				}
			}
			if(needHeader)
			{
				if (scrollY < -mUpdateFlagOffset) {
					mHeadView.setStatus(EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_UPDATE);
				} else if (scrollY < 0) {
					mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
				}
			}
			
				
		}
	}	
	

	private void updateData() {

		Log.v("EMListView", "update data...");
		mDataAdapter.updateData();
	}

	private void getMoreData() {

		Log.v("EMListView", "get more data...");
		mDataAdapter.getMoreData();

	}

	/**
	 * Position 0 is the header row, so the listener gets position - 1: the first data row arrives
	 * as 1 and is reported as 0.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("EMListView", "onItemClick;Position:before" + position);
		if (mIsScroll == false) {
			Log.v("EMListView", "onItemClick;Position:" + position);
			onItemClicked(parent, view, position - 1);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		Log.v("EMListView", "OnScrollStatuschanged;scrollState:" + scrollState
				+ "Scroll Y:" + getScrollY());

		// A fling counts only while the view is not offset; when the list then goes idle,
		// onFlingEnd runs once.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				&& getScrollY() == 0) {
			mIsFling = true;
		} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mIsFling) {
			mIsFling = false;
			onFlingEnd();
		}

		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollStateChanged(view, scrollState);
		}
	}

	protected void configView() {}
	
	/**
	 * notifyDataSetChanged rebinds the rows after the fling, when needLoadImg is true again.
	 */
	protected void onFlingEnd() {
		Log.v("EMListView", "OnFling end");
		if (needUpdateImageWhileFling == false) {
			mDataAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gets the position with the header already subtracted; subclasses may override it.
	 */
	protected void onItemClicked(View parentView,View view,int position) {

		if(mOnEMOnItemClickListener!=null)
			mOnEMOnItemClickListener.onItemClick(parentView,view,position);
	}
	
	/**
	 * data is read for its size when footers were requested, so it must not be null then. A page
	 * shorter than willLoadCellNum means no more rows: 12 rows against 20 removes the footer and
	 * turns load-more off, while a full page shows the footer again.
	 */
	public void onTextDataLoaded(ArrayList<?> data) {

		if (mNeedFooterSetting) {

			if (data.size() < mDataAdapter.willLoadCellNum) {
				mFooterView.setVisibility(View.GONE);
				removeFooterView(mFooterView);
				needFooter = false;
			} else if (mFooterView.getVisibility() != View.VISIBLE) {
				mFooterView.setVisibility(View.VISIBLE);
				// The end of the data may have only hidden the footer, behind a bottom margin.
				if (getFooterViewsCount() == 0)
					addFooterView(mFooterView);
				// Undoes the -FOOT_HEIGHT bottom margin set in onTextDataLoadErrorHappened; the
				// params must be LinearLayout.LayoutParams, as initView sets them.
				LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) getLayoutParams();
				selfParams.bottomMargin = 0;
				setLayoutParams(selfParams);
				needFooter = true;
			}
		}
		mHeadView.updateLastUpdateTime();
		mFooterView.updateLastUpdateTime();

		setStatusDefault();

		if (mDataLoadListener != null)
			mDataLoadListener.onTextDataLoaded(data);
	}

	public void setOnDataLoadListener(OnTextDataLoadListener lis) {
		mDataLoadListener = lis;
	}

	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {

		// errorCode -1 with rows already there is the end of the data: the footer is hidden and
		// null data is reported. Any other error ends the loading and is forwarded.
		if (errorCode == RequestManager.ERROR_CODE_NO_DATA) {
			if (mDataAdapter.getDataSize() > 0) {

				if (mNeedFooterSetting) {
					mFooterView.setVisibility(View.GONE);
					LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) getLayoutParams();
					selfParams.bottomMargin = -FOOT_HEIGHT;
					setLayoutParams(selfParams);
					needFooter = false;
				}
				mHeadView.updateLastUpdateTime();
				mFooterView.updateLastUpdateTime();

				setStatusDefault();

				if (mDataLoadListener != null)
					mDataLoadListener.onTextDataLoaded(null);
			} else {
				// No-data with an empty adapter is passed on as an error, not as the end of the
				// data.
				setStatusDefault();
				if (mDataLoadListener != null)
					mDataLoadListener.onTextDataLoadErrorHappened(errorCode,
							errorMsg);
			}
		} else {
			setStatusDefault();
			if (mDataLoadListener != null)
				mDataLoadListener.onTextDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public EMAdatper getEmAdapter() {
		return mDataAdapter;
	}

	/**
	 * Images should load unless a fling is in progress, or at all times when
	 * needUpdateImageWhileFling is set.
	 */
	public boolean needLoadImg() {
		return this.needUpdateImageWhileFling || (!mIsFling);
	}

	/**
	 * In pixels; -1 means unset and is replaced with 44 dp in initView.
	 */
	public int		 	  headerHeight = -1;
	private EMListAdatper 	  mDataAdapter;

	private float		  		   mDensity;
	protected Context 	  		   mContext;
	protected boolean 	  		   mIsUpdate;	
	protected boolean 	  		   mIsFling;
	private static final int 	   HEAD_HEIGHT = 44;
	
	private EMListLoadingView   mHeadView;
	
	/**
	 * needHeader and needFooter must be set before setEMAdapter; needFooter is then cleared and
	 * switched on and off by load results.
	 */
	public boolean		  		   needHeader;
	private int 		  		   mAssumeStatus;
	private EMListLoadingView   mFooterView;
	/**
	 * True from a release that starts a load until the next load result.
	 */
	private boolean		  		   mIsLoading;
	public boolean	  		   needFooter;
	private static final int 	   FOOT_HEIGHT = 44;
	private boolean		  		   mNeedFooterSetting;

	/**
	 * Which edge the current drag has pulled past, one of the STATUS_SCROLL_ values; it selects
	 * the load started in scrollToOrgin.
	 */
	private int					   mScrollStatus;
	private boolean 	  		   mIsScroll;
	private static final float 	   OVER_SCROLL_FACT  = 0.7f;

	private int 				   mLastFirstVisibleItem = -1;
	public boolean			   needUpdateImageWhileFling;

	/**
	 * Scroll distances in pixels beyond which a drag reaches the release status.
	 */
	private int 				   mLoadMoreFlagOffset;
	private int 				   mUpdateFlagOffset;
	private static final int 	   LOAD_MORE_FLAG_OFFSET = 44;
	private static final int 	   UPDATE_FLAG_OFFSET = 22;

	private static final String    TAG = "EMListView";
	private static final float 	   MOVE_MIN_FLAG = 5f;

	private static final int 	   STATUS_SCROLL_NORMAL = 0;
	private static final int 	   STATUS_SCROLL_TO_TOP = 1;
	private static final int 	   STATUS_SCROLL_TO_BOTTOM = 2;
	
	private static final int     TEST_IMG_LOAD_NUM = 10;
	private static final String  TEST_IMG_URL = "http://www.baidu.com";
	
	private static final int 	   MASK_VIEW_TAG = 0x00001001;	
	private 			 View      mMaskView;
    
	private OnScrollListener mOnScrollChangeListener;
	private onEmItemClickListener mOnEMOnItemClickListener;
	
	private OnTextDataLoadListener mDataLoadListener;
}
