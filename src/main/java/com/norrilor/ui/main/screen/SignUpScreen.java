/*
 * Registration screen with two tabs: one sends name, password and referral to
 * RequestManager.signUp, the other swaps in a body that binds by name and id. Both requests answer
 * through onBaseDataLoaded or onBaseDataLoadErrorHappened. A reply with a tvuid replaces this
 * screen with TvUserSignUpScreen; otherwise the reply is stored as the current user and MyEmScreen
 * is opened through startScreenWithClean. The loading dialog shown at sign-up is closed on each
 * reply path.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emscrollview.EMScrollView;
import com.norrilor.ui.main.framework.EMScreen;

public class SignUpScreen extends EMScreen implements View.OnClickListener, OnBasicDataLoadListener<EMUser> {
    private static final String TAG = "SignUpScreen";

    /**
     * Selected tab; initView starts it at tv_new, and mTypeClickListener relies on it being
     * non-null.
     */
    private TextView mLastSelected;

    public SignUpScreen(Context context, String tag) {
        super(context, tag);
        setContentView(R.layout.view_sign_up);
    }

    @Override
    public void onStart() {
        initView(context);
        super.onStart();
    }

    /**
     * Ignores taps on the tab that is already selected; otherwise moves the selected state and
     * swaps the body layout.
     */
    private View.OnClickListener mTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!v.equals(mLastSelected)) {
                v.setSelected(true);
                mLastSelected.setSelected(false);
                mLastSelected = (TextView) v;
                changeViewBySelected(v);
            }
        }
    };

    private void initView(Context context) {
        initEventListener();
        TextView tv = (TextView) findViewById(R.id.tv_new);
        mLastSelected = tv;
        tv.setOnClickListener(mTypeClickListener);
        tv = (TextView) findViewById(R.id.tv_old);
        tv.setOnClickListener(mTypeClickListener);
        mLastSelected.setSelected(true);
    }

    private void initEventListener() {
        Button btn = (Button) findViewById(R.id.btn_sign_up);
        btn.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_agreement);
        tv.setOnClickListener(this);
    }

    /**
     * Focuses the name box and raises the keyboard each time the screen resumes.
     */
    @Override
    public void onResume() {
        requestFocueOnEditView();
        SystemUtil.showKeyBoard();
        super.onResume();
    }

    /**
     * Posting runs the focus change on the view's message queue after the current work; clearing
     * focus first and then requesting it moves focus onto the name box.
     */
    private void requestFocueOnEditView() {
        final EditText etv = (EditText) findViewById(R.id.etv_name);
        etv.post(new Runnable() {
            @Override
            public void run() {
                etv.clearFocus();
                etv.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sign_up:
            signUp();
            break;
        case R.id.tv_agreement:
            goToAgreeMentScreen();
            break;
        // btn_bind exists only in the bind body, where initBindView registers this listener.
        case R.id.btn_bind:
            bindUser();
            break;
        }

    }

    private void goToAgreeMentScreen() {
        HtmlScreen screen = new HtmlScreen(getContext(), "screen_html");
        screen.setContent(getResources().getString(R.string.registration_agreement), "register.html");
        EMApplication.getInstance().getBaseActivity().startScreen(screen);
    }

    /**
     * Sends the trimmed name and id; no loading dialog is shown for this request.
     */
    private void bindUser() {
        EditText et = (EditText) findViewById(R.id.etv_name);
        String name = et.getText().toString().trim();
        et = (EditText) findViewById(R.id.etv_id);
        String id = et.getText().toString().trim();
        RequestManager.bindUser(this, name, id);
    }

    /**
     * Requires the agreement box to be ticked. The fields are trimmed and sent with null as the
     * last argument, where TvUserSignUpScreen passes its tvuid.
     */
    private void signUp() {
        CheckBox cb = (CheckBox) findViewById(R.id.cbx_agree);
        if (cb.isChecked()) {
            EditText et = (EditText) findViewById(R.id.etv_name);
            String name = et.getText().toString().trim();
            et = (EditText) findViewById(R.id.edit_pwd);
            String pwd = et.getText().toString().trim();
            et = (EditText) findViewById(R.id.etv_commend);
            String recommend = et.getText().toString().trim();
            RequestManager.signUp(this, name, pwd, recommend, null);
            // The dialog is closed in Login, goToTvUserSignScreen or onBaseDataLoadErrorHappened.
            SystemUtil.showLoadingDialog();
        } else {
            Toast.makeText(getContext(), R.string.agreement_info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body's buttons are registered again after each swap: initEventListener for the sign-up
     * body and initBindView for the bind body.
     */
    private void changeViewBySelected(View v) {
        EMScrollView es = (EMScrollView) findViewById(R.id.hs_con);
        if (v.getId() == R.id.tv_new) {
            es.setContextView(R.layout.view_sign_up_body);
            initEventListener();
        } else {
            es.setContextView(R.layout.view_sign_up_tv_user_body);
            initBindView();
        }
        requestFocueOnEditView();
    }

    private void initBindView() {
        Button btn = (Button) findViewById(R.id.btn_bind);
        btn.setOnClickListener(this);
    }

    /**
     * A non-null tvuid sends sign-up on to TvUserSignUpScreen; otherwise the reply becomes the
     * current user.
     */
    @Override
    public void onBaseDataLoaded(EMUser data) {
        if (data.tvuid != null) {
            goToTvUserSignScreen(data);
        } else {
            Log.v(TAG, "The dynamicKey received");
            EMApplication.getInstance().setCurrentUser(data);
            Login();
        }
    }

    /**
     * The tvuid is handed over before the screen is shown, because TvUserSignUpScreen sends it
     * with its own sign-up request.
     */
    private void goToTvUserSignScreen(EMUser data) {
        TvUserSignUpScreen screen = new TvUserSignUpScreen(EMApplication.getInstance(), "screen_tv_user_sign_up");
        screen.setTvUserId(data.tvuid);
        EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
        SystemUtil.closeLoadingDialog();
        SystemUtil.closeKeyBoard();
    }

    /**
     * Closes the dialog and shows the server's message unchanged.
     */
    @Override
    public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg) {
        SystemUtil.closeLoadingDialog();
        Toast.makeText(EMApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Shared finish for a successful reply: closes the dialog, opens MyEmScreen through
     * startScreenWithClean and hides the keyboard.
     */
    private void Login(){
        SystemUtil.closeLoadingDialog();
        MyEmScreen screen = new MyEmScreen(EMApplication.getInstance(), "screen_my_em");
        EMApplication.getInstance().getBaseActivity().startScreenWithClean(screen);
        SystemUtil.closeKeyBoard();
    }

}
