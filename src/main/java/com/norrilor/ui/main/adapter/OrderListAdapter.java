/*
 * Pages through the user's orders, passing the requested start and count to RequestManager, and
 * shows each order as an OrderCellView.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.OrderCellView;

public class OrderListAdapter extends EMListAdatper
{

	public OrderListAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getOrderList(this, startLoadCellIndex, willLoadCellNum);
	}

	/**
	 * Images are drawn from the adapter's shared cache, handed over at each bind.
	 */
	@Override
	protected void bindData(View cellView, int position)
	{
		((OrderCellView) cellView).bindData(((EMOrder) getItem(position)),
			position, mImageCaches);
	}

	@Override
	public View getCellView(int position)
	{
		OrderCellView view = new OrderCellView(mContext);
		// Each cell keeps a reference back to this adapter so it can reach it later.
		view.setOrderListAdapter(this);
		return view;
	}

}
