/*
 * Extends ListView with elastic over-scroll at both ends, a pull-down header that asks the adapter
 * for an update and a pull-up footer that asks for more data. setEMAdapter builds the header and
 * footer through initView, so needHeader, needFooter and any header height must be set before it,
 * and setHeaderHeight only works after it. onTouchEvent moves the list's own scroll offset through
 * overScroll, which also switches the loading views between pull and release states. On release,
 * scrollToOrgin animates back and a pull past the threshold starts a load. onTextDataLoaded then
 * sets the footer, restores the default states and forwards the data.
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

import java.util.ArrayList;

public class EMListViewBak extends ListView implements AdapterView.OnItemClickListener, OnTextDataLoadListener,
		AbsListView.OnScrollListener {

	private final static String TAG = "EMListView";

	/**
	 * Finger movement is scaled by this factor, so a 100 px drag over-scrolls the list by 70 px
	 * (see getOffsetY).
	 */
	private final static float OVER_SCROLL_FACT = 0.7F;
	/**
	 * Used as raw pixels, not scaled by density: the first bottom margin is -44 px, and
	 * onTextDataLoaded later sets it to +44 px or 0.
	 */
	private final static int LOAD_MORE_FLAG_OFFSET = 44;

	/**
	 * Pixels, set by the int constructor (converted from dp), the list_view_header_height
	 * attribute or setHeaderHeight; the list's top margin is kept at minus this value so the
	 * header sits above the visible area.
	 */
	public int headerHeight = -1;
	private final static int HEAD_HEIGHT = 44;
	private final static int FOOT_HEIGHT = 44;

	private final static int UPDATE_FLAG_OFFSET = 22;

	private final static String TEST_IMG_URL = "http://www.baidu.com";
	private final static int TEST_IMG_LOAD_NUM = 10;

	private EMListLoadingView mHeadView;
	private OnTextDataLoadListener mDataLoadListener;
	private EMListLoadingView mFooterView;
	private View mMaskView;
	private EMListAdatper mDataAdapter;

	/**
	 * One of the STATUS_SCROLL_* values: set on ACTION_MOVE while an end is over-scrolled, then
	 * read and cleared on ACTION_UP or CANCEL to decide whether to animate back and start a load.
	 */
	private int mScrollStatus;
	private final static int STATUS_SCROLL_NORMAL = 0;
	private final static int STATUS_SCROLL_TO_TOP = 1;
	private final static int STATUS_SCROLL_TO_BOTTOM = 2;

	private int mLastFirstVisibleItem = -1;

	/**
	 * Y of the previous move event; -1 is a sentinel that makes the next getOffsetY call return 0.
	 */
	private float mLastY;

	/**
	 * True from a released pull until setStatusDefault runs; while set, overScroll leaves the
	 * header and footer states as they are.
	 */
	private boolean mIsLoading;
	// action down Y
	private float mLastDownY;

	private float mDensity;
	private long mLastTime;

	private int mAssumeStatus;
	protected Context mContext;
	private float mLastSpeed;

	private static final int MASK_VIEW_TAG = 4097;

	/**
	 * Set once a gesture has moved more than MOVE_MIN_FLAG dp from the down point; onItemClick
	 * then drops the click.
	 */
	private boolean mIsScroll;
	private static final float MOVE_MIN_FLAG = 5;

	/**
	 * Pull-up distance in pixels past which the footer switches to release-to-load: 22dp, which is
	 * 33 px at density 1.5.
	 */
	private int mLoadMoreFlagOffset;

	/**
	 * Pull-down distance in pixels past which the header switches to release-to-update: 44dp,
	 * which is 66 px at density 1.5.
	 */
	private int mUpdateFlagOffset;

	/**
	 * initView copies the caller's value into mNeedFooterSetting and clears this, so no load-more
	 * can start before the first data arrives; onTextDataLoaded turns it back on only when a full
	 * page arrives.
	 */
	public boolean needFooter;

	public boolean needHeader;
	private boolean mNeedFooterSetting;

	protected boolean mIsFling;

	public EMListViewBak(Context context) {
		super(context);
		Log.v(TAG, "HBListView");
		mContext = context;

	}

	/**
	 * headerHeightIn is in dp and is converted to pixels here; 40 at density 2 gives 80 px.
	 */
	public EMListViewBak(Context context, int headerHeightIn) {
		super(context);

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		headerHeight = (int) (headerHeightIn * dm.density);
		mContext = context;

	}

	public EMListViewBak(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Log.v(TAG, "HBListView2");
		configViewByAttr(context, attrs);

	}

	public void initView() {
		Log.v(TAG, "HBListView0");

	}

	/**
	 * Needs mHeadView, so it works only after setEMAdapter; the top margin moves with the header
	 * height so the header stays hidden.
	 */
	public void setHeaderHeight(int height) {
		headerHeight = height;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		((MarginLayoutParams) getLayoutParams()).topMargin = -headerHeight;
		mHeadView.setLayoutParams(params);
	}

	/**
	 * initView has to add the header and footer before setAdapter, and the listener is registered
	 * before initData so that a load started there reports to onTextDataLoaded.
	 */
	public void setEMAdapter(EMListAdatper adapter) {
		mDataAdapter = adapter;

		initView(mContext);
		mDataAdapter.setOnDataLoadListener(this);
		mDataAdapter.initData();
		setAdapter(mDataAdapter);
	}

	/**
	 * Also returns the header to its normal height, undoing the extra height added when an update
	 * was released.
	 */
	public void resetData() {
		mDataAdapter.resetData();
		mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
		mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
		mHeadView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, headerHeight));
		mIsLoading = false;
	}

	private void configViewByAttr(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.list_view);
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

	private void initView(Context context) {
		Log.v(TAG, "init HBListView");
		setOnScrollListener(this);

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		mDensity = dm.density;
		mContext = context;

		// -1 means neither the constructor nor the XML attribute gave a height, so 44dp is used
		// instead, which is 66 px at density 1.5.
		if (headerHeight == -1) {
			headerHeight = (int) (HEAD_HEIGHT * mDensity);
		}
		configView();

		initData();

		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setHapticFeedbackEnabled(false);
		setBackgroundResource(R.drawable.bg_default_multilayer);
		setSelector(R.drawable.bg_transparency);

		setOnItemClickListener(this);

		Drawable divView = getResources().getDrawable(R.drawable.bg_separator);
		setDivider(divView);

		mLoadMoreFlagOffset = (int) (mDensity * UPDATE_FLAG_OFFSET);
		mUpdateFlagOffset = (int) (mDensity * HEAD_HEIGHT);

		mHeadView = new EMListLoadingView(context);
		mHeadView.setOnClickListener(null);
		mHeadView.setGravity(Gravity.BOTTOM);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		mHeadView.setLayoutParams(params);
		// Without needHeader the header still takes up its height but stays invisible, and the
		// negative top margin keeps it off screen.
		if (needHeader) {
			mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
		} else {
			mHeadView.setVisibility(View.INVISIBLE);
		}
		addHeaderView(mHeadView);

		mFooterView = new EMListLoadingView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setOnClickListener(null);
		if (needFooter) {
			mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
		}
		// The footer starts GONE even when it is wanted; onTextDataLoaded shows it once a full
		// page has loaded.
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView);
		mNeedFooterSetting = needFooter;
		needFooter = false;

		LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The negative top margin lifts the header above the list's top. The negative bottom
		// margin holds only until the first onTextDataLoaded, which sets 44 or 0.
		selfParams.topMargin = -headerHeight;
		selfParams.bottomMargin = -LOAD_MORE_FLAG_OFFSET;
		setLayoutParams(selfParams);

	}

	private void initData() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = -1;
			mIsScroll = false;
			mAssumeStatus = 0;
			mLastDownY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// MOVE_MIN_FLAG is in dp: 5dp is 7.5 px at density 1.5.
			if (!mIsScroll && Math.abs(ev.getY() - mLastDownY) > MOVE_MIN_FLAG * mDensity) {
				mIsScroll = true;
			}

			int offsetY = getOffsetY(ev);

			if (getFirstVisiblePosition() == 0) { // 第一个可见项是列表的第一项
				Log.v("EMListView", "mHeadView'top:" + mHeadView.getTop() + "and top:srollY:" + getScrollY());
				// Top over-scroll also continues while the list is already scrolled above origin,
				// so a move back up is handled here and not by ListView.
				if ((mHeadView.getTop() == 0 && offsetY > 0) || getScrollY() < 0) { // 如果HeaderView完全可见
					Log.v("EMListView", "Scroll to top...");

					mScrollStatus = STATUS_SCROLL_TO_TOP;
					overScroll(offsetY);
					return true; // 拦截事件传递
				}
			}
			// Mirrors the top case: the last item is visible, and either the footer's bottom is
			// inside the view while the finger moves up, or the list is already scrolled past
			// origin.
			if (getLastVisiblePosition() == getCount() - 1) {
				if ((mFooterView.getBottom() <= getHeight() && offsetY < 0) || getScrollY() > 0) {
					Log.v("EMListView", "Scroll to bottom...");
					mScrollStatus = STATUS_SCROLL_TO_BOTTOM;
					overScroll(offsetY);
					return true; // 拦截事件传递
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mScrollStatus != STATUS_SCROLL_NORMAL) {
				Log.v("EMListView", "mScrollStatus:" + mScrollStatus);
				int scrollY = getScrollY();
				scrollToOrgin(scrollY, 500, 30);

				// Only one end can start a load, and the footer is checked first; the view must be
				// in the release state that overScroll set past the threshold.
				if (needFooter && mScrollStatus == STATUS_SCROLL_TO_BOTTOM) {
					if (mFooterView.getStatus() == EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_LOAD_MORE) {
						setStatusLoading();
						getMoreData();
					}
				} else if (needHeader && mScrollStatus == STATUS_SCROLL_TO_TOP) {
					if (mHeadView.getStatus() == EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_UPDATE) {

						setStatusLoading();
						updateData();
						// The header grows by 44dp so the loading indicator stays visible after
						// the list scrolls back; setStatusDefault shrinks it when data arrives.
						mHeadView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (headerHeight + HEAD_HEIGHT
								* mDensity)));

					}

				}
				mScrollStatus = STATUS_SCROLL_NORMAL;
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Eases scrollY to 0 with constant deceleration: the offset is accel·t²/2 with t the remaining
	 * time, which equals scrollY at t = time and 0 at the end. For scrollY -100 and time 500,
	 * accel is -0.0008, and with 250 ms left the list is at -25. maxV is only logged, and onFinish
	 * snaps to exactly 0.
	 */
	private void scrollToOrgin(int scrollY, int time, int Interval) {
		if (scrollY != 0) {
			new CountDownTimer(time, Interval) {

				float maxV = -2 * scrollY * 1F / time;
				float accel = 2 * scrollY * 1F / (time * time);

				@Override
				public void onTick(long millisUntilFinished) {
					int tmpY = (int) (millisUntilFinished * millisUntilFinished * accel / 2F);
					Log.v("EMListView", "scrollToOrgin:maxV:" + maxV + ";a:" + accel + ";time:" + (time - millisUntilFinished)
							+ ";scrollY:" + scrollY + ";To Y:" + tmpY);
					scrollTo(0, tmpY);
				}

				@Override
				public void onFinish() {
					scrollTo(0, 0);
				}
			}.start();
		}
	}

	private void scrollOffset(float velocity, int time, int Interval) {
		int halfTime = time / 2;
		new CountDownTimer(halfTime, Interval) {

			int startY;
			float maxV = velocity / 2F;
			float accel = -maxV / halfTime;

			{
				// This works out to maxV·halfTime/2. For velocity 2 and time 400: maxV is 1, accel is
				// -0.005 and startY is 100. Ticks then rise from 0 to 100, and onFinish eases back
				// from startY over the other half.
				startY = (int) (maxV * halfTime + accel * halfTime * halfTime * 0.5);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				int tmpY = (int) (startY + millisUntilFinished * millisUntilFinished * accel / 2F);
				Log.v("EMListView", "scrollOffset:maxV:" + maxV + ";a:" + accel + ";time:" + (halfTime - millisUntilFinished)
						+ ";scrollY:" + startY + ";To Y:" + tmpY);
				scrollTo(0, tmpY);
			}

			@Override
			public void onFinish() {
				scrollToOrgin(startY, time / 2, Interval);
			}
		}.start();
	}

	/**
	 * Both views show loading whichever end was pulled, and mIsLoading keeps overScroll from
	 * changing their states.
	 */
	private void setStatusLoading() {
		mHeadView.setStatus(EMListLoadingView.STATUS_LOADING_DATA);
		mFooterView.setStatus(EMListLoadingView.STATUS_LOADING_DATA);
		mIsLoading = true;
	}

	/**
	 * Posted to the view's queue so that the reset runs on the UI thread whichever thread delivers
	 * the load callback.
	 */
	private void setStatusDefault() {
		post(new Runnable() {

			@Override
			public void run() {
				Log.v("EMListView", "set HeaderView height...");
				mHeadView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, headerHeight));
				mHeadView.setStatus(EMListLoadingView.STATUS_PULL_TO_UPDATE);
				mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
				mIsLoading = false;
			}
		});
	}

	/**
	 * Returns the scaled change in Y since the previous move. The first move after a down returns
	 * 0; a move from 200 to 210 returns (int)(10·0.7) = 7.
	 */
	private int getOffsetY(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		int offset = (int) ((ev.getY() - mLastY) * OVER_SCROLL_FACT);
		mLastY = ev.getY();
		return offset;
	}

	private void overScroll(int offsetY) {
		int scrollY = getScrollY();
		// Scrolls by the negated offset. When the finger heads back toward origin by more than the
		// current offset, it scrolls exactly to 0 and does not cross to the other end: scrollY 30
		// with offsetY 50 scrolls by -30 to 0, not to -20.
		scrollBy(0, -(scrollY * offsetY > 0 && Math.abs(offsetY) > Math.abs(scrollY) ? scrollY : offsetY));
		scrollY = getScrollY();
		if (!mIsLoading) {
			if (needFooter) {
				// The thresholds use the offset after the move; at 0 or below, the footer status
				// is left unchanged.
				if (scrollY > mLoadMoreFlagOffset) {
					mFooterView.setStatus(EMListLoadingView.STATUS_LOOSEN_TO_REFRESH_LOAD_MORE);
				} else if (scrollY > 0) {
					mFooterView.setStatus(EMListLoadingView.STATUS_PULL_TO_LOAD_MORE);
				}

			}

			if (needHeader) {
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
	};

	private void getMoreData() {
		Log.v("EMListView", "get more data...");
		mDataAdapter.getMoreData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("EMListView", "onItemClick;Position:before" + position);
		if (!mIsScroll) {

			Log.v("EMListView", "onItemClick;Position:" + position);

			onItemClicked(position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.v("EMListView", "OnScrollStatuschanged;scrollState:" + scrollState);
		// Any return to idle calls onFlingEnd, whether it follows a fling or a plain touch scroll.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			mIsFling = true;
		} else if (scrollState == SCROLL_STATE_IDLE) {
			mIsFling = false;
			onFlingEnd();
		}

	}

	protected void onFlingEnd() {
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Subclass hook that initView runs after headerHeight has its default and before the header
	 * and footer are built.
	 */
	protected void configView() {

	}

	protected void onItemClicked(int position) {

	}

	/**
	 * A page shorter than the adapter's willLoadCellNum is treated as the end of the data: the
	 * footer is hidden, load-more is turned off and the bottom margin becomes +44 px. With
	 * willLoadCellNum 20, 12 items hide the footer and 20 show it with a margin of 0. The cast
	 * relies on the LinearLayout params that initView set.
	 */
	@Override
	public void onTextDataLoaded(ArrayList<?> data) {

		if (mNeedFooterSetting) {

			if (data.size() < mDataAdapter.willLoadCellNum) {
				mFooterView.setVisibility(View.GONE);
				LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) getLayoutParams();
				selfParams.bottomMargin = LOAD_MORE_FLAG_OFFSET;
				setLayoutParams(selfParams);

				needFooter = false;
			} else if (mFooterView.getVisibility() != View.VISIBLE) {
				mFooterView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) getLayoutParams();
				selfParams.bottomMargin = 0;
				setLayoutParams(selfParams);
				needFooter = true;
			}

		}

		mHeadView.updateLastUpdateTime();
		mFooterView.updateLastUpdateTime();

		setStatusDefault();
		if (mDataLoadListener != null) {
			mDataLoadListener.onTextDataLoaded(data);
		}

	}

	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {

	}

	/**
	 * This listener receives each page after this view has handled it; errors are not forwarded to
	 * it.
	 */
	public void setOnDataLoadListener(OnTextDataLoadListener lis) {
		mDataLoadListener = lis;
	}

}
