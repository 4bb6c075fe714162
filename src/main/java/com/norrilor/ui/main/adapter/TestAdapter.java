/*
 * Minimal example adapter that shows one 60-pixel-high TextView per row with the "test" value of
 * each map item. It loads nothing itself and ignores text-load errors.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.ui.base.emlistview.EMListAdatper;

import java.util.HashMap;

/**
 * 一个简单的例子
 * 
 */
public class TestAdapter extends EMListAdatper implements
		OnTextDataLoadListener {

	/**
	 * Id given to each TextView so bindData can find it again.
	 */
	private static final int TEXT_ID = 0x01;

	public TestAdapter(Context context) {
		super(context);
		// Page size for this adapter is 25 cells.
		willLoadCellNum = 25;
	}

	@Override
	public View getCellView(int position) {
		TextView tv = new TextView(mContext);
		tv.setHeight(60);
		tv.setId(TEXT_ID);
		return tv;
	}

	@Override
	protected void bindData(View cellView, int position) {
		TextView tv = (TextView) cellView.findViewById(TEXT_ID);
		// Items must be String-to-String maps, or the cast fails.
		HashMap<String, String> data = (HashMap<String, String>) getItem(position);
		// A null item leaves the row's text unchanged.
		if (data != null) {
			tv.setText(data.get("test"));
		}
	}

	protected void loadData(int startIndex, int count) {
	}

	@Override
	public void onTextDataLoadErrorHappened(int reqType, String args) {
	}
}
