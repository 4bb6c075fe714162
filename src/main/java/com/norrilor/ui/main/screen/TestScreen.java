/*
 * Starts a category request as soon as it is constructed and logs the first category's logo URL;
 * errors are ignored and the advert step does nothing. Because the request is issued in the
 * constructor, it runs even if the screen is never started.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.util.Log;

import com.norrilor.R;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class TestScreen extends EMScreen {
    protected static final String TAG = "TestScreen";

    public TestScreen(Context context, String tag) {
        super(context, tag);
        setContentView(R.layout.main);
        initData();
    }

    private void initData() {
        testGetAdv();
        testGetCategory();
    }

    private void testGetCategory() {
        RequestManager.getCatergoryInfo(new OnListDataLoadListener<EMCategory>() {

            @Override
            public void onListDataLoaded(ArrayList<EMCategory> data) {
                // Reads index 0, so this expects at least one category.
                Log.v(TAG, "the first logo url:" + data.get(0).logoUrl);
            }

            @Override
            public void onListDataLoadErrorHappened(int errorCode, String errorMsg) {
            }
        });
    }

    private void testGetAdv() {
    }

}
