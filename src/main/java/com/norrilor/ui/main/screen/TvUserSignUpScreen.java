/*
 * Finishes sign-up for a user whose earlier reply carried a tvuid: the same name, password and
 * referral form as SignUpScreen, sent with that id. Success stores the returned user and opens
 * MyEmScreen through startScreenWithClean; failure shows a fixed login error instead of the server
 * message. setTvUserId must be called before the button is tapped, because signUp sends mTvuid.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

public class TvUserSignUpScreen extends EMScreen implements View.OnClickListener, OnBasicDataLoadListener<EMUser> {
    private static final String TAG = "TvUserSignUpScreen";

    /**
     * Id passed on from SignUpScreen and sent as the last sign-up argument.
     */
    private String mTvuid;

    public TvUserSignUpScreen(Context context, String tag) {
        super(context, tag);
        // The layout and listener are built in the constructor, so the views exist before
        // setTvUserId or onStart is called.
        initView(context);
    }

    public void setTvUserId(String tvUid) {
        mTvuid = tvUid;
    }

    private void initView(Context context) {
        setContentView(R.layout.view_tv_user_sign_up);
        initEventListener();
    }

    @Override
    public void onResume() {
        final EditText etv = (EditText) findViewById(R.id.etv_name);
        // Posted so that it runs after the current view work; clearing focus and then requesting
        // it moves focus onto the name box.
        etv.post(new Runnable() {
            @Override
            public void run() {
                etv.clearFocus();
                etv.requestFocus();
            }
        });
        SystemUtil.showKeyBoard();
        super.onResume();
    }

    private void initEventListener() {
        Button btn = (Button) findViewById(R.id.btn_sign_up);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sign_up:
            signUp();
            break;
        }
    }

    private void signUp() {
        CheckBox cb = (CheckBox) findViewById(R.id.cbx_agree);
        // Nothing is sent unless the agreement box is ticked; the loading dialog is closed by
        // Login or by the error callback.
        if (cb.isChecked()) {
            EditText et = (EditText) findViewById(R.id.etv_name);
            String name = et.getText().toString().trim();
            et = (EditText) findViewById(R.id.edit_pwd);
            String pwd = et.getText().toString().trim();
            et = (EditText) findViewById(R.id.etv_commend);
            String recommend = et.getText().toString().trim();
            RequestManager.signUp(this, name, pwd, recommend, mTvuid);
            SystemUtil.showLoadingDialog();
        } else {
            Toast.makeText(getContext(), R.string.agreement_info, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBaseDataLoaded(EMUser data) {
        Log.v(TAG, "The dynamicKey received");
        EMApplication.getInstance().setCurrentUser(data);
        Login();
    }

    @Override
    public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
        SystemUtil.closeLoadingDialog();
        // Shows a fixed string; errorCode and errorMsg are not used.
        Toast.makeText(EMApplication.getInstance(), R.string.login_error, Toast.LENGTH_SHORT).show();
    }

    private void Login() {
        SystemUtil.closeLoadingDialog();
        MyEmScreen screen = new MyEmScreen(EMApplication.getInstance(), "screen_my_em");
        EMApplication.getInstance().getBaseActivity().startScreenWithClean(screen);
        SystemUtil.closeKeyBoard();
    }

}
