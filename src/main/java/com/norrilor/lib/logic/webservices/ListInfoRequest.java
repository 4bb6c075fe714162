/*
 * Runs one HTTP action and turns a JSON array in the reply into an ArrayList of T. Setup follows
 * BasicInfoRequest: parameters, response key and class, decode flag, and a proxied
 * OnListDataLoadListener. The base class supplies the reply through getData, and errors go to
 * onListDataLoadErrorHappened.
 */
package com.norrilor.lib.logic.webservices;

import android.util.Log;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.base.webservices.EMDefaultRunnable;
import com.norrilor.lib.base.webservices.EMHttpRequestClient;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListInfoRequest<T> extends EMDefaultRunnable {
	private static final String TAG = null;
	private EMHttpRequestClient mReq;
	private String mResponseDataKey;
	private Class<?> mResponseDataClass;
	private OnListDataLoadListener<T> mListener;
	private boolean mNeedDecode;

	public ListInfoRequest(String action) {
		mReq = new EMHttpRequestClient(action);
	}

	public void setNeedDecode(boolean needDecode) {
		this.mNeedDecode = needDecode;
	}

	public void addParam(String key, String value) {
		mReq.addParam(key, value);
	}

	public void setResponseDataFormat(String key, Class<T> reponseCls) {
		this.mResponseDataKey = key;
		this.mResponseDataClass = reponseCls;
	}

	public void setOnListDataLoadListener(OnListDataLoadListener<T> listener) {
		mListener = (OnListDataLoadListener<T>) DataLoadCallBackProxy
				.newInstance(listener);
	}

	@Override
	protected EMHttpRequestClient getEMHttpRequest() {
		return mReq;
	}

	@Override
	protected void onDataLoadErrorHappened(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onListDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	/**
	 * When decoding is on, the key holds an encrypted string that decrypts to a JSON array;
	 * otherwise the key holds the array itself. Each element is mapped by Gson into the response
	 * class, so a two-element array gives a two-item list. An empty array is delivered as an empty
	 * list, not as an error. A single bad element turns the whole reply into ERROR_CODE_NETWORK.
	 */
	@Override
	protected void getData(JSONObject result) {
		ArrayList<T> data = new ArrayList<T>();
		try {
			JSONArray results;
			if (mNeedDecode) {
				String resultStr = result.getString(mResponseDataKey);
				String decodedStr = new String(DESCoder.decrypt(resultStr));
				Log.v(TAG, "The reponse data after decode:" + decodedStr);
				results = new JSONArray(decodedStr);
			} else {
				results = result.getJSONArray(mResponseDataKey);
			}
			int length = results.length();
			Gson gs = new Gson();
			for (int i = 0; i < length; i++) {
				data.add((T) gs.fromJson(results.getJSONObject(i).toString(),
						mResponseDataClass));
			}
			if (mListener != null) {
				mListener.onListDataLoaded(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onDataLoadErrorHappened(ERROR_CODE_NETWORK, "Bad reply: " + e.getMessage());
		}
	}
}
