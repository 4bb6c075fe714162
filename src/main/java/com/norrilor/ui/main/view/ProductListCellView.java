/*
 * Renders one product row. The constructor inflates the cell layout and attaches an image loader
 * to its picture view. initView then fills the name, like count, feature text, price, sales count
 * and picture from an EMProduct. Each call overwrites every text field and rebinds the picture, so
 * one cell can be refilled for another product.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.base.system.StringUtil;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.ImageViewManger;

public class ProductListCellView extends LinearLayout {

    private static final String TAG = "ProductListCellView";
    private static final String TAG_PIC = "pic";

    private int mPostion;

    private ImageCaches mImageCache;
    private ImageViewManger mImageViewManager;

    public ProductListCellView(Context context, ImageCaches imageCache) {
        super(context);
        View.inflate(context, R.layout.view_product_list_cell, this);
        mImageCache = imageCache;
        // The loader is built once per cell around img_pic, so the inflate above must come first;
        // otherwise findViewById returns null.
        mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic), imageCache);
    }

    public void initView(EMProduct product, int position) {
        mPostion = position;

        // set name
        TextView name = (TextView) findViewById(R.id.tv_name);
        name.setText(product.name);


        TextView like = (TextView) findViewById(R.id.tv_like);
        like.setText(String.valueOf(product.likeNum));

        TextView introduction = (TextView) findViewById(R.id.tv_intro);
        introduction.setText(product.feature);

        TextView price = (TextView) findViewById(R.id.tv_price);
        // The price is formatted into the price_with_value resource, then passed through
        // getHighLightNumInString before display.
        String prc = String.format(EMApplication.getInstance().getString(R.string.price_with_value),
                product.prc);
        price.setText(StringUtil.getHighLightNumInString(prc));
        
        TextView saleNum = (TextView) findViewById(R.id.tv_sale_num);
        saleNum.setText(String.format(EMApplication.getInstance().getString(R.string.sale_sum_last),
                product.saleNum));
        mImageViewManager.binderData(position, product.logoUrl);
    }
    
}
