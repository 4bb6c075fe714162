/*
 * Like the list callback, but the list's element type is left open.
 */
package com.norrilor.lib.intf;

import java.util.ArrayList;

public interface OnTextDataLoadListener {
	public void onTextDataLoaded(ArrayList<?> data);

	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg);
}
