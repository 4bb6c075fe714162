/*
 * Callback pair for a load yielding an ArrayList of T, or an error.
 */
package com.norrilor.lib.intf;

import java.util.ArrayList;

public interface OnListDataLoadListener<T> {
	public void onListDataLoaded(ArrayList<T> data);

	public void onListDataLoadErrorHappened(int errorCode, String errorMsg);
}
