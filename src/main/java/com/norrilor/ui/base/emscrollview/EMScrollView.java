/*
 * A ScrollView whose single child is a vertical container holding a zero-height header view, a
 * body layout and a footer view. Content goes into the body through addContextView and
 * setContextView, or from a layout named by the XML layout attribute. While the finger drags past
 * the top, the header's height grows by a fraction of the drag. While it drags past the bottom,
 * the header's top margin shrinks instead. On release or cancel the header is reset and the view
 * snaps back to the top or bottom edge.
 */
package com.norrilor.ui.base.emscrollview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrilor.R;

public class EMScrollView extends ScrollView {
	
	/**
	 * Fraction of finger movement applied to the header while over-scrolling; for example, a 20 px
	 * drag changes the header by 14 px.
	 */
	private static final float OVER_SCROLL_FACT = 0.7f;
	
	private static final int STATUS_SCROLL_NORMAL = 0;
	
	private static final int STATUS_SCROLL_TO_TOP = 1;
	
	private static final int STATUS_SCROLL_TO_BOTTOM = 2;
	
	private static final int OVERVIEW_HEIGHT = 0;
	
	private static final java.lang.String TAG = "HBScrollView";
	
	private LinearLayout mConLayout;
	private  LinearLayout   mBodyLayout;
	
	private View		mHeaderView;
	private View		mFooterView;
	
	private  View   mMaskView;
	private  Context mContext;
	
	private  int     mLayoutId;
	/**
	 * -1 means there is no reference Y, so the next ACTION_MOVE only records its position and does
	 * not over-scroll.
	 */
	private   int     mLastY=-1;
	
	private  boolean mIsOverHead;
	private boolean mIsOverFoot;

	/**
	 * Moves of 5 px or less are ignored and mLastY is not advanced, so small moves build up until
	 * one exceeds this threshold.
	 */
	private static final int DRAG_FLAG = 5;

	private int mAssumeStatus;

	public EMScrollView(Context   context){
		super(context);
		this.initView(context);
		
	}
	
	/**
	 * 在xml里面使用。
	 * @param context
	 * @param attrs
	 */
	public EMScrollView(Context  context,AttributeSet   attrs){
		super(context, attrs);
		this.initView(context);
		this.configView(context, attrs);
	}
	
	public void addContextView(View   view) {
		this.mBodyLayout.addView(view);
	}
	
	public void setContextView(View   contentView) {
		this.mBodyLayout.removeAllViews();
		this.mBodyLayout.addView(contentView);	
	}
	
	
	public void addContextView(int    layoutId) {
		View.inflate(mContext, layoutId, this.mBodyLayout);
	}
	
