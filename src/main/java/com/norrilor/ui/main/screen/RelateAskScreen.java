/*
 * Shows a list wrapped in a loading mask, with the adapter given the id from setProductId.
 * setProductId must be called before onStart, because initView passes mId to the adapter at that
 * point.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.RelateAskListAdatper;
import com.norrilor.ui.main.framework.EMScreen;

public class RelateAskScreen extends EMScreen {

    /**
     * Stays null if setProductId is not called before onStart.
     */
    private String mId;

    public RelateAskScreen(Context context, String tag) {
        super(context, tag);
        setContentView(R.layout.view_relate_ask);
    }

    @Override
    public void onStart() {
        initView();
        super.onStart();
    }

    /**
     * The list reports its load state to the mask view that wraps it, and the mask rather than the
     * list is what gets added to the ll_con container.
     */
    private void initView() {
        RelateAskListAdatper adapter = new RelateAskListAdatper(EMApplication.getInstance());
        adapter.setProductId(mId);
        EMViewWithMask mv = new EMViewWithMask(EMApplication.getInstance());
        EMListView listView = new EMListView(EMApplication.getInstance());
        listView.needHeader = true;
        listView.needFooter = true;
        listView.setEMAdapter(adapter);
        listView.setOnDataLoadListener(mv);
        listView.setDivider(null);
        mv.setView(listView);
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
        con.addView(mv);
    }

    public void setProductId(String id) {
        mId = id;
    }
}
