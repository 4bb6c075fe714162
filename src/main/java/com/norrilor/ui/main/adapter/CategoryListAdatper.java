/*
 * Fetches all categories in one request and shows each as a CategoryItemView; the paging range
 * given to loadData is not used.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.CategoryItemView;

public class CategoryListAdatper extends EMListAdatper
{

	private EMCategory mCategory;

	public CategoryListAdatper(Context context)
	{
		super(context);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getCatergoryInfo(this);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		EMCategory category = (EMCategory) getItem(position);
		((CategoryItemView) cellView).initView(category);
	}

	@Override
	public View getCellView(int position)
	{
		return new CategoryItemView(mContext);
	}
}
