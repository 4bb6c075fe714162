/*
 * Signs a user in with name and password and links to the cart, more and sign-up screens. Login
 * sends the request through RequestManager with this screen as the listener and shows a loading
 * dialog that both callbacks close. On success the returned EMUser becomes the application's
 * current user. It is also saved through SystemData when auto-login is checked. This screen is
 * then replaced by MyEmScreen.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

public class LoginScreen extends EMScreen implements
		View.OnClickListener,OnBasicDataLoadListener<EMUser>{

	public LoginScreen(Context context,String tag){
		super(context,tag);
		setContentView(R.layout.view_login);
	}
	
	/* (non-Javadoc)
	 * @see com.norrilor.ui.main.framework.EMScreen#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		initEventListener();
	}

	/*****************************************Initialize************************************/
	private void initEventListener() {
		Button login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		
		Button signUp = (Button) findViewById(R.id.btn_sign_up);
		signUp.setOnClickListener(this);
		
		Button more = (Button) findViewById(R.id.btn_more);
		more.setOnClickListener(this);
		
		Button cart = (Button) findViewById(R.id.btn_cart);
		cart.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.norrilor.ui.main.framework.EMScreen#onResume()
	 */
	@Override
	public void onResume() {
		final EditText nameEditText = (EditText) findViewById(R.id.etv_name);
		// Posting defers the focus change until the view's queue runs, so the name field holds the
		// cursor before the keyboard is shown.
		nameEditText.post(new Runnable() {
			public void run() {
				nameEditText.clearFocus();
				nameEditText.requestFocus();
			}
		});
		SystemUtil.showKeyBoard();
		super.onResume();
	}
	
	

	/**
	 * Method Type:														  Event Handlers
	 * Method Description:
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cart:
			goToCartScreen();
			break;
		case R.id.btn_more:
			getToMoreScreen();
			break;
		case R.id.btn_sign_up:
			SignUp();
			break;
		case R.id.btn_login:
			Login();
			break;
		}
	}

	/**
	 * Each navigation builds a new screen instance, starts it on the base activity and closes the
	 * keyboard.
	 */
	private void goToCartScreen() {
		CartScreen screen = new CartScreen(EMApplication.getInstance(),
				"screen_cart");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
		SystemUtil.closeKeyBoard();
	}

	private void getToMoreScreen() {
		MoreScreen screen = new MoreScreen(EMApplication.getInstance(),
				"screen_more");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
		SystemUtil.closeKeyBoard();
	}

	private void SignUp() {
		SignUpScreen screen = new SignUpScreen(EMApplication.getInstance(),
				"screen_sign_up");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
		SystemUtil.closeKeyBoard();
	}

	private void Login() {
		EditText nameEditText = (EditText) findViewById(R.id.etv_name);
		// Name and password are sent as typed, with no trimming or empty check; the server's reply
		// decides the result.
		String userName = nameEditText.getText().toString();
		EditText pwdEditText = (EditText) findViewById(R.id.etv_pwd);
		String pwd = pwdEditText.getText().toString();

		RequestManager.login(this, userName, pwd);
		SystemUtil.showLoadingDialog();
		SystemUtil.closeKeyBoard();
	}

	/* (non-Javadoc)
	 * @see com.norrilor.lib.intf.OnBasicDataLoadListener#onBaseDataLoadErrorHappened(int, java.lang.String)
	 */
	@Override
	public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
		SystemUtil.closeLoadingDialog();
		// The toast uses the application context, unlike the other screens, which use
		// getContext().
		Toast.makeText(EMApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
	}

	/* (non-Javadoc)
	 * @see com.norrilor.lib.intf.OnBasicDataLoadListener#onBaseDataLoaded(java.lang.Object)
	 */
	@Override
	public void onBaseDataLoaded(EMUser data) {
		SystemUtil.closeLoadingDialog();
		// The user becomes current whether or not auto-login is checked; the checkbox only
		// controls whether it is also written to storage.
		EMApplication.getInstance().setCurrentUser(data);
		CheckBox cbx = (CheckBox) findViewById(R.id.cbx_auto_login);
		//save the user's information to storage
		if(cbx.isChecked())
		{
			SystemData.saveCurrentUser(data);
		}
		MyEmScreen screen = new MyEmScreen(EMApplication.getInstance(), "screen_my_em");
		// replaceScreen is used instead of startScreen, which the other navigation methods here
		// call.
		EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
	}
}
