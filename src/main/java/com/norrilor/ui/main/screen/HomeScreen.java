/*
 * Home screen that shows a product list and a search box leading to ProductListScreen. onStart
 * builds the list: a HomeListAdapter in an EMListView, wrapped in an EMViewWithMask that receives
 * its data-load events and is added to ll_body_con. onPause and onResume call setSwitchStatus with
 * true and false, and onStop calls stopSwitch, so mAdapter must already exist; initView creates it
 * in onStart. A search starts from the keyboard's search action or from the search button, which
 * is shown only while the search field has focus.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.HomeListAdapter;
import com.norrilor.ui.main.framework.EMScreen;

public class HomeScreen extends EMScreen implements TextView.OnEditorActionListener,View.OnFocusChangeListener ,View.OnClickListener {
	private static final String TAG ="HomeScreen";
	private HomeListAdapter mAdapter;
	
	public HomeScreen(Context context, String tag) {
		super(context, tag);
		setContentView(R.layout.view_home);
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart...................");
		initView(context);
		super.onStart();
	}
	@Override
	public void onPause() {
		mAdapter.setSwitchStatus(true);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mAdapter.setSwitchStatus(false);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		mAdapter.stopSwitch();
		super.onStop();
	}

	/*****************************************Initize************************************/
	private void initView(Context context){
		initEventListener();
		mAdapter = new HomeListAdapter(context);
		EMViewWithMask maskView = new EMViewWithMask(context);
		EMListView listView = new EMListView(context);
		// The list has a header and no footer.
		listView.needHeader = true;
		listView.needFooter = false;
		listView.setEMAdapter(mAdapter);
		listView.setOnDataLoadListener(maskView);
		// A transparent selector and a null divider keep row taps and gaps from drawing over the
		// adapter's own row backgrounds.
		listView.setSelector(R.drawable.bg_transparency);
		listView.setDivider(null);
		maskView.setView(listView);
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		con.addView(maskView);
		
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
	}
	
	private void initEventListener(){
		 EditText searchEditText = (EditText) findViewById(R.id.et_search);
		 searchEditText.setOnFocusChangeListener(this);
		 searchEditText.setOnEditorActionListener(this);
	}
	/***********************************Event Handlers*****************************/
	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the search action is consumed; returning false for any other action leaves it to
		// the default editor handling.
		if(actionId ==EditorInfo.IME_ACTION_SEARCH ){
			goToSearchView(v.getText().toString());
			handled =true;
		}
		return handled;
	}
	
	private void goToSearchView(String key){
		// The same key goes into the request config and the screen's search key; an empty key is
		// passed on as it is.
		ProductListRequestConfig config = new ProductListRequestConfig();
		config.key = key;
		
		ProductListScreen screen = new ProductListScreen(EMApplication.getInstance(), "product_list_view");
		screen.setSearchMode(true);
		screen.setSearchKey(key);
		screen.setRequestConfig(config);
		
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
		SystemUtil.closeKeyBoard();
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Button searchButton = (Button) findViewById(R.id.btn_search);
		if(hasFocus){
			searchButton.setVisibility(View.VISIBLE);
		}
		else{
			// GONE also removes the button from the layout, so it takes no space while the field
			// lacks focus.
			searchButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The only handled id is btn_search, which opens a search for the field's current text.
		switch(v.getId()){
		case R.id.btn_search:
			EditText searchEditText = (EditText) findViewById(R.id.et_search);
			goToSearchView(searchEditText.getText().toString());
		}
	}


}
