/*
 * Receives a loaded bitmap with the tag its request was made with.
 */
package com.norrilor.lib.intf;

import android.graphics.Bitmap;

public interface OnImageLoadListener {
	public void onImageLoaded(String tag, Bitmap bmp);
}
