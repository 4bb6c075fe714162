/*
 * Builds a gallery cell in code: a full-size centred picture with a play icon over its centre. The
 * picture view is found by its tag, given a default background and handed to an image loader.
 * bindData later asks that loader for the program's image.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.lib.logic.webservices.ImageViewManger;

public class VideoGalleryCellView extends RelativeLayout {

    private static final String KEY_IMG = "image";

    private ImageViewManger mImageViewManager;

    public VideoGalleryCellView(Context context, ImageCaches caches) {
        super(context);
        // initView must run before the tag lookups below, because it creates and tags the picture
        // view they search for.
        initView(context);

        ((ImageView) findViewWithTag(KEY_IMG)).setBackgroundResource(R.drawable.img_default);

        mImageViewManager = new ImageViewManger((ImageView) findViewWithTag(KEY_IMG), caches);
    }

    private void initView(Context context) {
        // The cell carries Gallery.LayoutParams that fill both directions, the params type a
        // Gallery parent expects for its children.
        this.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setTag(KEY_IMG);

        // 设置布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(layoutParams);

        this.addView(imageView);

        LayoutParams imageviewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageviewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView videoPlayFlag = new ImageView(context);


        videoPlayFlag.setImageResource(R.drawable.img_play);


        // The icon is added after the picture, so it is drawn on top of it.
        this.addView(videoPlayFlag, imageviewLayoutParams);

    }

    public void bindData(VideoProgram item, int postion) {
        // A null item leaves the default background or an earlier image in place.
        if (item != null) {
            mImageViewManager.binderData(postion, item.imgUrl);
        }
    }

}
