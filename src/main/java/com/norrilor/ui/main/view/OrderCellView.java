/*
 * Shows one order in the order list, with its header fields, a nested row per ordered product, and
 * cancel and pay buttons whose visibility depends on the order's state. bindData keeps the order
 * in mOrder, which the button handlers later send to RequestManager. Cancelling passes this view
 * itself as the request listener, so its own onStringDataLoaded and onStringDataLoadErrorHappened
 * handle the reply. Paying first fetches signed pay info, hands it to the payment library and
 * hears the outcome through the OnPayStatusChangeListener methods. setOrderListAdapter must be
 * called before a cancel succeeds, because the success path calls that adapter.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.IPayUtil;
import com.alipay.android.OnPayStatusChangeListener;
import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.adapter.OrderListAdapter;
import com.norrilor.ui.main.screen.OrderScreen;

public class OrderCellView extends LinearLayout implements View.OnClickListener,
		OnStringDataLoadListener ,OnPayStatusChangeListener{
	/**
	 * Set through setOrderListAdapter and told to update after a successful cancel.
	 */
	private OrderListAdapter mOrderListerAdapter;

	public OrderCellView(Context context) {
		super(context);
		View.inflate(context, R.layout.view_order_list_cell, this);
		initEventListener();
	}

	private void initEventListener() {
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		Button doBtn = (Button) findViewById(R.id.btn_do);
		doBtn.setOnClickListener(this);
	}

	private EMOrder mOrder;

	/**
	 * Both buttons can only appear for status 0; any other status hides them, and INVISIBLE keeps
	 * their space in the row.
	 */
	public void bindData(EMOrder order, int position, ImageCaches imageCache) {
		if (order.status == 0) {
			Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
			cancelBtn.setVisibility(View.VISIBLE);
			Button doBtn = (Button) findViewById(R.id.btn_do);
			// only unpaid orders with pay type 0 (Alipay) can be paid from here
			if (order.paystatus == 0
					&& order.paytyp == 0) {
				doBtn.setVisibility(View.VISIBLE);
			} else {
				doBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
			cancelBtn.setVisibility(View.INVISIBLE);
			Button doBtn = (Button) findViewById(R.id.btn_do);
			doBtn.setVisibility(View.INVISIBLE);
		}
		mOrder = order;

		TextView orderTimeView = (TextView) findViewById(R.id.tv_order_time);
		orderTimeView.setText(order.createDate);

		TextView statusView = (TextView) findViewById(R.id.tv_status);
		statusView.setText(order.statusStr);

		TextView productCountView = (TextView) findViewById(R.id.tv_count);
		productCountView.setText(String.format(getResources().getString(
				R.string.count_sum_full), order.goodsNum));

		TextView priceSumView = (TextView) findViewById(R.id.tv_price_sum);
		priceSumView.setText(String.format(getResources().getString(
				R.string.order_sum_price), order.FactSubTotal));

		TextView orderIDView = (TextView) findViewById(R.id.tv_order_id);
		orderIDView.setText(String.format(getResources().getString(
				R.string.order_id), order.orderNo));

		TextView payStatusView = (TextView) findViewById(R.id.tv_pay_status);
		payStatusView.setText(order.getPayStatusStrResId());

		// Rows from the previous binding are removed first, so a reused cell does not pile up
		// product rows.
		LinearLayout productConView = (LinearLayout) findViewById(R.id.ll_product_con);
		productConView.setOrientation(VERTICAL);
		productConView.removeAllViews();
		for (int i = 0; i < order.goods.size(); i++) {
			EMProduct pro = order.goods.get(i);
			// Each product gets a fresh row in edit mode so its appraise controls can show. Its
			// image key combines this order's list position with the product index, so order 3,
			// product 1 gives "3:1".
			OrderProductCellView cellView = new OrderProductCellView(
					getContext(), imageCache);
			cellView.setIsEditMode(true);
			cellView.bindData(pro, order.orderid, i, position);
			productConView.addView(cellView);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The spinner shown here is hidden by this view's onStringDataLoaded or
		// onStringDataLoadErrorHappened, since this view is passed as the listener.
		case R.id.btn_cancel:
			EMApplication.getInstance().getBaseActivity()
					.showLoadingProgress();
			RequestManager.cancelOrder(this, mOrder);
			break;
		case R.id.btn_do:
			getPayInfo();
			break;
		}
	}

	/**
	 * Shows the spinner and requests signed pay info for mOrder. On success it passes that string
	 * unchanged to the payment library, started against the base activity; on failure it hides the
	 * spinner and shows the server message.
	 */
	private void getPayInfo() {
		EMApplication.getInstance().getBaseActivity()
		.showLoadingProgress();
		RequestManager.getPayInfo(new OnStringDataLoadListener() {

			@Override
			public void onStringDataLoaded(String payInfo) {
				EMApplication.getInstance().getBaseActivity()
				.hiddenLoadingProgress();
				IPayUtil util = IPayUtil.stub.getInstance();
				String partner =payInfo;
				Log.v("TEST", "Parter:" + partner);
				util.payOrderFromSignInfo(partner,
						EMApplication.getInstance().getBaseActivity());
				// Registering this view lets OnPayResultSuccess or OnPayResultFailed react when
				// the payment library reports the outcome.
				util.setOnPayStatusListener(OrderCellView.this);
			}

			@Override
			public void onStringDataLoadErrorHappened(int errorType,
					String errorMsg) {
				EMApplication.getInstance().getBaseActivity()
				.hiddenLoadingProgress();
				Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
				SystemUtil.closeLoadingDialog();
			}
		}, mOrder);
	}

	private void pay() {
		RequestManager.createOrder(new OnStringDataLoadListener() {

			@Override
			public void onStringDataLoaded(String url) {

				IPayUtil util = IPayUtil.stub.getInstance();

				String partner = url;
				Log.v("TEST", "Parter:" + partner);
				util.payOrderFromSignInfo(partner,
						EMApplication.getInstance().getBaseActivity());
				util.setOnPayStatusListener(OrderCellView.this);
			}

			@Override
			public void onStringDataLoadErrorHappened(int type, String error) {
				Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
				SystemUtil.closeLoadingDialog();
			}

		}, mOrder);
		SystemUtil.showLoadingDialog();
		
	}

	@Override
	public void onStringDataLoaded(String url) {
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		Toast.makeText(getContext(), url, Toast.LENGTH_SHORT).show();
		mOrderListerAdapter.updateData();
	}

	@Override
	public void onStringDataLoadErrorHappened(int type, String error) {
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
	}

	public void setOrderListAdapter(OrderListAdapter orderListerAdapter) {
		mOrderListerAdapter = orderListerAdapter;
	}

	@Override
	public void onErrorHappened(String errorMsg) {

	}

	@Override
	public void OnPayResultSuccess() {
		goToOrderScreen();
	}

	@Override
	public void OnPayResultFailed(String payInfo, String failedInfo) {
		Toast.makeText(getContext(), failedInfo, Toast.LENGTH_SHORT).show();
	}

	private void goToOrderScreen() {
		// The pay result is submitted with a null listener, so no reply is handled here;
		// replaceScreen then swaps the current screen for the order screen.
		RequestManager.submitPayResult(null, mOrder);
		OrderScreen orderScreen = new OrderScreen(
				EMApplication.getInstance(), "screen_order");
		
		EMApplication.getInstance().getBaseActivity().replaceScreen(orderScreen);
		
	}
}
