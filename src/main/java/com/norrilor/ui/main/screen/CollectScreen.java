/*
 * Shows the saved (collected) products as a paged list inside a mask view, with an edit mode for
 * deleting the selected rows. The mask view is the list's load listener directly, so this screen
 * keeps no totals. Tapping a row opens ProductInfoScreen when not editing. While editing, a tap
 * toggles the row's selection in mAdapter, and a second press of the edit button deletes the
 * selected rows.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.CollectListAdapter;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.view.CollectCellView;

public class CollectScreen extends EMScreen implements View.OnClickListener,EMListView.onEmItemClickListener {
	
	private EMViewWithMask mBodyView;
	/**
	 * Shared by the list, the edit toggle, deletion and item taps.
	 */
	private CollectListAdapter mAdapter;
	
	public CollectScreen(Context context, String tag) {
		super(context, tag);
		this.setContentView(R.layout.view_collect);
	}

	@Override
	public void onStart() {
		initView();
		super.onStart();
	}

	private void initView() {
		initEventListenter();
		mAdapter = new CollectListAdapter(EMApplication.getInstance());
		mBodyView = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.setOnEMOnItemClickListener(this);
		listView.needHeader = true;
		listView.needFooter = true;
		listView.setEMAdapter(mAdapter);
		listView.setOnDataLoadListener(mBodyView);
		listView.setDivider(null);
		mBodyView.setView(listView);
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
		con.addView(mBodyView);
	}
	
	private void initEventListenter() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_edit:
			changeEditStatus();
			break;
		case R.id.btn_cancel:
			cancelEdit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns editing off without calling deleteProduct, so selected rows stay in the list.
	 */
	private void cancelEdit() {
		((Button)findViewById(R.id.btn_edit)).setText(R.string.edit);
		findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
		mAdapter.changeEditStatus();
	}

	/**
	 * When the adapter is not in edit mode, the button is relabelled delete and cancel is shown.
	 * When it is, deleteProduct runs first and then the adapter toggles back out of edit mode.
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
	public void onItemClick(View parentView, View view, int position) {
		if(this.mAdapter.isEdited()){
			// In edit mode the tapped view must be a CollectCellView for the adapter to mark its
			// selection.
			mAdapter.changeSelectStatus((CollectCellView)view, position);
		}else{
			EMProduct pro = (EMProduct)this.mAdapter.getItem(position);
			ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(),
					"screen_product_info");
			screen.setProductId(pro.goodsid);
			// An already loaded picture is passed directly. Otherwise the screen gets logoUrl to
			// fetch the image itself.
			if(pro.pic != null){
				screen.setProductLogo(pro.pic);
			}else{
				screen.setProductLogoUrl(pro.logoUrl);
			}
			EMApplication.getInstance().getBaseActivity()
				.startScreen(screen);
		}
	}
}
