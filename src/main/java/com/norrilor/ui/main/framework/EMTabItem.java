/*
 * Pairs a tab's indicator view with its stack of screens: the bottom entry is the tab's root, and
 * the top is the one showing.
 */
package com.norrilor.ui.main.framework;

import android.content.Context;

import java.util.Stack;

public class EMTabItem {

	private Context mContext;
	public EMTabIndicatorView indicatorView;
	public Stack<EMScreen> screenStack;

	public EMTabItem(Context context) {
		this.mContext = context;
		initData();
	}

	private void initData() {
		screenStack = new Stack<EMScreen>();
	}

	public void setIndicatorView(int imgId,int strId) {
		indicatorView = new EMTabIndicatorView(mContext,imgId,strId);
		// Links the indicator back to this item for click handling.
		indicatorView.setItemController(this);
	}

}
