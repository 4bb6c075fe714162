/*
 * Product list adapter that fetches pages of products through RequestManager, using the current
 * ProductListRequestConfig. Each product fills a ProductListCellView, and row backgrounds
 * alternate between two colours. Category ids or a whole config should be set before loading,
 * because every loadData call sends whatever config is current.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.ProductListCellView;

public class ProductListAdatper extends EMListAdatper {

	/**
	 * Starts as an empty config, so setCategoryId can write into it without a prior
	 * setRequestConfig.
	 */
	private ProductListRequestConfig mConfig = new ProductListRequestConfig();
	private EMCategory mCategory;

	public ProductListAdatper(Context context) {
		super(context);
	}

	/**
	 * Replaces only the three category ids, keeping the config's other settings.
	 */
	public void setCategoryId(String cid1, String cid2, String cid3) {
		mConfig.cid1 = cid1;
		mConfig.cid2 = cid2;
		mConfig.cid3 = cid3;
	}

	public void setRequestConfig(ProductListRequestConfig config) {
		// A null config is ignored and the previous one is kept.
		if (config != null) {
			mConfig = config;
		}
	}

	@Override
	protected void CustomCellView(View cellView, int position) {
		// Odd positions get pink_white and even positions pink_light_less, for example rows 0, 1,
		// 2 come out light, white, light. The base customisation runs after the colour is set.
		if (position % 2 == 1) {
			cellView.setBackgroundColor(mContext.getResources().getColor(
					R.color.pink_white));
		} else {
			cellView.setBackgroundColor(mContext.getResources().getColor(
					R.color.pink_light_less));
		}
		super.CustomCellView(cellView, position);
	}

	/**
	 * Requests willLoadCellNum products starting at startLoadCellIndex.
	 */
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		RequestManager.getProductList(this, mConfig, startLoadCellIndex,
				willLoadCellNum);
	}

	@Override
	protected void bindData(View cellView, int position) {
		EMProduct product = (EMProduct) getItem(position);
		((ProductListCellView) cellView).initView(product, position);
	}

	@Override
	public View getCellView(int position) {
		return new ProductListCellView(mContext, mImageCaches);
	}

}
