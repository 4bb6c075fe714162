/*
 * Adapter that lists asks related to one product. setProductId picks the product, loadData
 * requests pages of asks for that id, and each EMAsk is shown in a RelateAskListCellView.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.EMAsk;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.RelateAskListCellView;

public class RelateAskListAdatper extends EMListAdatper {
	private String mId;
	private EMCategory mCategory;

	public RelateAskListAdatper(Context context) {
		super(context);
	}

	/**
	 * The id is read on every request, so it should be set before the first load and only changes
	 * later pages.
	 */
	public void setProductId(String id) {
		this.mId = id;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		RequestManager.getRelateAskList(this, mId, startLoadCellIndex,
				willLoadCellNum);
	}

	@Override
	protected void bindData(View cellView, int position) {
		EMAsk ask = (EMAsk) getItem(position);
		((RelateAskListCellView) cellView).initData(ask);
	}

	@Override
	public View getCellView(int position) {
		return new RelateAskListCellView(mContext);
	}

}
