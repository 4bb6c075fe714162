/*
 * Background task that reads one page of cart products from CacheDataBase and reports it through a
 * listener wrapped by DataLoadCallBackProxy.
 */
package com.norrilor.lib.logic.others;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;

import java.util.ArrayList;

class GetCartRunable extends EMRunnable {
	private OnListDataLoadListener<EMProduct> mListener;
	private int mStartIndex;
	private int mCount;

	protected GetCartRunable(OnListDataLoadListener<EMProduct> lis) {
		super(TYPE_DEFAULT);
		mListener = (OnListDataLoadListener<EMProduct>) DataLoadCallBackProxy
				.newInstance(lis);
	}

	/**
	 * Turns a 1-based page into a row offset: page 3 with count 10 gives offset 20, and page 1
	 * gives 0.
	 */
	public void setLoadIndex(int startIndex, int count) {
		mStartIndex = (startIndex - 1) * count;
		mCount = count;
	}

	/**
	 * An empty page is reported as ERROR_CODE_NO_DATA instead of as an empty list.
	 */
	@Override
	public void run() {
		ArrayList<EMProduct> products = CacheDataBase.getCartInfos(mStartIndex,
				mCount);
		if (products.size() > 0) {
			mListener.onListDataLoaded(products);
		} else {
			mListener.onListDataLoadErrorHappened(RequestManager.ERROR_CODE_NO_DATA, "");
		}
	}
}
