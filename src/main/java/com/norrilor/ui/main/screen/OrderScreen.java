/*
 * Lists orders. onStart builds an EMListView fed by an OrderListAdapter and wraps it in an
 * EMViewWithMask that receives the list's data-load events. It then adds that wrapper to the
 * layout container. Tapping a row opens an OrderDetailScreen for the adapter item at that
 * position. update() asks the adapter to reload its data.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.OrderListAdapter;
import com.norrilor.ui.main.framework.EMScreen;

public class OrderScreen extends EMScreen implements View.OnClickListener, EMListView.onEmItemClickListener{

	private EMViewWithMask mBodyView;
	private OrderListAdapter mAdapter;
	public OrderScreen(Context context, String screenTag) {
		super(context, screenTag);
		setContentView(R.layout.view_order);
	}
	@Override
	public void onStart() {
		initView();
		super.onStart();
	}
	@Override
	public void onStop() {
		// Hides the loading indicator when the screen stops, so a running load does not leave it
		// showing.
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		super.onStop();
	}
	private void initView(){
		initEventListenter();
		 // The adapter is stored in a field because onItemClick and update both read it. Until
		 // initView has run, mAdapter is null and update would throw.
		 mAdapter = new OrderListAdapter(EMApplication.getInstance());
		 mBodyView = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.setOnEMOnItemClickListener(this);
		listView.needHeader = true;
		listView.needFooter = true;
		listView.needUpdateImageWhileFling = true;
		listView.setEMAdapter(mAdapter);
		// The masking wrapper is the list's data-load listener, so load events go to it rather
		// than to this screen.
		listView.setOnDataLoadListener(mBodyView);
		listView.setDivider(null);
		mBodyView.setView(listView);
		LinearLayout container = (LinearLayout)findViewById(R.id.ll_con);
		container.addView(mBodyView);
	}
	private void initEventListenter(){
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	@Override
	public void onItemClick(View parentView, View view, int position) {
		OrderDetailScreen screen = new OrderDetailScreen(getContext(),"screen_order_detail");
		// The adapter item at the tapped position is cast to EMOrder and handed to the detail
		// screen before it is pushed.
		screen.setOrder((EMOrder)mAdapter.getItem(position));
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	public void update() {
		mAdapter.updateData();
	}

}
