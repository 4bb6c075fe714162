/*
 * Shows the category list in a mask view with no header or footer rows, and keeps no state of its
 * own.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.CategoryListAdatper;
import com.norrilor.ui.main.framework.EMScreen;

public class CategoryScreen extends EMScreen{
	
	
	public CategoryScreen(Context context, String tag) {
		super(context, tag);
		this.setContentView(R.layout.view_category);
	}
	
	@Override
	public void onStart() {
		initView();
		super.onStart();
	}

	private void initView() {
		CategoryListAdatper adapter = new CategoryListAdatper(EMApplication.getInstance());
		EMViewWithMask mv = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.needHeader = false;
		listView.needFooter = false;
		listView.setEMAdapter(adapter);
		// The mask view itself is the load listener here, so load results and errors go to it
		// without any screen-side handling.
		listView.setOnDataLoadListener(mv);
		listView.setDivider(null);
		mv.setView(listView);
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
		con.addView(mv);		
	}
}
