/*
 * Extends ListView with elastic over-scroll at both ends and no loading behaviour: a drag past the
 * top or bottom moves the list's own scroll offset, and on release the list eases back to 0. A
 * blank, invisible header of headerHeight sits above the top behind a negative top margin, and the
 * caller supplies the footer view. setFootView and needFooter must be set before setHCAdapter,
 * which builds both through initView and then sets the adapter. Taps that end a drag do not reach
 * onItemClicked.
 */
package com.norrilor.ui.base.emlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrilor.R;
import com.norrilor.lib.intf.OnTextDataLoadListener;

public class EMSimpleListView extends ListView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private final static String TAG = "HCListView";

	private final static float OVER_SCROLL_FACT = 0.7F;
	private final static int LOAD_MORE_FLAG_OFFSET = 44;

	/**
	 * Pixels, set by the int constructor (converted from dp), the list_view_header_height
	 * attribute or setHeaderHeight; -1 until one of these or initView sets it.
	 */
	public int headerHeight = -1;
	private final static int HEAD_HEIGHT = 44;
	private final static int FOOT_HEIGHT = 44;

	private final static int UPDATE_FLAG_OFFSET = 22;

	private final static String TEST_IMG_URL = "http://www.baidu.com";
	private final static int TEST_IMG_LOAD_NUM = 10;

	private View mHeadView;
	private OnTextDataLoadListener mDataLoadListener;
	private View mFooterView;
	private View mMaskView;
	private ListAdapter mDataAdapter;

	private int mScrollStatus;
	private final static int STATUS_SCROLL_NORMAL = 0;
	private final static int STATUS_SCROLL_TO_TOP = 1;
	private final static int STATUS_SCROLL_TO_BOTTOM = 2;

	/**
	 * Y of the previous move event; -1 makes the next getOffsetY call return 0.
	 */
	private float mLastY;

	private boolean mIsLoading;
	// action down Y
	private float mLastDownY;

	private float mDensity;

	private int mAssumeStatus;
	protected Context mContext;

	private static final int MASK_VIEW_TAG = 4097;

	/**
	 * Set once a drag moves more than 5dp from the down point; it stops the item click.
	 */
	private boolean mIsScroll;
	private static final float MOVE_MIN_FLAG = 5;

	private int mLoadMoreFlagOffset;

	private int mUpdateFlagOffset;

	/**
	 * Read once in initView: when false, the supplied footer is set to GONE.
	 */
	public boolean needFooter;

	public boolean needHeader;
	private boolean mNeedFooterSetting;

	protected boolean mIsFling;

	public EMSimpleListView(Context context) {
		super(context);
		Log.v(TAG, "HBListView");
		mContext = context;

	}

	/**
	 * headerHeightIn is in dp; 30 at density 2 gives 60 px.
	 */
	public EMSimpleListView(Context context, int headerHeightIn) {
		super(context);

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		headerHeight = (int) (headerHeightIn * dm.density);
		mContext = context;

	}

	public EMSimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Log.v(TAG, "HBListView2");
		configViewByAttr(context, attrs);
	}

	public void initView() {
		Log.v(TAG, "HBListView0");
	}

	/**
	 * Needs mHeadView, so it works only after setHCAdapter; the top margin is kept at minus the
	 * header height.
	 */
	public void setHeaderHeight(int height) {
		headerHeight = height;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		((MarginLayoutParams) getLayoutParams()).topMargin = -headerHeight;
		mHeadView.setLayoutParams(params);
	}

	/**
	 * Must be called before setHCAdapter, because initView uses this view and adds it as the list
	 * footer.
	 */
	public void setFootView(View view) {
		this.mFooterView = view;
	}

	/**
	 * The header and footer must be added before setAdapter, so initView runs first.
	 */
	public void setHCAdapter(ListAdapter adapter) {
		mDataAdapter = adapter;
		initView(mContext);
		setAdapter(mDataAdapter);
	}

	public void resetData() {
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

		// -1 means no height came from the constructor or the attribute, so 44dp is used.
		if (headerHeight == -1)
			headerHeight = (int) (HEAD_HEIGHT * mDensity);
		configView();
		initData();

		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setHapticFeedbackEnabled(false);
		setSelector(R.drawable.bg_transparency);
		setOnItemClickListener(this);

		Drawable divView = getResources().getDrawable(R.drawable.bg_separator);
		setDivider(divView);

		// A plain spacer header: it is invisible, so only its height matters, and the top margin
		// below hides it above the list.
		mHeadView = new View(context);
		mHeadView.setOnClickListener(null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		mHeadView.setLayoutParams(params);
		mHeadView.setVisibility(View.INVISIBLE);
		mHeadView.setBackgroundResource(R.color.white);
		addHeaderView(mHeadView);

		mFooterView.setOnClickListener(null);
		if (!needFooter) {
			mFooterView.setVisibility(View.GONE);
		}
		addFooterView(mFooterView);

		LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// These LinearLayout params replace any from the layout; only the top margin is set, so
		// there is no bottom offset in this list.
		selfParams.topMargin = -headerHeight;
		setLayoutParams(selfParams);

	}

	private void initData() {
	}

	/**
	 * Uses the same easing as the loading list: the offset is accel·t²/2 over the remaining time
	 * t, which is scrollY at the start and 0 at the end. For scrollY 80 and time 500, the list is
	 * at 20 with 250 ms left. An offset of 0 starts no timer.
	 */
	private void scrollToOrgin(int scrollY, int time, int Interval) {
		if (scrollY != 0) {
			new CountDownTimer(time, Interval) {

				float maxV = -2 * scrollY * 1F / time;
				float accel = 2 * scrollY * 1F / (time * time);

				@Override
				public void onTick(long millisUntilFinished) {
					int tmpY = (int) (millisUntilFinished * millisUntilFinished * accel / 2F);
					Log.v(TAG, "scrollToOrgin:maxV:" + maxV + ";a:" + accel + ";time:"
							+ (time - millisUntilFinished) + ";scrollY:" + scrollY + ";To Y:" + tmpY);
					scrollTo(0, tmpY);
				}

				@Override
				public void onFinish() {
					scrollTo(0, 0);
				}
			}.start();
		}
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

			if (!mIsScroll && Math.abs(ev.getY() - mLastDownY) > MOVE_MIN_FLAG * mDensity) {
				mIsScroll = true;
			}

			int offsetY = getOffsetY(ev);

			if (getFirstVisiblePosition() == 0) { // 第一个可见项是列表的第一项
				Log.v(TAG, "mHeadView'top:" + mHeadView.getTop() + "and top:srollY:" + getScrollY());
				// Enters top over-scroll when the header is flush with the top and the finger
				// moves down, and stays in it while the list is already scrolled above origin.
				if ((mHeadView.getTop() == 0 && offsetY > 0) || getScrollY() < 0) { // 如果HeaderView完全可见

					mScrollStatus = STATUS_SCROLL_TO_TOP;
					overScroll(offsetY);
					return true; // 拦截事件传递
				}
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Mirrors the top case at the end of the list, using the bottom of the supplied
				// footer.
				if ((mFooterView.getBottom() <= getHeight() && offsetY < 0) || getScrollY() > 0) {
					mScrollStatus = STATUS_SCROLL_TO_BOTTOM;
					overScroll(offsetY);
					return true; // 拦截事件传递
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Reset here as well as on down, so the next gesture starts with an offset of 0.
			mLastY = -1;
			if (mScrollStatus != STATUS_SCROLL_NORMAL) {
				int scrollY = getScrollY();
				// Runs 500 ms in 20 ms ticks; the list returns to 0 whichever end was pulled.
				scrollToOrgin(scrollY, 500, 20);
				mScrollStatus = STATUS_SCROLL_NORMAL;
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Returns the Y change since the last move, scaled by 0.7, so 20 px becomes 14.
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
		// Stops at origin when moving back: scrollY -40 with offsetY -60 scrolls by 40 to 0, not
		// on to 20.
		scrollBy(0, -(scrollY * offsetY > 0 && Math.abs(offsetY) > Math.abs(scrollY) ? scrollY : offsetY));
		scrollY = getScrollY();

		if (!mIsLoading) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v(TAG, "onItemClick;Position:before" + position);
		if (!mIsScroll) {

			Log.v(TAG, "onItemClick;Position:" + position);

			onItemClicked(position);
		}
	}

	protected void onItemClicked(int position) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.v(TAG, "OnScrollStatuschanged;scrollState:" + scrollState);
		// Any return to idle calls onFlingEnd, whether or not a fling happened.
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
	 * Subclass hook that initView calls after headerHeight has its default and before the header
	 * and footer are built.
	 */
	protected void configView() {

	}

}
