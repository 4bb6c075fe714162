/*
 * A filter panel with two tabs, type and brand; each tab shows an EMListView wrapped in an
 * EMViewWithMask inside ll_body_con. The type list is built in the constructor and the brand list
 * only on the first brand tab click, and both are kept and swapped in afterwards. Item clicks are
 * routed by the list's view id to selectType or selectBrand, which read the clicked EMCategory or
 * EMBrand from the adapter. They then report its id to an optional OnFilterSelectedListener.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMBrand;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.BrandFilterAdatper;
import com.norrilor.ui.main.adapter.TypeFilterAdatper;

public class FilterView extends LinearLayout implements View.OnClickListener, EMListView.onEmItemClickListener{
	
	/**
	 * View ids given to the two lists so that onItemClick can tell which list a click came from.
	 */
	private static final int ID_TYPE_VIEW = 1;
	private static final int ID_BRAND_VIEW = 2;
	public static final int DEFAULT_WIDTH = 240;
	public static final int DEFAULT_HEIGHT = 320;
	private static final float DIVIDER_HEIGHT = 2.0f;
	private View mLastView;
	private String mCid;
	private EMViewWithMask mTypeView;
	private EMViewWithMask mBrandView;
	private OnFilterSelectedListener mFilterListener;
	
	public FilterView(Context context, String cid) {
		super(context);
		View.inflate(context, R.layout.view_filter, this);
		// Assigned before initView because the type adapter reads mCid when it is created.
		this.mCid = cid;
		initView(context);
	}
	
	/**
	 * Only updates the field: the type adapter has already copied the old value, and a brand
	 * adapter gets it only if it has not yet been built.
	 */
	public void setCid(String cid) {
		this.mCid = cid;
	}

	private void initView(Context context) {
		initEventListener();
		
		TypeFilterAdatper adapter = new TypeFilterAdatper(context);
		adapter.setCid(mCid);
		mTypeView = new EMViewWithMask(context);
		EMListView typeListView = new EMListView(context);
		typeListView.setId(ID_TYPE_VIEW);
		typeListView.needHeader = true;
		typeListView.needFooter = false;
		typeListView.setEMAdapter(adapter);
		typeListView.setOnDataLoadListener(mTypeView);
		typeListView.setOnEMOnItemClickListener(this);
		Drawable divView = getResources().getDrawable(R.drawable.bg_line_dot);
		typeListView.setDivider(divView);
		// The 2-unit divider is scaled by density into whole pixels.
		typeListView.setDividerHeight((int) (DIVIDER_HEIGHT*EMApplication.getInstance().getDensity()));
		mTypeView.setView(typeListView);
		
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		con.addView(mTypeView);
	}

	private void initEventListener() {
		TextView typeTab = (TextView) findViewById(R.id.tv_type);
		// The type tab starts selected, and mLastView tracks it so the next tab click can clear
		// it.
		typeTab.setSelected(true);
		mLastView = typeTab;
		typeTab.setOnClickListener(this);
		TextView brandTab = (TextView) findViewById(R.id.tv_brand);
		brandTab.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Clears the previous tab before marking the clicked one, so one tab is marked at a time.
		mLastView.setSelected(false);
		v.setSelected(true);
		mLastView = v;
		switch (v.getId()) {
		case R.id.tv_type:
			changeToTypeFilter();
			break;
		case R.id.tv_brand:
			changeToBrandFilter();
			break;

		default:
			break;
		}		
	}

	private void changeToBrandFilter() {
		// Built only on first use and then reused, so its adapter keeps the cid current at that
		// moment.
		if (mBrandView == null){
			BrandFilterAdatper adapter = new BrandFilterAdatper(EMApplication.getInstance());
			adapter.setCid(mCid);
			mBrandView = new EMViewWithMask(EMApplication.getInstance());
			EMListView brandListView = new EMListView(EMApplication.getInstance());
			brandListView.setId(ID_BRAND_VIEW);
			brandListView.needHeader = true;
			brandListView.needFooter = false;
			brandListView.setEMAdapter(adapter);
			brandListView.setOnDataLoadListener(mBrandView);
			brandListView.setOnEMOnItemClickListener(this);
			Drawable divView = getResources().getDrawable(R.drawable.bg_line_dot);
			brandListView.setDivider(divView);
			brandListView.setDividerHeight((int) (DIVIDER_HEIGHT*EMApplication.getInstance().getDensity()));
			mBrandView.setView(brandListView);
		}
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		// Cleared first so that the container holds only the list of the active tab.
		con.removeAllViews();
		con.addView(mBrandView);
	}

	private void changeToTypeFilter() {
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		con.removeAllViews();
		con.addView(mTypeView);
	}

	public void onItemClick(View parentView, View view, int position) {
		// Routed by the id set on each list, ID_TYPE_VIEW or ID_BRAND_VIEW.
		switch (parentView.getId()) {
		case ID_TYPE_VIEW:
			selectType(parentView, position);
			break;
		case ID_BRAND_VIEW:
			selectBrand(parentView, position);
			break;

		default:
			break;
		}
	}

	private void selectBrand(View parentView, int position) {
		// The brand adapter's items are cast to EMBrand; position indexes the adapter directly.
		EMBrand brand = (EMBrand) ((EMListView)parentView).getEmAdapter().getItem(position);
		// With no listener set, the selection is read but not reported.
		if (mFilterListener != null){
			mFilterListener.onBrandSelected(brand.id);
		}
	}

	private void selectType(View view, int position) {
		// The type adapter's items are cast to EMCategory, and only the id is passed on.
		EMCategory category = (EMCategory) ((EMListView)view).getEmAdapter().getItem(position);
		if (mFilterListener != null){
			mFilterListener.onTypeSelected(category.id);
		}
	}

	public void setOnFilterSelectListener(OnFilterSelectedListener lis) {
		mFilterListener = lis;
	}
	
	/**
	 * Receives the id of the chosen brand or category; one method is called per selection.
	 */
	public abstract interface OnFilterSelectedListener{
		public abstract void onBrandSelected(String id);
		public abstract void onTypeSelected(String id); 
	}
}
