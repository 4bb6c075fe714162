/*
 * Adapter that lists the type categories under one category id, binding each EMCategory into a
 * FilterCellView.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.FilterCellView;

public class TypeFilterAdatper extends EMListAdatper {
	private String mCid; // 品种的id

	public TypeFilterAdatper(Context context) {
		super(context);
	}

	/**
	 * Read on every load, so it should be set before loading.
	 */
	public void setCid(String cid) {
		this.mCid = cid;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		// Start and count are ignored, so every load repeats the same request for all types of
		// mCid.
		RequestManager.getCatergoryTypeInfo(this, mCid);
	}

	@Override
	protected void bindData(View cellView, int position) {
		((FilterCellView) cellView).bindData((EMCategory) getItem(position));
	}

	@Override
	public View getCellView(int position) {
		return new FilterCellView(mContext);
	}

}
