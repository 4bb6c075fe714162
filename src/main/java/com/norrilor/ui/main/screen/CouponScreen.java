/*
 * Lists coupons for a given product list inside a masked list view, lets the user activate a
 * coupon by typed code, and reports the picked coupon. setProducts and
 * setOnCouponSelectChangeListener must be called before onStart, because initView passes the
 * products to the adapter. A click on a coupon whose isDelete is 0 goes to the listener and then
 * returns to the previous screen. A successful activation shows a toast, shows the mask and
 * refreshes the adapter.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMCoupon;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.CouponListAdapter;
import com.norrilor.ui.main.framework.EMScreen;

import java.util.ArrayList;

public class CouponScreen extends EMScreen implements View.OnClickListener, EMListView.onEmItemClickListener,
        OnBasicDataLoadListener<EMCoupon>
{
    private CouponListAdapter mAdapter;
    private boolean mIsSelectMode;
    private ArrayList<EMProduct> mProducts;
    private EMViewWithMask mMaskView;
    /**
     * When this is null, coupon clicks do nothing.
     */
    private OnCouponSelectChangeListener mLisenter;

    public CouponScreen(Context context, String tag)
    {
        super(context, tag);
        setContentView(R.layout.view_discount);
    }

    @Override
    public void onStart()
    {
        initView();
        initEventListener();
        super.onStart();
    }

    private void initEventListener()
    {
        Button btn = (Button) findViewById(R.id.btn_active);
        btn.setOnClickListener(this);
    }

    public void setProducts(ArrayList<EMProduct> pros)
    {
        mProducts = pros;
    }

    public void setOnCouponSelectChangeListener(OnCouponSelectChangeListener lis)
    {
        mLisenter = lis;
    }

    private void initView()
    {
        // The adapter gets the product list set before onStart.
        mAdapter = new CouponListAdapter(EMApplication.getInstance());
        mAdapter.setProducts(mProducts);
        mMaskView = new EMViewWithMask(EMApplication.getInstance());
        EMListView listView = new EMListView(EMApplication.getInstance());
        listView.needHeader = true;
        listView.needFooter = false;
        listView.setEMAdapter(mAdapter);
        // The mask view gets the list's load events and wraps the list as its content.
        listView.setOnDataLoadListener(mMaskView);
        listView.setOnEMOnItemClickListener(this);
        listView.setDivider(null);
        mMaskView.setView(listView);
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
        con.addView(mMaskView);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_active:
            {
                activeCoupon();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Sends the typed code as it stands, even if empty; the reply comes to this screen's
     * onBaseDataLoaded or onBaseDataLoadErrorHappened.
     */
    private void activeCoupon()
    {
        EditText etv = (EditText) findViewById(R.id.etv_coupon);
        RequestManager.activeCouponList(this, etv.getText().toString());
    }

    @Override
    public void onItemClick(View parent, View view, int position)
    {
        if (mLisenter != null)
        {
            EMCoupon coupon = (EMCoupon) mAdapter.getItem(position);
            if (coupon.isDelete == 0)
            {
                mLisenter.onSelectChange(coupon);
                // Goes back only after the listener has run, so the order screen already holds the
                // coupon when it reappears.
                EMApplication.getInstance().getBaseActivity().backToPreScreen();
            }
        }
    }

    public interface OnCouponSelectChangeListener
    {
        void onSelectChange(EMCoupon coupon);
    }

    /**
     * Confirms activation by name, shows the mask and reloads the adapter data.
     */
    @Override
    public void onBaseDataLoaded(EMCoupon data)
    {
        Toast.makeText(getContext(),
                String.format(getResources().getString(R.string.active_ok), data.name),
                Toast.LENGTH_SHORT).show();
        mMaskView.showMaskView();
        mAdapter.updateData();
    }

    @Override
    public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg)
    {
        // A failed activation leaves the list unchanged.
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
    };
}
