/*
 * Shows the shopping cart as a paged list inside a mask view, with count and price totals and an
 * edit mode for deleting rows. The screen listens for the list's loads, passes each to the mask
 * view and then recomputes the totals from the adapter. mAdapter is shared by the list, the
 * totals, edit mode and checkout. Tapping a row opens BuyScreen in cart-edit mode, or toggles the
 * row's selection while editing. Checkout sends every loaded row to ConfigOrderScreen.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.CartListAdapter;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.framework.ScreenManager;
import com.norrilor.ui.main.view.CartCellView;

import java.util.ArrayList;

public class CartScreen extends EMScreen implements
		OnTextDataLoadListener,View.OnClickListener,EMListView.onEmItemClickListener{
	/**
	 * Wraps the list view and gets every load result and no-data error forwarded from this screen.
	 */
	private EMViewWithMask mBodyView;
	/**
	 * Holds the loaded cart rows; totals, deletion, selection and checkout all read it.
	 */
	private CartListAdapter mAdapter;
	
	public CartScreen(Context context, String tag) {
		super(context, tag);
		this.setContentView(R.layout.view_cart);
	}
	
	@Override
	public void onStart() {
		// Views are built here on each onStart, before the base class's own start logic runs.
		initView();
		super.onStart();
	}
	
	@Override
	public void onBackFromOtherScreen() {
		// Asks the adapter to reload its data on returning from a screen opened here, such as
		// BuyScreen.
		mAdapter.updateData();
		super.onBackFromOtherScreen();
	}

	/**
	 * The screen, not the mask view, is the list's data-load listener, so it can update the totals
	 * after each load.
	 */
	private void initView() {
		initEventListenter();
		mAdapter = new CartListAdapter(EMApplication.getInstance());
		mBodyView = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.setOnEMOnItemClickListener(this);
		listView.needHeader = true;
		listView.needFooter = true;
		listView.setEMAdapter(mAdapter);
		listView.setOnDataLoadListener(this);
		listView.setDivider(null);
		mBodyView.setView(listView);
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
		con.addView(mBodyView);
		getSumInfo();
	}
	
	private void initEventListenter() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_check);
		btn.setOnClickListener(this);
	}

	private void getSumInfo() {
		IWebServicesUtil webUtil = IWebServicesUtil.stub.getInstance();
		EMRunnable runable = new EMRunnable(EMRunnable.TYPE_DEFAULT) {
			
			@Override
			public void run() {
			}
		};
		webUtil.addRequestTast(runable);
	}

	@Override
	public void onTextDataLoaded(ArrayList<?> data) {
		mBodyView.onTextDataLoaded(data);
		int countSum = 0;
		float priceSum = 0;
		// Sums all the rows loaded so far, not just this page (data is null at the end of the list).
		// Price is priceNorrilor times count per line: 3 at 10.5 plus 1 at 20 gives count 4 and
		// price 51.5.
		for(Object pro:mAdapter.getData()){
			countSum += ((EMProduct)pro).count;
			priceSum += (((EMProduct)pro).priceNorrilor * ((EMProduct)pro).count);
		}
		TextView tv = (TextView) findViewById(R.id.tv_count_sum);
		tv.setText(String.format(EMApplication.getInstance().getString(R.string.count_sum), countSum));
		tv = (TextView) findViewById(R.id.tv_price_sum);
		tv.setText(String.format(EMApplication.getInstance().getString(R.string.sum_price), priceSum));
		tv.setVisibility(View.VISIBLE);
		// The error branch hides checkout and the price total, so a later successful load shows
		// them again.
		Button btn = (Button) findViewById(R.id.btn_check);
		btn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {
		// Only ERROR_CODE_NO_DATA changes the views. It hides checkout and the price total and puts
		// R.string.null_cart in the count line. Other codes are ignored.
		if(errorCode == RequestManager.ERROR_CODE_NO_DATA){
			mBodyView.onTextDataLoadErrorHappened(errorCode, errorMsg);
			Button btn = (Button) findViewById(R.id.btn_check);
			btn.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) findViewById(R.id.tv_count_sum);
			tv.setText(R.string.null_cart);
			tv = (TextView) findViewById(R.id.tv_price_sum);
			tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			changeEditStatus();
			break;
		case R.id.btn_cancel:
			cancelEdit();
			break;
		case R.id.btn_check:
			check();
			break;
		default:
			break;
		}
	}
	
	/**
	 * If checkUserLogin returns false, nothing happens here. Otherwise each loaded row is cast to
	 * EMProduct and copied into a new list for the order screen.
	 */
	private void check(){
		if(EMApplication.getInstance().checkUserLogin()){
			ConfigOrderScreen screen = new ConfigOrderScreen(EMApplication.getInstance(),
					"screen_config_order");
			ArrayList<EMProduct> pros = new ArrayList<EMProduct>();
			for(Object pro:mAdapter.getData()){
				pros.add((EMProduct)pro);
			}
			screen.setOrderProducts(pros);
			EMApplication.getInstance().getBaseActivity().startScreen(screen);
		}
	}

	/**
	 * Leaves edit mode without deleting anything. The cancel button is made visible only on
	 * entering edit mode, so this toggle normally turns editing off.
	 */
	private void cancelEdit() {
		((Button)findViewById(R.id.btn_edit)).setText(R.string.edit);
		findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
		mAdapter.changeEditStatus();
	}

	/**
	 * The first press enters edit mode and relabels the button as delete. The second press deletes
	 * the selected rows and leaves edit mode. deleteProduct runs while the adapter still reports
	 * edit mode, and the toggle comes after it.
	 */
	private void changeEditStatus() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		if (mAdapter.isEdited()) {
			btn.setText(R.string.edit);
			cancel.setVisibility(View.INVISIBLE);
			doneEdit();
		} else {
			btn.setText(R.string.delete);
			cancel.setVisibility(View.VISIBLE);
		}
		mAdapter.changeEditStatus();
	}

	private void doneEdit() {
		mAdapter.deleteProduct();
	}

	@Override
	public void onItemClick(View parentView, View view, int position){
		// In edit mode the tapped view must be a CartCellView, because the adapter marks its
		// selection on that cell.
		if(this.mAdapter.isEdited()){
			mAdapter.changeSelectStatus((CartCellView)view, position);
		}else{
			BuyScreen screen = new BuyScreen(getContext(),
					ScreenManager.TAG_BUY_SCREEN);
			screen.setMode(BuyScreen.MODE_CART_EDIT);
			
			EMProduct pro = (EMProduct)mAdapter.getItem(position);
			screen.setProduct(pro);
			EMApplication.getInstance().getBaseActivity()
				.startScreen(screen);
		}
	}
}
