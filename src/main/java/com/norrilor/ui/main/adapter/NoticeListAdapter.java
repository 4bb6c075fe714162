package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.VideoListCellView;

/**
 * Programme list for one date. A row shows its theme header only when its theme differs from the
 * row above it.
 */
public class NoticeListAdapter extends EMListAdatper
{
	private String mDate;

	private String mLastTheme;

	public NoticeListAdapter(Context context)
	{
		super(context);
	}

	public void setDate(String date)
	{
		mDate = date;
	}

	@Override
	public void initData()
	{
		// These override the base paging defaults. loadData ignores them and requests the whole
		// list for mDate.
		willLoadCellNum = 10;
	
		mStartLoadCellIndex = 2;
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getVedioList(this, mDate);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		VideoListCellView cell = (VideoListCellView) cellView;
		VideoProgram vp = ((VideoProgram) getItem(position));
		// Compared with the row above, whatever order rows are bound in.
		mLastTheme = position > 0 ? ((VideoProgram) getItem(position - 1)).theme : null;
		if (mLastTheme != null && mLastTheme.equals(vp.theme))
		{
			cell.bindData(vp , position,false);
		}
		else
		{
			cell.bindData(vp , position,true);
			mLastTheme = vp.theme;
		}

	}

	@Override
	public View getCellView(int position)
	{
		return new VideoListCellView(mContext, mImageCaches);
	}

	@Override
	public void updateData()
	{
		// Cleared so the first row after a reload always shows its header.
		this.mLastTheme = null;
		super.updateData();
	}

}