	private void configView(Context  context) {
	}
	
	
	private  void  configView(Context   context ,AttributeSet  attrs) {
		TypedArray  array=context.obtainStyledAttributes(attrs, R.styleable.scroll_view);
		int    count=array.getIndexCount();
		for(int  i=0;i<count;++i) {
			int    attr=array.getIndex(i);
			switch (attr) {
			case R.styleable.scroll_view_layout:
				this.mLayoutId=array.getResourceId(attr, 0);
				break;

			}
		}
		array.recycle();
		
		// A zero resource id means the XML attribute was absent, so nothing is inflated.
		if (mLayoutId != 0)
			View.inflate(context, mLayoutId, this.mBodyLayout);

		
	}
	
	
	private void initView(Context  context) {
		this.mContext = context;
		FrameLayout.LayoutParams   params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.mConLayout=new LinearLayout(context);
		mConLayout.setLayoutParams(params);
		mConLayout.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes one direct child, so the header, body and footer all live inside
		// mConLayout.
		this.addView(mConLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.mBodyLayout=new LinearLayout(context);
		mBodyLayout.setLayoutParams(params);
		mBodyLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams   paramsOverView=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, OVERVIEW_HEIGHT);
		this.mHeaderView=new View(context);
		mHeaderView.setLayoutParams(paramsOverView);
		this.mFooterView=new View(context);
		mFooterView.setLayoutParams(paramsOverView);
		mConLayout.addView(mHeaderView);
		mConLayout.addView(mBodyLayout);
		mConLayout.addView(mFooterView);
	}
	


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		boolean hanlde=true;
		int  offset = 0;
		Log.v(TAG, "ACtion:"+ev.getAction());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mLastY=(int) ev.getY();
			// When the content is shorter than the view, the down event is consumed without
			// reaching super, so ScrollView does not start tracking a scroll from it.
			if(this.mConLayout.getHeight()<this.getHeight())	{
				return  hanlde;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastY=-1;
			LinearLayout.LayoutParams   params=(LinearLayout.LayoutParams) this.mHeaderView.getLayoutParams();
			// The total over-scroll distance is the header height plus its top margin, for example
			// 30 + 0 = 30, which is then scrolled back by -30 after the header is reset.
			int    offsetY=OVERVIEW_HEIGHT+params.height+params.topMargin;
			params.height=0;
			params.setMargins(0, 0, 0, 0);
			this.mHeaderView.setLayoutParams(params);
			this.scrollBy(0,-offsetY);
			// After the header is reset, the flags set during the last move snap the view to the
			// top edge or to the last scrollable position.
			if(this.mIsOverHead){
				this.scrollTo(0, 0);
				this.mIsOverHead=false;
			}
			if(mIsOverFoot)	{
				this.scrollTo(0,mConLayout.getHeight()-this.getHeight());
				this.mIsOverFoot=false;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			this.mIsOverFoot=false;
			this.mIsOverHead=false;
			// A move that arrives without a prior down, or after an up reset mLastY, only sets the
			// reference point.
			if (mLastY == -1) {
				mLastY = (int) ev.getY();
				break;
			}
			int y = (int) ev.getY();
			offset = y - mLastY;
			Log.v(TAG, "ScrollY:" + this.getScrollY() + "y:" + ev.getY()+ ";mLastY:" + this.mLastY);
			// Dragging down while already at scroll 0 or above is treated as pulling past the top.
			if (this.getScrollY() <= 0 && offset > 0) {
				Log.v(TAG, "onTop...");
				if ( Math.abs(offset) > DRAG_FLAG) {
					this.mIsOverHead = true;
					ViewGroup.LayoutParams paramstmp = this.mHeaderView.getLayoutParams();
					paramstmp.height += (offset * OVER_SCROLL_FACT);
					this.mHeaderView.setLayoutParams(paramstmp);
					this.mLastY = y;
				}
			} else if (this.getScrollY() >= this.mConLayout.getHeight()- this.getHeight() && offset < 0) {
				Log.v(TAG, "onBottom...");
				if (Math.abs(offset) > DRAG_FLAG) {
					Log.v(TAG, "onBottom...in");
					this.mIsOverFoot = true;
					LinearLayout.LayoutParams   paramstmp = (LinearLayout.LayoutParams) this.mHeaderView.getLayoutParams();
					// The offset is negative here, so the top margin decreases; an offset of -10
					// lowers it by 7 px after truncation.
					paramstmp.setMargins(0, (int)(paramstmp.topMargin + offset * OVER_SCROLL_FACT), 0, 0);
					this.mHeaderView.setLayoutParams(paramstmp);
					this.mLastY = y;
				 }
			} else {
				this.mLastY = y;
			}
		   } 
			break;
		default:
			break;
		}
		
		// Every event except the early-returned down still reaches ScrollView, so normal scrolling
		// continues alongside the header changes.
		hanlde=super.onTouchEvent(ev);
		
		
		return hanlde;
	}


	public void setContextView(int layoutId) {
		this.mBodyLayout.removeAllViews();
		View.inflate(this.mContext, layoutId, this.mBodyLayout);
	}

}
