/*
 * Shows a popular-items list with three tabs, using the tv_hot, tv_new and tv_like views. onStart
 * wires the tabs, marks tv_hot as selected and builds the list inside a mask view. Each tab click
 * swaps the selection, passes the tab's type string to the adapter, shows the mask and asks the
 * adapter to reload. mSelectItem is the state shared between setup and the click listener.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.PopularListAdatper;
import com.norrilor.ui.main.framework.EMScreen;

public class PopularScreen extends EMScreen implements View.OnClickListener{

	public PopularScreen(Context context, String tag) {
		super(context, tag);
		
		setContentView(R.layout.view_popular);
	}

	/**
	 * Request types handed to PopularListAdatper.setRequestType; each tab id maps to exactly one
	 * of them in mTypeOnClickListener.
	 */
	protected static final String TYPE_HOT = "hot";
	protected static final String TYPE_NEW = "discovery";
	protected static final String TYPE_LIKE = "like_up";
	
	/**
	 * Currently selected tab view; starts as tv_hot in initView, and the click listener compares
	 * against it to ignore repeat clicks.
	 */
	private TextView mSelectItem;
	/**
	 * Set only by the tab listener, so it stays null until the first tab switch, and this class
	 * never sets the adapter's initial type.
	 */
	private String mType;
	
	private PopularListAdatper mAdapter;
	
	private EMViewWithMask mMaskView;
	
	public void onStart()
	{
		// initView must run before the mask or listener are used, since mSelectItem, mAdapter and
		// mMaskView are all created there.
		initView();
		super.onStart();
	}
	
	private void initView()
	{
		TextView tvHot = (TextView) findViewById(R.id.tv_hot);
		tvHot.setOnClickListener(mTypeOnClickListener);
		
		TextView tvNew = (TextView) findViewById(R.id.tv_new);
		tvNew.setOnClickListener(mTypeOnClickListener);
		
		TextView tvLike = (TextView) findViewById(R.id.tv_like);
		tvLike.setOnClickListener(mTypeOnClickListener);
		
		mSelectItem = (TextView) findViewById(R.id.tv_hot);
		
		mSelectItem.setSelected(true);
		
		initListView();
	}
	
	private void initListView()
	{
		mAdapter = new PopularListAdatper(context);
		
		mMaskView = new EMViewWithMask(context);
		
		EMListView listView = new EMListView(context);
		listView.needHeader = true;
		listView.needFooter = true;
		listView.setEMAdapter(mAdapter);
		listView.setSelector(R.drawable.bg_transparency);
		// The mask is the list's data-load listener, so list load events reach the mask that
		// showMaskView displays on each tab switch.
		listView.setOnDataLoadListener(mMaskView);
		listView.setDivider(null);
		
		mMaskView.setView(listView);
		
		LinearLayout con = (LinearLayout) this.findViewById(R.id.ll_body_con);
		con.addView(mMaskView);
	}
	
	private View.OnClickListener mTypeOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicking the already selected tab does nothing, so it triggers no reload.
			if(!mSelectItem.equals(v)) {
				switch(v.getId()) {
				case R.id.tv_hot:
					mType = TYPE_HOT;
					break;
				case R.id.tv_new:
					mType = TYPE_NEW;
					break;
				case R.id.tv_like:
					mType = TYPE_LIKE;
					// Without login this returns before the selection moves, so the old tab stays.
					if(!EMApplication.getInstance().checkUserLogin()) {
						return;
					}
					break;
				}
				// The type is set on the adapter before showMaskView and updateData, so the reload
				// uses the newly chosen tab.
				mSelectItem.setSelected(false);
				mSelectItem = (TextView) v;
				mSelectItem.setSelected(true);
				mAdapter.setRequestType(mType);
				mMaskView.showMaskView();
				mAdapter.updateData();
			}
		}
	};
	
	/**
	 * Left empty; the tabs use mTypeOnClickListener instead.
	 */
	public void onClick(View v) {
		
	}
}
