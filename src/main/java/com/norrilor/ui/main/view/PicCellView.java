/*
 * Image cell for a Gallery that fills its slot, centres the picture without scaling, and loads it
 * from a URL through a loader keyed by the item's position.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norrilor.R;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.webservices.ImageViewManger;

public class PicCellView extends ImageView {

	private static final String TAG = "PicCellView";
	private ImageViewManger mImageViewManager;

	public PicCellView(Context context,ImageCaches caches) {
		super(context);
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		setScaleType(ImageView.ScaleType.CENTER);
		setBackgroundColor(Color.WHITE);
		// The default drawable sits in the background, so it shows behind or around whatever
		// picture is loaded.
		setBackgroundResource(R.drawable.img_default);
		mImageViewManager = new ImageViewManger(this,caches);
	}

	public void bindData(String logoUrl,int position) {
		mImageViewManager.binderData(position,logoUrl);
	}

}
