/*
 * Lets the user enter a new delivery contact, or edit the one passed to setContact, and send it to
 * the server. The three area spinners (province, city, direct) are filled by background tasks
 * queued through IWebServicesUtil. Each task posts its ArrayList<EMArea> to mUpdateAreaHandler,
 * which fills the matching spinner. Loading cascades downward: initData loads provinces, a
 * province selection loads cities, and every city update loads directs. When mContact is set
 * before onStart, its fields prefill the form and its saved ids choose the selections; otherwise
 * default names from string resources do.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.lib.logic.others.AreaManager;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.adapter.AreaAdapter;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class CreateAddressScreen extends EMScreen implements AdapterView.OnItemSelectedListener,View.OnClickListener,OnStringDataLoadListener{
	/**
	 * Message.what codes that tell mUpdateAreaHandler which spinner the list in msg.obj belongs
	 * to.
	 */
	protected static final int 
							UPDATE_PROVINCE = 0,
							UPDATE_CITY = 1,
							UPDATE_DIRECT = 2;
	//if this screen is used to show  data of an existed address,  mIsModifyMode will be set to true
	//,or else ,it will be false.
	private boolean mIsModifyMode ;
	//the information of the editing contact
	private EMContact mContact;
	//this signal is to prevent the address from being submitted more than once
	private boolean mIsSaved;
	
	/**
	 * A Handler built with the no-argument constructor is bound to the looper of the thread that
	 * creates the screen, so the background tasks' results touch the views only on that thread.
	 */
	private Handler mUpdateAreaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case UPDATE_PROVINCE:
					// For a new address the id is "", which updateSpinner ignores because it
					// chooses by default name whenever mContact is null.
					String selectedId = (mContact==null?"":mContact.provinceId);
					updateSpinner(R.id.sp_province,msg.obj,selectedId);
					break;
				case UPDATE_CITY:
					selectedId = (mContact==null?"":mContact.cityId);
					updateSpinner(R.id.sp_city,msg.obj,selectedId);
					// Reloads directs for whichever city is selected after the refill, so the
					// third spinner follows the new city list without waiting for a selection
					// event.
					updateDirects(((Spinner) findViewById(R.id.sp_city)).getSelectedItemPosition());
					break;
				case UPDATE_DIRECT:
					selectedId = (mContact==null?"":mContact.areaId);
					updateSpinner(R.id.sp_direct,msg.obj,selectedId);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/*****************************************Constructors and life cycle functions************************************/
	public CreateAddressScreen(Context context, String tag) {
		super(context, tag);
		View view = LayoutInflater.from(EMApplication.getInstance().getBaseActivity()).inflate(R.layout.view_create_address, null);
		setContentView(view);
	}
	
	
	public void setModifyMode(){
		mIsModifyMode = true;
	}
	
	public void setContact(EMContact contact) {
		mContact = contact;
	}
	
	@Override
	public void onStart() {
		// initView runs before super.onStart, so setContact must be called before the screen
		// starts for the form to be prefilled.
		initView();
		super.onStart();
	}
	
	@Override
	public void onResume() {
		final EditText nameEditText = (EditText) findViewById(R.id.etv_name);
		// Posting defers the focus change until the view's queue runs; clearing and then
		// requesting focus puts the cursor in the name field so the keyboard shown next types
		// there.
		nameEditText.post(new Runnable() {
			public void run() {
				nameEditText.clearFocus();
				nameEditText.requestFocus();
			}
		});
		SystemUtil.showKeyBoard();
		super.onResume();
	}

	@Override
	public void onStop() {
		AreaManager.getInstance().release();
		super.onStop();
	}
	
	
	
	
	/*****************************************Initialization************************************/
	//init every part of the view
	private void initView(){
		Spinner SpProvince = (Spinner) findViewById(R.id.sp_province);
		SpProvince.setOnItemSelectedListener(this);
		// Each spinner starts with its own empty AreaAdapter; updateSpinner and the background
		// tasks cast getAdapter() back to AreaAdapter, so this type must be kept.
		AreaAdapter provinceAdapter = new AreaAdapter(EMApplication.getInstance());
		SpProvince.setAdapter(provinceAdapter);
		
		Spinner SpCity = (Spinner) findViewById(R.id.sp_city);
		SpCity.setOnItemSelectedListener(this);
		AreaAdapter cityAdapter = new AreaAdapter(EMApplication.getInstance());
		SpCity.setAdapter(cityAdapter);
		
		Spinner SpDirect = (Spinner) findViewById(R.id.sp_direct);
		SpDirect.setOnItemSelectedListener(this);
		AreaAdapter directAdapter = new AreaAdapter(EMApplication.getInstance());
		SpDirect.setAdapter(directAdapter);
		
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		Button btnSetDefault = (Button) findViewById(R.id.btn_set_default);
		btnSetDefault.setOnClickListener(this);
		
		initData();
	}
	
	private void initData(){
		//only the data of spinner 'province' is loaded here
		initCommonData();
		
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		EMRunnable runable = new EMRunnable(EMRunnable.TYPE_DEFAULT){
			@Override
			public void run() {
				// The task only fetches; the spinner is changed later by the handler. If
				// getProvinces returns null, updateSpinner skips it and the spinner stays empty.
				ArrayList<EMArea> datas = AreaManager.getInstance().getProvinces();
				mUpdateAreaHandler.obtainMessage(UPDATE_PROVINCE, datas).sendToTarget();
			}
		};
		util.addRequestTast(runable);
	}

	private void initCommonData(){
		if(mContact!=null){
			//title
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(R.string.edit_address);
			
			//user name
			EditText etvName = (EditText) findViewById(R.id.etv_name);
			etvName.setText(mContact.userName);
			//phone
			EditText etvPhone = (EditText) findViewById(R.id.etv_phone);
			etvPhone.setText(mContact.phone);
			//address
			EditText etvAddr = (EditText) findViewById(R.id.etv_addr);
			etvAddr.setText(mContact.address);
			//postcode
			EditText etvCode = (EditText) findViewById(R.id.etv_code);
			etvCode.setText(mContact.code);
			//is the default address
			CheckBox cbxIsDefault = (CheckBox) findViewById(R.id.cbx_set_to_default);
			// setAsDefault is an int flag where 1 marks the default address.
			cbxIsDefault.setChecked(mContact.setAsDefault==1);
			// The set-default button is made visible only here, where mContact is non-null, which
			// setToDefaultAddress relies on when it reads mContact.addrid.
			findViewById(R.id.btn_set_default).setVisibility(View.VISIBLE);
		}
	}
	
	/*****************************************Event handlers************************************/
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A province selection reloads cities and a city selection reloads directs; a direct
		// selection only changes the postcode below.
		switch(parent.getId()){
		case R.id.sp_province:
			updateCitys(position);
			break;
		case R.id.sp_city:
			updateDirects(position);
			break;
		}
		//set the post code 
		EditText codeEditText = (EditText) findViewById(R.id.etv_code);
		
		// Any selection event, at any of the three levels, writes that area's postCode into the
		// code field and replaces what was typed or prefilled there.
		EMArea area = (EMArea) parent.getAdapter().getItem(position);
		codeEditText.setText(area.postCode);
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing to do
	}

	
	//update the areas of the spinners which show provinces, cities and directs
	private void updateSpinner(int resId,Object obj,String selectedId){
		// A null list leaves the spinner's data and selection unchanged.
		if(obj!=null){
			//update data
			Spinner sp = (Spinner) findViewById(resId);
			AreaAdapter adapter = (AreaAdapter) sp.getAdapter();
			@SuppressWarnings("unchecked")
			ArrayList<EMArea> datas =(ArrayList<EMArea>) obj;
			adapter.setData(datas);

			//if edit an exised address ,we should set the current focused items to the according values
			if(mContact!=null){
				// In edit mode the contact's saved id picks the row: if provinceId matches the
				// third province, position 2 is selected.
				int position = ((AreaAdapter)sp.getAdapter()).getPositionByAreaId(selectedId);
				sp.setSelection(position);
			}
			else//when create a new one,set the selected items to default ones
			{
				// For a new address, each spinner's default area is found by its display name from
				// a string resource keyed on the spinner id.
				int strResId = 0;
				switch(resId){
					case R.id.sp_province:
						strResId = R.string.default_province;
						break;
					case R.id.sp_city:
						strResId = R.string.default_city;
						break;
					case R.id.sp_direct:
						strResId = R.string.default_direct;
						break;
				}
				int position = ((AreaAdapter)sp.getAdapter()).getPositionByAreaName(getResources().getString(strResId));
				sp.setSelection(position);		
			}
			// Redraws the spinner after both the data and the selection have changed.
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * position is read from the city adapter when the task runs, not when it is queued. If that
	 * row holds no city, no message is sent and the direct spinner keeps its old list.
	 */
	private void updateDirects(final int position) {
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		EMRunnable runable = new EMRunnable(EMRunnable.TYPE_DEFAULT){
			@Override
			public void run() {
				Spinner SpCity = (Spinner) findViewById(R.id.sp_city);
				AreaAdapter cityAdapter = (AreaAdapter) SpCity.getAdapter();
				EMArea city= (EMArea) cityAdapter.getItem(position);
				if(city!=null){
					ArrayList<EMArea> datas = AreaManager.getInstance().getDirect(city.id);
					mUpdateAreaHandler.obtainMessage(UPDATE_DIRECT, datas).sendToTarget();		
				}
			}
		};
		util.addRequestTast(runable);
	}

	/**
	 * position is looked up in the province adapter when the task runs. If that row holds no
	 * province, no message is sent and the city spinner keeps its current list.
	 */
	private void updateCitys(final int position) {
		IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
		EMRunnable runable = new EMRunnable(EMRunnable.TYPE_DEFAULT){
			@Override
			public void run() {
				Spinner SpProvince = (Spinner) findViewById(R.id.sp_province);
				AreaAdapter provinceAdapter = (AreaAdapter) SpProvince.getAdapter();
				EMArea province = (EMArea) provinceAdapter.getItem(position);
				if(province!=null){
					ArrayList<EMArea> datas = AreaManager.getInstance().getCity(province.id);
					mUpdateAreaHandler.obtainMessage(UPDATE_CITY, datas).sendToTarget();		
				}
			}
		};
		util.addRequestTast(runable);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_save:
				saveAddress();
				break;
			case R.id.btn_set_default:
				setToDefaultAddress();
				break;	
		}
	}

	private void setToDefaultAddress() {
		RequestManager.setDefaultContact(this, mContact.addrid);
	}

	/**
	 * mIsSaved is set before the request so repeated taps submit only once. It is cleared when
	 * validation fails or the server reports an error.
	 */
	private void saveAddress() {
		if(!mIsSaved){
			mIsSaved = true;
			EMContact contact = new EMContact();
			// When editing, mContact itself is changed, so its fields hold the new values even if
			// the request later fails.
			if(mContact!=null) contact = mContact;
			//uid
			contact.uid = EMApplication.getInstance().getCurrentUser().uid;
			//province id, city id and area id
			Spinner SpProvince = (Spinner) findViewById(R.id.sp_province);
			EMArea province = (EMArea) SpProvince.getSelectedItem();
			// An empty spinner has no selected item, so the id stays at the contact's current
			// value, or the EMContact default for a new contact.
			if(province!=null){
				contact.provinceId = province.id;
			}
			
			Spinner SpCity = (Spinner) findViewById(R.id.sp_city);
			EMArea city = (EMArea) SpCity.getSelectedItem();
			if(city!=null){
				contact.cityId= city.id;
			}
			
			Spinner SpDirect = (Spinner) findViewById(R.id.sp_direct);
			EMArea direct = (EMArea) SpDirect.getSelectedItem();
			if(direct!=null){
				contact.areaId= direct.id;
			}
			
			//name
			EditText nameEditText = (EditText) findViewById(R.id.etv_name);
			contact.userName = nameEditText.getText().toString().trim();
			//phone
			EditText phoneEditText = (EditText) findViewById(R.id.etv_phone);
			contact.phone = phoneEditText.getText().toString().trim();
			//address
			EditText addressEditText = (EditText) findViewById(R.id.etv_addr);
			contact.address = addressEditText.getText().toString().trim();
			//code
			EditText codeEditText = (EditText) findViewById(R.id.etv_code);
			contact.code = codeEditText.getText().toString().trim();
			//set as default address
			CheckBox cbxDefaultAddress = (CheckBox) findViewById(R.id.cbx_set_to_default);
			// The flag is only written when the box is checked; an unchecked box leaves
			// setAsDefault at its current value.
			if(cbxDefaultAddress.isChecked()){
				contact.setAsDefault = 1;
			}
			
			// Only name, phone and address are required, checked after trimming, so a name of "  "
			// counts as empty. Postcode and areas are not checked.
			if(!contact.userName.equals("")&&!contact.phone.equals("")&&!contact.address.equals(""))
			{
				RequestManager.updateNewAddress(this, contact);
				// The loading dialog is closed in onStringDataLoaded or onStringDataLoadErrorHappened.
				SystemUtil.showLoadingDialog();
			}
			else{
				//nothing was submitted, so allow another attempt
				mIsSaved = false;
				Toast.makeText(getContext(), R.string.warn_can_not_been_null, Toast.LENGTH_SHORT).show();
			}
		}
		
	}


	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		SystemUtil.closeLoadingDialog();
		// Clearing the flag lets the user tap save again after a failed request.
		mIsSaved = false;
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onStringDataLoaded(String data) {
		SystemUtil.closeLoadingDialog();
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
		// On success mIsSaved stays true, and backToPreScreenNeedUpdate is used instead of
		// backToPreScreen when leaving.
		EMApplication.getInstance().getBaseActivity().backToPreScreenNeedUpdate();
	}

}
