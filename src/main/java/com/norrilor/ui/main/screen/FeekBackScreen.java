/*
 * Collects an email and a message and sends them as feedback through RequestManager, with this
 * screen as the reply listener. onStart attaches the button listeners. send checks the fields,
 * then closes the keyboard and shows a loading dialog. Both callbacks close the dialog; only
 * success shows the server's text and returns to the previous screen.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

public class FeekBackScreen  extends EMScreen implements View.OnClickListener, OnStringDataLoadListener{
	

	public FeekBackScreen(Context context, String tag) {
		super(context, tag);
		setContentView(R.layout.view_feed_back);
	}
	
	
	/* (non-Javadoc)
	 * @see com.norrilor.ui.main.framework.EMScreen#onStart()
	 */
	@Override
	public void onStart() {
		initEventListener();
		super.onStart();
	}

	
	/*****************************************Initialize************************************/
	private void initEventListener(){
		//reset button
		Button btnReset = (Button) findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(this);
		
		//send button
		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_reset:
			reset();
			break;
		case R.id.btn_send:
			send();
			break;
		}
	}


	/* (non-Javadoc)
	 * @see com.norrilor.ui.main.framework.EMScreen#onResume()
	 */
	@Override
	public void onResume() {
		final EditText contentEditText = (EditText) findViewById(R.id.etv_content);
		// Posting defers the focus change until the view's queue runs, so the content field gets
		// the cursor before the keyboard is shown.
		contentEditText.post(new Runnable() {
			public void run() {
				contentEditText.clearFocus();
				contentEditText.requestFocus();
			}
		});
		SystemUtil.showKeyBoard();
		super.onResume();
	}
	
	private void send(){
		// The email is read from the field with id etv_name.
		EditText emailEditText = (EditText)findViewById(R.id.etv_name);
		String email = emailEditText.getText().toString().trim();
		
		EditText contentEditText = (EditText) findViewById(R.id.etv_content);
		String content = contentEditText.getText().toString().trim();
		
		// Email is checked first, so with both fields empty only the email warning appears; the
		// email's format is not checked.
		if(email.equals("")){
			Toast.makeText(getContext(),R.string.warn_email_can_not_been_null, Toast.LENGTH_SHORT).show();
		}
		else if(content.equals("")){
			Toast.makeText(getContext(),R.string.warn_con_can_not_been_null, Toast.LENGTH_SHORT).show();
		}else{
			RequestManager.feedBack(this,email,content);
			// The loading dialog shown here is closed in both answers' callbacks.
			SystemUtil.closeKeyBoard();
			SystemUtil.showLoadingDialog();
		}
	}
	
	private void reset(){
		EditText contentEditText = (EditText) findViewById(R.id.etv_content);
		// Only the content is cleared; the email field keeps its text.
		contentEditText.setText("");
	}

	/* (non-Javadoc)
	 * @see com.norrilor.lib.logic.webservices.OnStringDataLoadListener#onStringDataLoadErrorHappened(int, java.lang.String)
	 */
	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		SystemUtil.closeLoadingDialog();
		// On error the screen stays, so the user can edit and send again.
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}


	/* (non-Javadoc)
	 * @see com.norrilor.lib.logic.webservices.OnStringDataLoadListener#onStringDataLoaded(java.lang.String)
	 */
	@Override
	public void onStringDataLoaded(String data) {
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
		SystemUtil.closeLoadingDialog();
		EMApplication.getInstance().getBaseActivity().backToPreScreen();
	}


}
