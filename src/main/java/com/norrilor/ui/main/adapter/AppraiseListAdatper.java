/*
 * Pages through the appraisals of one product: setProductId fixes the product, and each load
 * passes the requested start index and count on to RequestManager.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.Appraise;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.AppraiseCellView;

public class AppraiseListAdatper extends EMListAdatper
{
	private EMCategory mCategory;

	private String mId;

	public AppraiseListAdatper(Context context)
	{
		super(context);
	}

	/**
	 * Set this before the first load, since loadData reads it on every request.
	 */
	public void setProductId(String id)
	{
		mId = id;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		// Paging is done by the server, so each call asks only for the window the list needs next.
		RequestManager.getAppraiseList(this, mId, startLoadCellIndex, willLoadCellNum);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		Appraise appraise = (Appraise) getItem(position);
		((AppraiseCellView) cellView).initData(appraise);
	}

	@Override
	public View getCellView(int position)
	{
		return new AppraiseCellView(mContext);
	}

}
