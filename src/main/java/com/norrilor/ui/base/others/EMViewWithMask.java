/*
 * A FrameLayout that wraps a content view in a LinearLayout and layers a loading mask, inflated
 * from a layout, above it. As a data-load listener, it hides the mask when data arrives. On a
 * no-data error it shows the mask with the progress bar hidden and the no-data text. Other error
 * codes leave the mask as it is.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;

import java.util.ArrayList;

public  class  EMViewWithMask extends FrameLayout   implements OnTextDataLoadListener{

	
	private    Context   mContext;
	private View   mMaskView;
	private  View  mView;

	
	public    EMViewWithMask(Context   context){
		super(context);
		this.initView(context);
	}
	
	public EMViewWithMask(Context  context,AttributeSet   attrs){
		super(context, attrs);
		this.initView(context);
	}


	private void initView(Context  context) {
		mContext=context;
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.mMaskView=View.inflate(context, R.layout.view_loading_mask, null);
	}
	
	
	public void setView(View view) {
		this.mView=view;
		// Only a view with no parent is added; otherwise the view is stored but neither it nor the
		// mask is attached.
		if(mView.getParent()==null)	{
			this.addRootView(mView);
			// The mask is added after the content, so it is drawn on top of it.
			this.addView(mMaskView);
		}

	}
	
	
	private  void  addRootView(View  view) {
		LinearLayout   viewCon=new  LinearLayout(mContext);
		viewCon.addView(mView);
		addView(viewCon,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	
	/**
	 * 显示加载的Mask。
	 */
	public  void  showMaskView() {
		// These ids are looked up among this view's children, so they are found only after setView
		// has attached the mask.
		ProgressBar   pb=(ProgressBar) this.findViewById(R.id.pb_loading);
		pb.setVisibility(View.VISIBLE);
		((TextView)this.findViewById(R.id.tv_load)).setText(R.string.requesting);
		this.mMaskView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏加载的Mask。
	 */
	public   void  hideMaskView() {
		// INVISIBLE hides the mask but keeps its layout space.
		this.mMaskView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onTextDataLoaded(ArrayList<?> data) {
		this.hideMaskView();
	}

	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {
		if(errorCode==RequestManager.ERROR_CODE_NO_DATA){
			this.showMaskView();
			ProgressBar  pb= (ProgressBar) this.findViewById(R.id.pb_loading);
			pb.setVisibility(View.INVISIBLE);
			TextView  tv=(TextView) this.findViewById(R.id.tv_load);
			tv.setText(R.string.no_data);
		}
	}

}
