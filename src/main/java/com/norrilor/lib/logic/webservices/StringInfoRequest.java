/*
 * Runs one HTTP action and returns the string under a fixed reply key, decrypting it first if
 * asked. The key is fixed at construction; parameters, the decode flag and a proxied
 * OnStringDataLoadListener are set before the task runs. The base class supplies the reply through
 * getData, and errors go to onStringDataLoadErrorHappened.
 */
package com.norrilor.lib.logic.webservices;

import android.util.Log;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.base.webservices.EMDefaultRunnable;
import com.norrilor.lib.base.webservices.EMHttpRequestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class StringInfoRequest extends EMDefaultRunnable {
	private static final String TAG = "StringInfoRequest";
	private EMHttpRequestClient mReq;
	private String mResponseDataKey;
	private Class<?> mResponseDataClass;
	private OnStringDataLoadListener mListener;
	private boolean mNeedDecode;

	public StringInfoRequest(String action, String responseKey) {
		mReq = new EMHttpRequestClient(action);
		this.mResponseDataKey = responseKey;
	}

	public void addParam(String key, String value) {
		mReq.addParam(key, value);
	}

	public void setNeedDecode(boolean needDecode) {
		this.mNeedDecode = needDecode;
	}

	/**
	 * Wrapped by DataLoadCallBackProxy, like the listeners of the other request classes.
	 */
	public void setOnStringDataLoadListener(OnStringDataLoadListener listener) {
		mListener = (OnStringDataLoadListener) DataLoadCallBackProxy
				.newInstance(listener);
	}

	@Override
	protected EMHttpRequestClient getEMHttpRequest() {

		return mReq;
	}

	@Override
	protected void onDataLoadErrorHappened(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onStringDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	/**
	 * A reply without the key is reported as ERROR_CODE_NETWORK, with a message naming the key. A
	 * JSONException is only printed, and the listener is not called.
	 */
	@Override
	protected void getData(JSONObject result) {
		try {
			if (result.has(mResponseDataKey)) {
				String results = result.getString(mResponseDataKey);
				if (mNeedDecode) {
					results = new String(DESCoder.decrypt(results));
					Log.v(TAG, "The reponse data after decode:" + results);
				}
				if (mListener != null) {
					mListener.onStringDataLoaded(results);
				}
			} else {
				onDataLoadErrorHappened(ERROR_CODE_NETWORK, "Bad reply: no " + mResponseDataKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
