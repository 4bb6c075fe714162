/*
 * Pairs an image URL with its bitmap; EMImageRequestRunnable stores these through CacheDataBase.
 */
package com.norrilor.lib.logic.classes;

import android.graphics.Bitmap;

public class ImageCache {
	public String url;
	public Bitmap img;

	public ImageCache(String url, Bitmap img) {
		this.url = url;
		this.img = img;
	}
}
