/*
 * Base for list requests whose subclasses pull their list out of the reply in getResponseData.
 * getData passes that list to an OnTextDataLoadListener, which is stored as given, without
 * DataLoadCallBackProxy.
 */
package com.norrilor.lib.logic.webservices;

import com.norrilor.lib.base.webservices.EMDefaultRunnable;
import com.norrilor.lib.intf.OnTextDataLoadListener;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ListRequestRunnable extends EMDefaultRunnable {
	private ArrayList<?> mDatas;
	private OnTextDataLoadListener mDataLoadListener;
	private int mStartIndex;
	private int mCount;

	/**
	 * The values are stored as given, without the page-to-offset conversion done in
	 * GetCartRunable.
	 */
	public void setLoadIndex(int startIndex, int count) {
		mStartIndex = startIndex;
		mCount = count;
	}

	public void setOnDataLoadListener(OnTextDataLoadListener lis) {
		mDataLoadListener = lis;
	}

	@Override
	protected void onDataLoadErrorHappened(int errorCode, String errorMsg) {
		if (mDataLoadListener != null) {
			mDataLoadListener.onTextDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	protected abstract ArrayList<?> getResponseData(JSONObject result);

	@Override
	protected void getData(JSONObject result) {
		mDatas = getResponseData(result);
		if (mDataLoadListener != null) {
			mDataLoadListener.onTextDataLoaded(mDatas);
		}
	}
}
