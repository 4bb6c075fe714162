/*
 * List adapter for popular goods in which each row cell shows three products. Products are
 * requested by a type parameter, 12 per load. Counts are reported in rows, not products.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.PopularCellView;

public class PopularListAdatper extends EMListAdatper {
	private static final String TYPE_HOT = "hot";
	private String mType = TYPE_HOT;// 查询所使用的分类参数

	private static final int LOAD_PRODUCT_NUM_ONE_TIME = 12;// 一次加载的个数

	public PopularListAdatper(Context context) {
		super(context);
		willLoadCellNum = LOAD_PRODUCT_NUM_ONE_TIME;// 设置一次去加载的个数
	}

	/**
	 * Affects only requests made after the call; it does not reload anything itself.
	 */
	public void setRequestType(String type) {
		this.mType = type;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		RequestManager.getPopularGoodsInfo(this, mType, startLoadCellIndex,
				willLoadCellNum);
	}

	@Override
	protected void bindData(View cellView, int position) {
		PopularCellView view = (PopularCellView) cellView;
		int columns = view.getColumn();// 每行显示的列数
		// A row maps to items columns*position onward, but the offsets stop at +2. With three
		// columns, row 2 gets items 6, 7 and 8.
		view.initData(position, (EMProduct) getItem(columns * position),
				(EMProduct) getItem(columns * position + 1),
				(EMProduct) getItem(columns * position + 2));
	}

	@Override
	public View getCellView(int position) {
		return new PopularCellView(mContext, mImageCaches);
	}

	@Override
	public int getCount() {
		// Row count is the product count divided by three, rounded up. For example, 7 products
		// give ceil(2.33) = 3 rows, and the last row holds one product.
		return (int) Math.ceil(super.getCount() * 1.0f / 3.0f);
	}

	@Override
	public int getDataSize() {
		// The data size is also reported in rows.
		return getCount();
	}
}
