/*
 * Callback pair for StringInfoRequest: it receives the reply string, decrypted if required, or an
 * error code and message.
 */
package com.norrilor.lib.logic.webservices;

public interface OnStringDataLoadListener {
	public void onStringDataLoaded(String data);

	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg);
}
