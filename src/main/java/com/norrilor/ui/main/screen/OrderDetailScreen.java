/*
 * Order detail screen. setOrder must be called before start; onStart then fills the summary
 * labels, adds one product cell per item and sets the cancel and pay buttons from the order's
 * status fields. Cancel calls RequestManager with this screen as the listener, so
 * onStringDataLoaded and onStringDataLoadErrorHappened handle only the cancel reply. Pay first
 * fetches signed payment info through an anonymous listener, passes it to the Alipay IPayUtil and
 * registers this screen for the pay result. On success the result is submitted and the order list
 * replaces this screen. A loading indicator is shown for each request and hidden on every reply
 * and in onStop.
 */
package com.norrilor.ui.main.screen;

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
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.view.OrderProductCellView;

public class OrderDetailScreen extends EMScreen implements View.OnClickListener, OnPayStatusChangeListener, OnStringDataLoadListener{

	private EMOrder mOrder;
	public OrderDetailScreen(Context context, String screenTag) {
		super(context, screenTag);
		setContentView(R.layout.view_order_detail);
	}
	public void setOrder(EMOrder order){
		mOrder = order;
	}
	@Override
	public void onStart() {
		initView();
		initEventListener();
		super.onStart();
	}
	@Override
	public void onStop() {
		// Hides the loading indicator in case the screen is left while a cancel or pay-info
		// request is still running.
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		super.onStop();
	}
	private void initEventListener(){
		Button cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		Button payButton = (Button)findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
	}
	private void initView(){
		TextView countView = (TextView)findViewById(R.id.tv_count);
		countView.setText(String.format(getResources().getString(com.norrilor.R.string.count_sum_full), mOrder.goodsNum));
		
		TextView priceSumView = (TextView)findViewById(R.id.tv_price_sum);
		priceSumView.setText(String.format(getResources().getString(com.norrilor.R.string.order_sum_price), mOrder.FactSubTotal));
		
		TextView usePointView = (TextView)findViewById(R.id.tv_use_point);
		usePointView.setText(String.format(getResources().getString(com.norrilor.R.string.use_em_currency_with_value), mOrder.usedPoint));
		
		TextView useDiscountView = (TextView)findViewById(R.id.tv_use_discount);
		useDiscountView.setText(String.format(getResources().getString(com.norrilor.R.string.use_discount_with_value), mOrder.useDiscount));
		
		TextView vipDiscountView = (TextView)findViewById(R.id.tv_vip_discount);
		vipDiscountView.setText(String.format(getResources().getString(com.norrilor.R.string.vip_discout_with_value), mOrder.totalDiscount));
		
		TextView orderIdView = (TextView)findViewById(R.id.tv_order_id);
		orderIdView.setText(mOrder.orderNo);
		
		TextView orderTimeView = (TextView)findViewById(R.id.tv_order_time);
		orderTimeView.setText(mOrder.createDate);
		
		TextView orderStatusView = (TextView)findViewById(R.id.tv_order_status);
		orderStatusView.setText(mOrder.statusStr);
		
		TextView payStatusView = (TextView)findViewById(R.id.tv_pay_status);
		payStatusView.setText(mOrder.getPayStatusStrResId());
		
		TextView nameView = (TextView)findViewById(R.id.tv_name);
		nameView.setText(mOrder.ReceiverName);
		
		TextView addressView = (TextView)findViewById(R.id.tv_address);
		addressView.setText(mOrder.Address);
		
		TextView payWayView = (TextView)findViewById(R.id.tv_pay_way);
		payWayView.setText(mOrder.getPayWayStrResId());
		
		TextView deliveryTimeView = (TextView)findViewById(R.id.tv_delivery_time);
		deliveryTimeView.setText(mOrder.getDeliveryTimeStrResId());
		
		// All product cells of this order share one image cache.
		ImageCaches imageCache = new ImageCaches();
		LinearLayout productContainer = (LinearLayout)findViewById(R.id.ll_product_con);
		productContainer.setOrientation(LinearLayout.VERTICAL);
		// Existing children are removed first, so running initView again rebuilds the list instead
		// of appending a second copy of the products.
		productContainer.removeAllViews();
		for(int i = 0; i < mOrder.goods.size(); i++){
			EMProduct product = mOrder.goods.get(i);
			OrderProductCellView  cellView = new OrderProductCellView(getContext(), imageCache);
			cellView.setIsEditMode(true);
			// Each cell receives the product, the order id and its index i in goods.
			cellView.bindData(product,mOrder.orderid, i, 0);
			productContainer.addView(cellView);
		}
		// Status 0 shows cancel. Pay appears only when paystatus is 0 and paytyp is 0 (Alipay).
		// Otherwise cancel is INVISIBLE, which keeps its space, and pay is GONE.
		if(mOrder.status == 0){
			Button cancelButton = (Button)findViewById(R.id.btn_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			Button payButton = (Button)findViewById(R.id.btn_pay);
			if(mOrder.paystatus == 0 && mOrder.paytyp == 0){
				payButton.setVisibility(View.VISIBLE);
			}else{
				payButton.setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
			Button payButton = (Button)findViewById(R.id.btn_pay);
			payButton.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:{
			cancel();
			break;
		}
		case R.id.btn_pay:{
			pay();
			break;
		}
		}
	}
	private void cancel(){
		EMApplication.getInstance().getBaseActivity().showLoadingProgress();
		RequestManager.cancelOrder(this, mOrder);
	}
	private void pay(){
		EMApplication.getInstance().getBaseActivity().showLoadingProgress();
		RequestManager.getPayInfo(new OnStringDataLoadListener(){
			@Override
			public void onStringDataLoaded(String data) {
				EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
				// The signed string from the server is passed unchanged to the payment library,
				// with the base activity as the host.
				IPayUtil util = IPayUtil.stub.getInstance();
				Log.v("TEST", "Parter:" + data);
				util.payOrderFromSignInfo(data,EMApplication.getInstance().getBaseActivity());
				util.setOnPayStatusListener(OrderDetailScreen.this);
			}

			@Override
			public void onStringDataLoadErrorHappened(int errorCode,
					String errorMsg) {
				EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
				Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
				SystemUtil.closeLoadingDialog();
			}
		},mOrder);
	}
	@Override
	public void onErrorHappened(String errerMsg) {
	}
	@Override
	public void OnPayResultSuccess() {
		// A successful payment reports the result to the server and then moves to the order list.
		goToOrderScreen();
	}
	@Override
	public void OnPayResultFailed(String tradeStatus, String failedMsg) {
		Toast.makeText(getContext(), failedMsg, Toast.LENGTH_SHORT).show();
	}
	private void goToOrderScreen(){
		// The listener is null, so no reply to submitPayResult is handled here.
		RequestManager.submitPayResult(null,mOrder);
		OrderScreen screen = new OrderScreen(EMApplication.getInstance(),"screen_order");
		// Uses replaceScreen, unlike the startScreen call that OrderScreen uses to open this
		// detail screen.
		EMApplication.getInstance().getBaseActivity().replaceScreen(screen);
	}
	@Override
	public void onStringDataLoaded(String data) {
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
		// A successful cancel sets the buttons to the same state initView uses for a non-zero
		// status. It also sets the status label to the canceled string, without reloading the
		// order.
		findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_pay).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_order_status)).setText(R.string.canceled);
	}
	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
		EMApplication.getInstance().getBaseActivity().hiddenLoadingProgress();
		// After a failed cancel the buttons stay as they were, so the user can try again.
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}
}
