// Stand-in for the Alipay payment SDK's pay status listener; the real SDK is not part of this
// build. Only the members that the app calls.
package com.alipay.android;

public interface OnPayStatusChangeListener {
	void onErrorHappened(String errorMsg);

	void OnPayResultSuccess();

	void OnPayResultFailed(String tradeStatus, String failedMsg);
}
