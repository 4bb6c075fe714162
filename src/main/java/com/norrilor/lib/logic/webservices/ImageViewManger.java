/*
 * Binds an ImageView to the image for a list position. It looks in ImageCaches first; on a miss it
 * clears the view and, if there is no cache or the cache needs updating, asks RequestManager to
 * fetch the URL, with the position as tag. onImageLoaded shows the result only if that position is
 * still the one bound to the view, and adds it to the cache either way.
 */
package com.norrilor.lib.logic.webservices;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.norrilor.R;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.intf.OnImageLoadListener;

public class ImageViewManger implements OnImageLoadListener {
	private static final String TAG = "ImageViewManger";
	private static final String TAG_PIC = "img_pic";
	private ImageView mImageView;
	private boolean mNeedCacheLocal;
	private ImageCaches mImageCache;
	/**
	 * Position of the most recent bind. A load that finishes for an older position is cached but
	 * not shown, so a reused view does not flash the wrong image.
	 */
	private String mPosition;
	public Bitmap mCache;

	public ImageViewManger(ImageView target, ImageCaches caches) {
		mImageView = target;
		this.mImageCache = caches;
	}

	public void setNeedCacheLocal(boolean needCacheLocal) {
		this.mNeedCacheLocal = needCacheLocal;
	}

	public void setImage(String position, Bitmap bmp) {

		if (mImageCache != null) {
			mImageCache.addImage(position, bmp);
		}

	}

	/**
	 * The int is turned into a string key, so position 5 and "5" share one cache slot.
	 */
	public void setImage(int position, Bitmap bmp) {

		if (mImageCache != null) {
			mImageCache.addImage(String.valueOf(position), bmp);
		}
	}

	public void binderData(int position, String url) {
		mPosition = String.valueOf(position);
		bind(mPosition, url);
	}

	public void binderData(String position, String url) {
		mPosition = position;
		bind(position, url);
	}

	private void bind(String position, String url) {
		if (mImageCache != null) {
			Bitmap bmp = mImageCache.getImage(position);
			if (bmp != null) {
				Log.v(TAG, "setIMageFromCahce:position" + position);
				mImageView.setImageBitmap(bmp);
				return;
			}
		}
		// A fetch starts only when there is no cache or the cache asks for updates; otherwise the
		// view is left without a bitmap. mNeedCacheLocal chooses between the caching and
		// non-caching fetch.
		if (mImageCache == null || mImageCache.needUpdate()) {
			if (mImageView.getBackground() == null) {
				mImageView.setImageResource(R.drawable.img_default);
			}
			mImageView.setImageDrawable(null);
			if (mNeedCacheLocal) {
				RequestManager.getCacheImageFromUrl(this, url,
						String.valueOf(position));
			} else {
				RequestManager.getNoCacheImageFromUrl(this, url,
						String.valueOf(position));
			}
		} else {
			if (mImageView.getBackground() == null) {
				mImageView.setImageResource(R.drawable.img_default);
			}
			mImageView.setImageDrawable(null);
		}
	}

	@Override
	public void onImageLoaded(String tag, Bitmap bmp) {
		String position = tag;
		Log.v(TAG, "ONImageDownLoaed..Position" + position);
		if (position.equals(mPosition)) {
			mImageView.setImageBitmap(bmp);
			Log.v(TAG, "setIMageFromURL:position" + position);
		}
		if (mImageCache != null) {
			mImageCache.addImage(position, bmp);
		}
	}
}
