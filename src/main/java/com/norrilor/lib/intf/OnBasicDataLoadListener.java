/*
 * Callback pair for a load yielding one T, or an error code and message.
 */
package com.norrilor.lib.intf;

public interface OnBasicDataLoadListener<T> {
	public void onBaseDataLoaded(T data);

	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg);
}
