/*
 * Gallery adapter that shows picture URL strings in PicCellView cells. The URLs are handed in
 * through setPicUrls rather than fetched, so loadData does nothing.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.ui.base.emgallery.EMGalleryAdapter;
import com.norrilor.ui.main.view.PicCellView;

import java.util.ArrayList;

public class PicGalleryAdapter extends EMGalleryAdapter {
	private ArrayList mPicUrls;

	public PicGalleryAdapter(Context context) {
		super(context);
	}

	/**
	 * Stores the list and passes it to onListDataLoaded, which makes getItem return these strings.
	 */
	public void setPicUrls(ArrayList<String> picUrls) {
		this.mPicUrls = picUrls;
		onListDataLoaded(mPicUrls);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {

	}

	@Override
	protected void bindData(View cellView, int position) {
		// Cells bound before setPicUrls has supplied URLs stay unfilled.
		if (mPicUrls != null) {
			((PicCellView) cellView).bindData((String) getItem(position),
					position);
		}
	}

	@Override
	public View getCellView(int position) {
		return new PicCellView(mContext, mImageCaches);
	}

}
