/*
 * Supplies advert cells to a gallery: the adverts come from RequestManager.getAdvInfo with
 * argument 0, and each AdvCellView draws one EMAdv.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emgallery.EMGalleryAdapter;
import com.norrilor.ui.main.view.AdvCellView;

public class AdvGallertyAdatper extends EMGalleryAdapter
{
	private static final String TAG = "AdvGallertyAdatper";

	private static final Object KEY_IMG = "image";

	public AdvGallertyAdatper(Context context)
	{
		super(context);
	}

	@Override
	public View getCellView(int position)
	{
		// Every cell gets the adapter's shared image cache, so an image loaded for one cell can be
		// reused by the others.
		return new AdvCellView(mContext, mImageCaches);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		Log.v(TAG, "bindData.........................."
			+ "The posion:" + position);
		EMAdv adv = (EMAdv) getItem(position);
		((AdvCellView) cellView).bindData(adv, position);
	}

	/**
	 * One request fetches all adverts; the range arguments are not used.
	 */
	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getAdvInfo(this, 0);
	}

}
