/*
 * Shows a splash layout, runs a DES encrypt/decrypt round trip that is only logged, and touches
 * the AreaManager singleton. It then submits device info through RequestManager with itself as the
 * listener. After a two-second pause on a background thread it opens EMBaseActivity and closes
 * itself. Both listener callbacks are empty, so the request's outcome never changes when or
 * whether the next screen opens.
 */
package com.norrilor.ui.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;

import com.norrilor.R;
import com.norrilor.lib.base.system.DESCoder;
import com.norrilor.lib.logic.others.AreaManager;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMBaseActivity;

public class LoadingActivity extends Activity implements OnStringDataLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.view_loading);
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Init Data
     */
    private void initData() {
        // testData runs on the UI thread before the request is sent, so its DES calls and
        // AreaManager setup finish before the countdown thread starts.
        testData();
        RequestManager.sumbitDevInfo(this);
        // The wait runs on its own thread so the UI thread stays free to draw the splash layout.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Left with back within the wait, the splash opens nothing.
                if (!isFinishing()) {
                    enterSystem();
                }
                super.run();
            }
        };
        t.start();
    }


    /**
     * 测试数据
     */
    protected void testData() {
        // The value kept in en is the one decrypted below; the log line calls encrypt a second
        // time.
        String en = DESCoder.encrypt("sampleuser中文");
        Log.v("TEST", "TEST DES ENCODE :" + DESCoder.encrypt("sampleuser中文"));
        Log.v("TEST", "TEST DES DECODE:" + DESCoder.decrypt(en));

        // The return value is discarded, so this call stays only for what getInstance does when it
        // runs.
        AreaManager.getInstance();
    }

    /**
     * enter system
     */
    private void enterSystem() {
        Intent i = new Intent();
        i.setClass(this, EMBaseActivity.class);
        startActivity(i);
        // Finishing keeps the splash off the back stack, so back from EMBaseActivity does not
        // return here.
        finish();
    }

    @Override
    public void onStringDataLoaded(String t) {

    }

    @Override
    public void onStringDataLoadErrorHappened(int errorStateCode, String errorMessage) {

    }
}
