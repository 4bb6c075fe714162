/*
 * Lists the brands for one category id as FilterCellView rows, fetched in a single request.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMBrand;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.FilterCellView;

public class BrandFilterAdatper extends EMListAdatper
{
	private String mCid;

	public BrandFilterAdatper(Context context)
	{
		super(context);
	}

	/**
	 * Call before loading; loadData sends whatever value is held here, null included.
	 */
	public void setCid(String cid)
	{
		this.mCid = cid;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		// The whole brand list comes back at once, whatever range is asked for.
		RequestManager.getBrandInfo(this, mCid);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		((FilterCellView) cellView).bindData((EMBrand) getItem(position));
	}

	@Override
	public View getCellView(int position)
	{
		return new FilterCellView(mContext);
	}

}
