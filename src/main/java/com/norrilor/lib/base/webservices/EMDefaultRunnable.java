package com.norrilor.lib.base.webservices;

import com.norrilor.lib.base.async.EMRunnable;

import org.json.JSONObject;

/**
 * Runs one server call. The reply is a JSON object whose "code" is 0 on success; then the whole
 * reply goes to getData. Any other code, -1 meaning no data, goes with the reply's "msg" to
 * onDataLoadErrorHappened, and so does every failure of the call itself.
 */
public abstract class EMDefaultRunnable<T> extends EMRunnable {
	public static final int CODE_OK = 0;
	public static final int ERROR_CODE_NETWORK = -2;

	protected EMDefaultRunnable() {
		super(TYPE_DEFAULT);
	}

	protected abstract EMHttpRequestClient getEMHttpRequest();

	protected abstract void getData(JSONObject result);

	protected abstract void onDataLoadErrorHappened(int errorCode, String errorMsg);

	@Override
	public void run() {
		JSONObject result;
		try {
			result = new JSONObject(getEMHttpRequest().execute());
		} catch (Exception e) {
			e.printStackTrace();
			onDataLoadErrorHappened(ERROR_CODE_NETWORK, "Network error: " + e.getMessage());
			return;
		}
		int code = result.optInt("code", ERROR_CODE_NETWORK);
		if (code != CODE_OK) {
			onDataLoadErrorHappened(code, result.optString("msg"));
			return;
		}
		try {
			getData(result);
		} catch (Exception e) {
			e.printStackTrace();
			onDataLoadErrorHappened(ERROR_CODE_NETWORK, "Bad reply: " + e.getMessage());
		}
	}
}
