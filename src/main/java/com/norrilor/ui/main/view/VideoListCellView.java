/*
 * Fills one video list row from a VideoProgram: date, name, highlighted price, picture, an
 * optional theme band, and either the price or a tv_valid label. The constructor inflates the
 * layout before it creates the image loader on img_pic. bindData sets the visibility of every
 * toggled view on each call, so a refilled row keeps nothing from its last item.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.base.system.StringUtil;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.lib.logic.webservices.ImageViewManger;

public class VideoListCellView extends LinearLayout {

    private ImageViewManger mImageViewManager;

    public VideoListCellView(Context context, ImageCaches imageCache) {
        super(context);
        initView(context);
        mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic), imageCache);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_video_list_cell, this);

    }

    /**
     * item is read without a null check, so it must not be null.
     */
    public void bindData(VideoProgram item, int postion, boolean isShowTheme) {
        // show year and month
        TextView date = (TextView) findViewById(R.id.tv_date);
        date.setText(item.time);

        // show information
        TextView info = (TextView) findViewById(R.id.tv_info);
        info.setText(item.name);

        // show price
        TextView price = (TextView) findViewById(R.id.tv_price);
        String str_price = String.format(getResources().getString(R.string.price_crazy),
                item.price);
        price.setText(StringUtil.getHighLightNumInString(str_price));


        // show pic
        mImageViewManager.binderData(postion, item.imgUrl);

        RelativeLayout theme = (RelativeLayout) findViewById(R.id.rl_theme);

        if (isShowTheme) {
            // show theme name
            TextView tv_theme_name = (TextView) theme.findViewById(R.id.tv_theme);
            tv_theme_name.setText(item.theme);
            theme.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the theme band out of the layout, so the row shrinks when no theme is
            // shown.
            theme.setVisibility(View.GONE);

        }



        TextView valid = (TextView) findViewById(R.id.tv_valid);

        // Only an inphonesale of exactly 1 keeps the price visible; any other value, such as 0 or
        // 2, shows tv_valid in its place. The variable valid is reused to hold the price view in
        // both branches.
        if (item.inphonesale != 1) {
            valid.setVisibility(View.VISIBLE);
            valid = (TextView) findViewById(R.id.tv_price);
            valid.setVisibility(View.GONE);

        } else {
            valid.setVisibility(View.GONE);

            valid = (TextView) findViewById(R.id.tv_price);
            valid.setVisibility(View.VISIBLE);

        }
    }

}
