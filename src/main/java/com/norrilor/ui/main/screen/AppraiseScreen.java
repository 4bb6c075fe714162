/*
 * Shows the appraise list for one product: the id given to setProductId goes to a new adapter when
 * the screen starts, and the list is added to ll_con inside a masked container.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.AppraiseListAdatper;
import com.norrilor.ui.main.framework.EMScreen;

public class AppraiseScreen extends EMScreen{
	private String mId;
	
	public AppraiseScreen(Context context, String tagName) {
		super(context, tagName);
		setContentView(R.layout.view_appraise);
	}
	@Override
	public void onStart() {
		initView();
		super.onStart();
	}
	
	private void initView(){
		AppraiseListAdatper adapter = new AppraiseListAdatper(EMApplication.getInstance());
		// mId is read only here, so setProductId must be called before onStart; a null id is
		// passed on unchanged.
		adapter.setProductId(mId);
		EMViewWithMask mv = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.needHeader = true;
		listView.needFooter = true;
		listView.setEMAdapter(adapter);
		listView.setOnDataLoadListener(mv);
		listView.setDivider(null);
		mv.setView(listView);
		
		LinearLayout con = (LinearLayout)findViewById(R.id.ll_con);
		con.addView(mv);
	}
	
	public void setProductId(String id){
		mId = id;
	}
}
