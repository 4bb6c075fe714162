/*
 * The constructor adds a single ImageView filling the cell, shows a default background until a
 * picture arrives, and hands the view with the shared ImageCaches to an ImageViewManger. bindData
 * later passes the position and the advert's URL to that manager.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.lib.logic.webservices.ImageViewManger;

/**
 * Gallery cell built in code: one full-size advert picture.
 */
public class AdvCellView extends RelativeLayout {

    private static final String KEY_IMG = "image";

    private ImageViewManger mImageViewManager;

    public AdvCellView(Context context, ImageCaches caches) {
        super(context);
        this.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        imageView.setTag(KEY_IMG);
        // FIT_XY stretches the picture to the cell, ignoring its aspect ratio; the default is a
        // background, so a loaded bitmap draws over it.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.img_default);
        this.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mImageViewManager = new ImageViewManger(imageView, caches);
    }

    public void bindData(EMAdv item, int postion) {
        // A null item leaves the previous picture in place.
        if (item != null) {
            mImageViewManager.binderData(postion, item.advUrl);
        }
    }

}
