/*
 * Screen that lists saved address contacts in a masked list and works in one of two modes fixed
 * before it starts. In edit mode the edit button switches the adapter into a selection state where
 * taps mark cells, and a second press deletes the marked ones; outside that state a tap opens the
 * address editor for that contact. In pick mode a tap reports the contact to the listener and
 * returns to the previous screen. The create button opens an empty editor, and coming back with
 * updates reloads the adapter behind the mask.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.AddressListAdapter;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.view.AddressCellView;

public class AddressMangerScreen extends EMScreen implements View.OnClickListener,EMListView.onEmItemClickListener{
	private OnAddressChangeListener mListener;
	private AddressListAdapter mAdapter;
	private EMViewWithMask mBodyView;
	/**
	 * Read when the views are built in onStart and on every item click, so setIsEditMode must be
	 * called before the screen starts.
	 */
	private boolean mIsEidtMode;
	private AddressCellView mLastSelectItem;
	
	public AddressMangerScreen(Context context, String tagName) {
		super(context, tagName);
		setContentView(R.layout.view_address);
	}

	
	@Override
	public void onStart() {
		// mAdapter and mBodyView only exist after this runs, so onBackFromOtherScreenNeedUpdate
		// must not be reached before the first start.
		initView();
		super.onStart();
	}
	
	public void setIsEditMode(boolean isEditMode){
		mIsEidtMode = isEditMode;
	}
	
	
	@Override
	public void onBackFromOtherScreenNeedUpdate() {
		// The mask covers the list while the adapter reloads its data.
		mBodyView.showMaskView();
		mAdapter.updateData();
		super.onBackFromOtherScreen();
	}
	
	private void initView(){
		initEventListenter();
		mAdapter = new AddressListAdapter(EMApplication.getInstance());
		// The mode is copied into the adapter once, so later setIsEditMode calls do not reach it.
		mAdapter.setIsEditMode(mIsEidtMode);
		mBodyView = new EMViewWithMask(EMApplication.getInstance());
		EMListView listView = new EMListView(EMApplication.getInstance());
		listView.setOnEMOnItemClickListener(this);
		listView.needHeader = true;
		listView.needFooter = true;
		listView.setEMAdapter(mAdapter);
		listView.setOnDataLoadListener(mBodyView);
		listView.setDivider(null);
		mBodyView.setView(listView);
		
		LinearLayout con = (LinearLayout)findViewById(R.id.ll_con);
		con.addView(mBodyView);
	}
	
	private void initEventListenter(){
		Button btn = (Button)findViewById(R.id.btn_edit);
		// INVISIBLE keeps the button's layout space, and the click listener is still attached
		// below.
		if(!mIsEidtMode){
			btn.setVisibility(View.INVISIBLE);
		}
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btn_create);
		btn.setOnClickListener(this);
		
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
		case R.id.btn_create:
			create();
			break;

		default:
			break;
		}
	}

	
	
	
	private void create(){
		CreateAddressScreen screen = new CreateAddressScreen(EMApplication.getInstance(), "screen_create_address");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	/**
	 * Restores the labels and flips the adapter back without calling deleteAdress, so marked cells
	 * are discarded.
	 */
	private void cancelEdit(){
		Button btn = (Button)findViewById(R.id.btn_edit);
		btn.setText(R.string.edit);
		btn = (Button)findViewById(R.id.btn_cancel);
		btn.setVisibility(View.INVISIBLE);
		mAdapter.changeEditStatus();
	}
	
	/**
	 * First press, adapter not edited: relabel to delete and show cancel. Second press: relabel to
	 * edit, hide cancel and delete the marked rows. The adapter is flipped last in both cases, so
	 * the deletion runs while it is still in the edited state.
	 */
	private void changeEditStatus(){
		Button btn = (Button)findViewById(R.id.btn_edit);
		Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
		if(mAdapter.isEdited()){
			btn.setText(R.string.edit);
			cancelBtn.setVisibility(View.INVISIBLE);
			doneEdit();
		}else{
			btn.setText(R.string.delete);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		mAdapter.changeEditStatus();
	}
	private void doneEdit(){
		mAdapter.deleteAdress();
	}

	@Override
	public void onItemClick(View parentView, View view, int position) {
		// Three outcomes: mark a cell while selecting, open the editor for the tapped contact, or
		// report the pick and leave.
		if(mIsEidtMode){
			if(mAdapter.isEdited()){
				mAdapter.changeSelectStatus((AddressCellView)view, position);
			}else{
				CreateAddressScreen screen = new CreateAddressScreen(EMApplication.getInstance(), "screen_create_address");
				screen.setContact((EMContact)mAdapter.getItem(position));
				EMApplication.getInstance().getBaseActivity().startScreen(screen);
			}
		}else{
			if(mListener != null){
				mListener.onAddressSelected((EMContact)mAdapter.getItem(position));
			}
			mLastSelectItem = (AddressCellView)view;
			mLastSelectItem.setSelected(true);
			EMApplication.getInstance().getBaseActivity().backToPreScreen();
		}
	}
	
	public void setOnAddressChangeListener(OnAddressChangeListener lis){
		mListener = lis;
	}
	
	public interface OnAddressChangeListener{
		public void onAddressSelected(EMContact contact);
	}
	
}
