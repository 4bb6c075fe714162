/*
 * When local caching was asked for, run checks CacheDataBase first; on a miss, or with caching
 * off, it downloads and decodes the URL and writes a fresh download back to the cache. It then
 * passes the bitmap with the caller's tag to the listener. That listener comes from
 * setOnDataLoadListener, wrapped by DataLoadCallBackProxy, and has to be set before the task runs.
 * A failed load or a body that is not an image is only logged, and the listener hears nothing.
 */
package com.norrilor.lib.base.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.intf.OnImageLoadListener;
import com.norrilor.lib.logic.classes.ImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image by a plain GET, from the local image cache first when asked to cache it.
 */
public class EMImageRequestRunnable extends EMRunnable {
	private static final String TAG = "EMImageRequestRunnable";
	private static final int TIME_OUT = 10 * 1000;
	private String mUrl;
	private boolean mNeedCacheLocal;
	private String mTag;
	private OnImageLoadListener mListener;

	public EMImageRequestRunnable(String url, boolean needCacheLocal, String tag) {
		// TYPE_HEAVY routes this task to the heavy queue in IWebServicesUtil.stub.
		super(TYPE_HEAVY);
		mUrl = url;
		mNeedCacheLocal = needCacheLocal;
		mTag = tag;
	}

	public void setOnDataLoadListener(OnImageLoadListener lis) {
		mListener = (OnImageLoadListener) DataLoadCallBackProxy.newInstance(lis);
	}

	@Override
	public void run() {
		try {
			Bitmap bmp = null;
			if (mNeedCacheLocal) {
				bmp = CacheDataBase.getImageCache(mUrl);
			}
			if (bmp == null) {
				bmp = getImageFromUrl();
				if (bmp == null) {
					Log.w(TAG, "Not an image:" + mUrl);
					return;
				}
				if (mNeedCacheLocal) {
					CacheDataBase.insertImageCache(new ImageCache(mUrl, bmp));
				}
			}
			if (mListener != null) {
				mListener.onImageLoaded(mTag, bmp);
			}
		} catch (Exception e) {
			Log.e(TAG, "Image load failed:" + mUrl, e);
		}
	}

	private Bitmap getImageFromUrl() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			InputStream is = conn.getInputStream();
			// decodeStream returns null rather than throwing for bytes that are not an image,
			// which run logs and drops.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} finally {
			conn.disconnect();
		}
	}
}
