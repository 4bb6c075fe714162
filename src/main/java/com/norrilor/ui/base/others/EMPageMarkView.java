/*
 * A horizontal, centred row of page-indicator images, one per page, each tagged with its index.
 * setSelectedPageIndex finds the old and new marks by tag, deselects the first and selects the
 * second. Indexes outside 0 to pageNum-1 are ignored.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;

public class EMPageMarkView  extends LinearLayout{

	
	private   static final int  MARGIN=15;
	private   static final int   PADDING_VER= 5;
	private  int               mPageNum;
	private int                mSelectedPageIndex;
	
	public EMPageMarkView(Context context,int  pageNum) {
		super(context);
		this.mPageNum=pageNum;
		this.initView(context);
	}


	/**
	 * 设置当前页下标。
	 * @param index
	 */
	public void setSelectedPageIndex(int   index) {
		// With pageNum 0 no index passes this check, so findViewWithTag is never called on an
		// empty row.
		if(index<mPageNum&&index>=0){
			//设置为不选种状态
			this.findViewWithTag(mSelectedPageIndex).setSelected(false);
			mSelectedPageIndex=index;
			// 设置为选种状态
			this.findViewWithTag(mSelectedPageIndex).setSelected(true);
		}
	}
	
	private  void   initView(Context  context) {
		// Padding is given in dp and scaled by density; for example, 5 dp at density 2 gives 10
		// px.
		this.setPadding(0,(int)(EMApplication.getInstance().getDensity()*PADDING_VER), 0, (int)(EMApplication.getInstance().getDensity()*PADDING_VER));
		LayoutParams  params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin=(int)(context.getApplicationContext().getResources().getDisplayMetrics().density*MARGIN);
		params.setMargins(0, margin, 0, margin);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		initMarks(context);
	}


/**
 * 初始化分页。
 * @param context
 */
private   void  initMarks(Context  context) {
	ImageView   markView;
	for(int i=0;i<mPageNum;++i){
		markView=new ImageView(context);
		markView.setImageResource(R.drawable.img_page_mark);
		// The autoboxed Integer tag matches the int later passed to findViewWithTag, because tags
		// are compared with equals.
		markView.setTag(i);
		this.addView(markView);
	}
	// mSelectedPageIndex is still 0 here, so the first mark starts selected.
	this.setSelectedPageIndex(mSelectedPageIndex);
}

	
}
