/*
 * Lists coupons in one of two ways: after setProducts, only the coupons RequestManager reports as
 * usable for those products; otherwise the user's full coupon list.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMCoupon;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.CouponCellView;

import java.util.ArrayList;

public class CouponListAdapter extends EMListAdatper
{
	private ArrayList<EMProduct> mProducts;

	public CouponListAdapter(Context context)
	{
		super(context);
	}

	/**
	 * Read on every load, so set it before the list first loads; setting null switches back to the
	 * full list.
	 */
	public void setProducts(ArrayList<EMProduct> products)
	{
		mProducts = products;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		if (mProducts != null)
			RequestManager.getAvailableCouponList(this, mProducts);
		else
			RequestManager.getCouponList(this);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		CouponCellView view = (CouponCellView) cellView;
		view.bindData((EMCoupon) getItem(position));
	}

	@Override
	public View getCellView(int position)
	{
		return new CouponCellView(mContext);
	}

}
