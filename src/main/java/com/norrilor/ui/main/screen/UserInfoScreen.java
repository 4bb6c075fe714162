/*
 * Shows the current user's name, phone, email and ID number in text fields, with a spinner
 * offering three ID types, and lets the user edit and send them. The edit button toggles mIsEdit.
 * Entering edit mode enables the fields and spinner and shows cancel. Leaving it calls doneEdit,
 * which sends a new EMUser to RequestManager.updateUserInfo with this screen as the listener. On
 * success the app's user is reloaded. On error changeEditStatus runs again so the input can be
 * retried, and cancel puts back the stored values without sending anything.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class UserInfoScreen extends EMScreen implements View.OnClickListener, EMListView.onEmItemClickListener, OnStringDataLoadListener {

	private EMViewWithMask mBodyView;
	/**
	 * True while the fields are editable; changeEditStatus and cancelEdit flip it, so the steps
	 * before the flip read it as the mode the click started from.
	 */
	private boolean mIsEdit;

	public UserInfoScreen(Context context, String screenId) {
		super(context, screenId);

		LayoutInflater li = LayoutInflater.from(EMApplication.getInstance().getBaseActivity());
		View contentView = li.inflate(R.layout.view_my_info, null);

		setContentView(contentView);
	}

	@Override
	public void onStart() {
		// Runs on every onStart, so the fields and spinner are refilled from the current user each
		// time the screen starts.
		initView();
		super.onStart();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		initEventListenter();
		initData();
	}

	private void initData() {
		EMUser user = EMApplication.getInstance().getCurrentUser();
		EditText nameEtv = (EditText) findViewById(R.id.etv_name);
		nameEtv.setText(user.realName);

		EditText phoneEtv = (EditText) findViewById(R.id.etv_phone);
		phoneEtv.setText(user.tel);

		EditText emailEtv = (EditText) findViewById(R.id.etv_email);
		emailEtv.setText(user.email);

		EditText idNoEtv = (EditText) findViewById(R.id.etv_id_no);
		idNoEtv.setText(user.credentialsNo);

		// 卡类型选择
		Spinner sp = (Spinner) findViewById(R.id.sp_id_type);
		// Each Credential carries the type code that is matched against user.credentialsType
		// below, and the order here is the spinner order.
		ArrayList<EMUser.Credential> credentilas = new ArrayList<EMUser.Credential>();
		credentilas.add(user.new Credential(1, getResources().getString(R.string.id_card)));
		credentilas.add(user.new Credential(2, getResources().getString(R.string.military_id)));
		credentilas.add(user.new Credential(3, getResources().getString(R.string.passport)));
		
		ArrayAdapter<EMUser.Credential> adapter = new ArrayAdapter<EMUser.Credential>(EMApplication.getInstance(), android.R.layout.simple_spinner_item,  credentilas); 
		adapter.setDropDownViewResource(R.layout.view_spinner_cell);
		sp.setAdapter(adapter); 
		// Selects the position whose type equals the stored type, e.g. credentialsType 2 selects
		// position 1; with no match the spinner keeps its default first entry.
		for (int i = 0; i < credentilas.size(); i++) {
			if (credentilas.get(i).type == user.credentialsType) {
				sp.setSelection(i);
			}
		}
		
		// A user with no name, phone or ID number (a new user may have none yet) opens straight in
		// edit mode.
		if (TextUtils.isEmpty(user.realName) && TextUtils.isEmpty(user.tel) && TextUtils.isEmpty(user.credentialsNo)) {
			// On a first start mIsEdit is still false, so this takes the branch that enters edit
			// mode.
			changeEditStatus();
		}
	}

	private void initEventListenter() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		btn.setOnClickListener(this);

		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 编辑（完成）
		case R.id.btn_edit:
			changeEditStatus();
			break;
			
		// 取消编辑
		case R.id.btn_cancel:
			cancelEdit();
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * 取消编辑
	 */
	private void cancelEdit() {
		((Button) findViewById(R.id.btn_edit)).setText(R.string.edit);
		findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
		// changeEditStatus shows cancel only when entering edit mode, so this toggle flips the
		// flag from true back to false.
		mIsEdit = !mIsEdit;
		SystemUtil.closeKeyBoard();
		changeToEditState(false);
		// Puts back the stored values and locks the ID type, as outside edit mode.
		EMUser user = EMApplication.getInstance().getCurrentUser();
		((EditText) findViewById(R.id.etv_name)).setText(user.realName);
		((EditText) findViewById(R.id.etv_phone)).setText(user.tel);
		((EditText) findViewById(R.id.etv_email)).setText(user.email);
		((EditText) findViewById(R.id.etv_id_no)).setText(user.credentialsNo);
		Spinner sp = (Spinner) findViewById(R.id.sp_id_type);
		sp.setEnabled(false);
		// Uses the same type-code match as initData, over the adapter's own items, so the spinner
		// returns to the stored ID type.
		for (int i = 0; i < sp.getCount(); i++) {
			if (((EMUser.Credential) sp.getItemAtPosition(i)).type == user.credentialsType) {
				sp.setSelection(i);
			}
		}
	}

	/**
	 * 改变编辑状态
	 */
	private void changeEditStatus() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		
		Spinner sp = (Spinner) findViewById(R.id.sp_id_type);
		
		// Leaving edit mode locks the spinner and sends the typed values through doneEdit before
		// the fields are disabled below.
		if (mIsEdit) {
			sp.setEnabled(false);
			btn.setText(R.string.edit);
			cancelBtn.setVisibility(View.INVISIBLE);
			SystemUtil.closeKeyBoard((EditText) findViewById(R.id.etv_name));
			doneEdit();
		} else {
			sp.setEnabled(true);
			btn.setText(R.string.ok);
			cancelBtn.setVisibility(View.VISIBLE);
			SystemUtil.showKeyBoard();
		}

		// Passes the new mode before mIsEdit is flipped, so the fields are enabled exactly when
		// edit mode is entered.
		changeToEditState(!mIsEdit);
		mIsEdit = !mIsEdit;
	}

	/**
	 * 设置成编辑状态
	 * 
	 * @param isEdit
	 */
	private void changeToEditState(boolean isEdit) {
		changEtvEnableStatus(R.id.etv_name, isEdit);
		changEtvEnableStatus(R.id.etv_phone, isEdit);
		changEtvEnableStatus(R.id.etv_email, isEdit);
		changEtvEnableStatus(R.id.etv_id_no, isEdit);
	}

	private void changEtvEnableStatus(int resId, boolean isEdit) {
		EditText editText = (EditText) findViewById(resId);
		editText.setEnabled(isEdit);
	}

	/**
	 * 完成编辑
	 */
	private void doneEdit() {
		// Builds a fresh EMUser with only uid copied from the current user, so the app's user
		// object stays unchanged until onStringDataLoaded asks for a reload.
		EMUser user = new EMUser();
		user.uid = EMApplication.getInstance().getCurrentUser().uid;
		
		EditText nameEtv = (EditText) findViewById(R.id.etv_name);
		user.realName = nameEtv.getText().toString().trim();
		EditText phoneEtv = (EditText) findViewById(R.id.etv_phone);
		user.tel = phoneEtv.getText().toString().trim();
		user.email = ((EditText) findViewById(R.id.etv_email)).getText().toString().trim();
		Spinner sp = (Spinner) findViewById(R.id.sp_id_type);
		// The adapter always holds the three Credential objects built in initData, so the selected
		// item is one of them.
		user.credentialsType = ((EMUser.Credential) sp.getSelectedItem()).type;
		EditText idNoEtv = (EditText) findViewById(R.id.etv_id_no);
		user.credentialsNo = idNoEtv.getText().toString().trim();
		
		RequestManager.updateUserInfo(this, user);
	}

	@Override
	public void onItemClick(View parentView, View view, int position) {
	}
	
	@Override
	public void onStringDataLoaded(String data) {
		// On success the app reloads its user, the fields stay locked, and the returned text is
		// shown as the message.
		EMApplication.getInstance().reloadUserInfo();
		changeToEditState(false);
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
		// When this arrives after changeEditStatus has finished, mIsEdit is false, so this call
		// re-enters edit mode with the typed values still in place for a retry.
		changeEditStatus();
	}
}
