/*
 * Runs one HTTP action through EMHttpRequestClient and turns a single reply value into an object
 * of type T. The caller adds parameters and sets the response key, class, decode flag and listener
 * before the task runs. When the base class hands over the reply JSONObject, getData reads the
 * value under the key, decrypts it if needed, maps it with Gson and passes it to the proxied
 * listener. Error codes from the base class and from parsing both go to
 * onBaseDataLoadErrorHappened.
 */
package com.norrilor.lib.logic.webservices;

import android.util.Log;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.base.webservices.EMDefaultRunnable;
import com.norrilor.lib.base.webservices.EMHttpRequestClient;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoRequest<T> extends EMDefaultRunnable<T> {
	private static final String TAG = "BasicInfoRequest";
	private EMHttpRequestClient mReq;
	private String mResponseDataKey;
	private Class<?> mResponseDataClass;
	private OnBasicDataLoadListener<T> mListener;
	private boolean mNeedDecode;

	public BasicInfoRequest(String action) {
		mReq = new EMHttpRequestClient(action);
	}

	public void addParam(String key, String value) {
		mReq.addParam(key, value);
	}

	public void setNeedDecode(boolean needDecode) {
		this.mNeedDecode = needDecode;
	}

	/**
	 * Both values must be set before the request runs, because getData reads them to pull out the
	 * reply value and map it.
	 */
	public void setResponseDataFormat(String key, Class<T> reponseCls) {
		this.mResponseDataKey = key;
		this.mResponseDataClass = reponseCls;
	}

	public void setOnBasicDataLoadListener(OnBasicDataLoadListener<T> listener) {
		mListener = (OnBasicDataLoadListener<T>) DataLoadCallBackProxy
				.newInstance(listener);
	}

	@Override
	protected EMHttpRequestClient getEMHttpRequest() {

		return mReq;
	}

	@Override
	protected void onDataLoadErrorHappened(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onBaseDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	/**
	 * A missing key or a malformed reply raises JSONException, which is reported as
	 * ERROR_CODE_NETWORK with a "Bad reply" message. When decoding is on, the value is
	 * DES-decrypted before Gson maps it.
	 */
	@Override
	protected void getData(JSONObject result) {
		try {
			String dataStr = result.getString(mResponseDataKey);
			if (mNeedDecode) {
				dataStr = new String(DESCoder.decrypt(dataStr));
				Log.v(TAG, "The reponse data after decode:" + dataStr);
			}
			Gson gs = new Gson();
			T data = (T) gs.fromJson(dataStr, mResponseDataClass);
			if (mListener != null) {
				mListener.onBaseDataLoaded(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onDataLoadErrorHappened(ERROR_CODE_NETWORK, "Bad reply: " + e.getMessage());
		}
	}
}
