/*
 * Feeds a gallery with a fixed strip of ten consecutive days built locally, so nothing is fetched.
 * Cells show each date as month and day, while getItem hands callers the same date as a yyyy-MM-dd
 * string.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emgallery.EMGalleryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateSelectAdapter extends EMGalleryAdapter
{
	public static final int DEFAULT_COUNT = 10;

	private static final String TAG_TV = "tv";

	private static final float DEFAULT_WIDTH = 100;

	@SuppressWarnings("unused")
	private static final float PADDING = 10;

	public DateSelectAdapter(Context context)
	{
		super(context);
		initDatas();
	}

	/**
	 * Starting five days back and adding one day before each insert, the strip runs from four days
	 * ago to five days ahead; on the 10th of a month that is the 6th through the 15th.
	 */
	public void initDatas()
	{
		mData = new ArrayList<Object>();
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DAY_OF_YEAR, -5);

		for (int i = 0; i < DEFAULT_COUNT; i++)
		{
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			mData.add(calendar.getTime());
		}
	}

	/**
	 * The dates are built in initDatas, so there is nothing to request.
	 */
	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{

	}

	@Override
	public Object getItem(int position)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Returns a formatted string rather than the stored Date.
		return f.format(mData.get(position));
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		TextView tv = (TextView) cellView.findViewWithTag(TAG_TV);
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日");
		tv.setText(f.format(mData.get(position)));
	}

	@Override
	public View getCellView(int position)
	{
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTag(TAG_TV);
		tv.setTextColor(mContext.getResources().getColorStateList(R.color.text_in_dark));
		// Width is 100 density-independent units, so at density 2 a cell is 200 pixels wide.
		tv.setLayoutParams(new Gallery.LayoutParams(
			(int) (DEFAULT_WIDTH * (EMApplication.getInstance().getDensity())),
			Gallery.LayoutParams.MATCH_PARENT));
		return tv;
	}

	/**
	 * Fixed at ten, matching the list built by initDatas.
	 */
	@Override
	public int getCount()
	{
		return DEFAULT_COUNT;
	}

}
