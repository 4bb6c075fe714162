/*
 * Confirms an order for a product list handed in through setOrderProducts, which must be called
 * before onStart because onStart builds one row per product and sends one config request each.
 * Every product is first shown at priceNorrilor. When the last config reply arrives, the goods
 * total is recomputed from FactSalePrice and the order summary is requested; its reply sets the
 * VIP discount and the usable points, and sets mIsConfiged. The shared mOrder collects the address
 * (default or picked), the coupon, the typed points, the pay way, the delivery time and the
 * invoice. The confirm button sends it, and the reply either starts an IPayUtil payment (paytyp 0)
 * or shows the server text, then OrderScreen replaces this screen.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.IPayUtil;
import com.alipay.android.OnPayStatusChangeListener;
import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.lib.logic.classes.EMCoupon;
import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.view.OrderProductCellView;

import java.util.ArrayList;

public class ConfigOrderScreen extends EMScreen implements View.OnClickListener, OnStringDataLoadListener,
                                                        OnBasicDataLoadListener<EMContact>, AddressMangerScreen.OnAddressChangeListener, OnPayStatusChangeListener
{
    protected static final String TAG = "ConfigOrderScreen";
    /**
     * Tolerance for the float comparisons in afterTextChanged, so a typed value that exceeds a
     * limit by less than 0.00001 is not clamped.
     */
    protected static final float FLOAT_ZERO = (float) 0.00001;
    /**
     * Shared by the config listener, the summary request and CouponScreen, and finally sent as the
     * order's goods; it must be set before onStart.
     */
    private ArrayList<EMProduct> mProducts;
    private float mPayMoney;
    /**
     * Created in the constructor so every later callback has an order to write into; each setter
     * call is followed by a read of payMoney to refresh tv_retain_money.
     */
    private EMOrder mOrder;
    /**
     * Row whose checkbox is currently ticked; the pay-way listener unticks it before ticking the
     * clicked row, so only one stays checked.
     */
    private TableRow mLastPayWayRow;
    private OnBasicDataLoadListener<EMProduct> mOrderConfigListener;
    /**
     * Set to true only by a successful order summary reply; createOrder refuses to send anything
     * until then.
     */
    protected boolean mIsConfiged;
    /**
     * Assigned in goToOrderScreen; OnPayResultSuccess calls update on it.
     */
    private OrderScreen mOrderScreen;

    public ConfigOrderScreen(Context context, String tag)
    {
        super(context, tag);
        setContentView(R.layout.view_config_order);
        mOrder = new EMOrder();
    }

    /**
     * Must run before initView, because initOrderProductView passes mOrderConfigListener into each
     * request; reversing the calls in onStart would register null.
     */
    private void initOrderCOnfigListener()
    {
        mOrderConfigListener = new OnBasicDataLoadListener<EMProduct>()
        {
            // Counts matched config replies; a new listener, and so a new count, is created on
            // each onStart.
            private int mGetConfigCount;

            @Override
            public void onBaseDataLoaded(EMProduct data)
            {
                // A reply is matched by goodsid; a reply for an id not in the list changes nothing
                // and is not counted.
                for (EMProduct pro : mProducts)
                {
                    if (pro.goodsid.equals(data.goodsid))
                    {
                        pro.FactSalePrice = data.FactSalePrice;
                        pro.FactPoint = data.FactPoint;
                        pro.Discount = data.Discount;
                        pro.VipDiscount = data.VipDiscount;
                        pro.CanPointPrice = data.CanPointPrice;
                        // Example: with 3 products the summary is fetched after the third matched
                        // reply, whatever order the replies arrive in. With a duplicated goodsid,
                        // break means both replies update only the first match, but the count
                        // still reaches the list size.
                        mGetConfigCount++;
                        OrderProductCellView cellView =
                                (OrderProductCellView) findViewWithTag(data.goodsid);
                        cellView.bindData(pro, mOrder.orderid, cellView.getPosition(), 0);
                        if (mGetConfigCount == mProducts.size())
                        {
                            // Totals are refreshed from all configured prices before the server
                            // summary is requested.
                            updateSumPrice();
                            getOrderSumInfo();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg)
            {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                ((Button) findViewById(R.id.btn_config)).setVisibility(View.GONE);
                TextView tv = (TextView) findViewById(R.id.tv_discount_info);
                tv.setText(errorMsg);
            }
        };
    }

    /**
     * Recomputes the goods total from the configured FactSalePrice instead of priceNorrilor.
     * Example: 2 × 15.5 plus 1 × 9 gives 40.0.
     */
    private void updateSumPrice()
    {
        float sumPrice = 0.0f;
        for (int i = 0; i < mProducts.size(); i++)
        {
            EMProduct product = mProducts.get(i);
            sumPrice += product.count * product.FactSalePrice;
        }
        // Replaces the priceNorrilor total that initOrderProductView stored.
        mOrder.setGoodsMoney(sumPrice);
        TextView tv = (TextView) findViewById(R.id.tv_sum);
        tv.setText(String.format(getResources().getString(R.string.sum), sumPrice));
        TextView tvRetainMoney = (TextView) findViewById(R.id.tv_retain_money);
        tvRetainMoney.setText(String.format(getResources().getString(R.string.money),
                mOrder.payMoney));
    }

    public void setOrderProducts(ArrayList<EMProduct> products)
    {
        mProducts = products;
    }

    @Override
    public void onStart()
    {
        // Listener first, then the views that start the requests, then the base class.
        initOrderCOnfigListener();
        initView();
        super.onStart();
    }

    private void initView()
    {
        initOrderProductView();
        initPayWayView();
        initOtherView();
        initData();
        initEventListener();
    }

    private void initEventListener()
    {
        LinearLayout llAddrCon = (LinearLayout) findViewById(R.id.ll_addr_con);
        llAddrCon.setOnClickListener(this);
        LinearLayout llCouponCon = (LinearLayout) findViewById(R.id.ll_copoun_con);
        llCouponCon.setOnClickListener(this);
        initEmMoneyEtvListener();
    }

    // 当佣金列表数量改变时,实际花费金额也会跟着改变
    private void initEmMoneyEtvListener()
    {
        EditText etv = (EditText) findViewById(R.id.etv_em_money_use);
        etv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Empty text is ignored, so the used points keep their last value; a lone "." reads as 0.
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() > 0)
                {
                    Log.v(TAG, "TextChange...............");
                    // The "0" prefix lets ".5" parse as 0.5 and leaves "5" as 05, that is 5.
                    float value = Float.valueOf("0" + s.toString());
                    // 使用的佣金大于自己拥有的佣金数或者使用佣金超过订单可使用的佣金,则显示可使用的最大佣金
                    if ((value - EMApplication.getInstance().getCurrentUser().givemoney > FLOAT_ZERO)
                            || (value - mOrder.CanUsePoint > FLOAT_ZERO))
                    {
                        // clear and append fire afterTextChanged again; that second pass sees a
                        // value within both limits, so it does not clamp again and does not loop.
                        s.clear();
                        // Picks the smaller limit and truncates it: givemoney 30 and CanUsePoint
                        // 20.7 give "20".
                        int money = (int)((EMApplication.getInstance().getCurrentUser().givemoney > mOrder.CanUsePoint ? mOrder.CanUsePoint
                                : EMApplication.getInstance().getCurrentUser().givemoney));
                        s.append(String.valueOf(money));
                    }
                    TextView tvDiscount = (TextView) findViewById(R.id.tv_discount);
                    tvDiscount.setText(s.toString());
                    // Parsed again because the text may just have been replaced by the clamped
                    // value.
                    mOrder.setUsedPoint(Float.valueOf("0" + s.toString()));
                    TextView tvRetainMoney = (TextView) findViewById(R.id.tv_retain_money);
                    tvRetainMoney.setText(String.format(getResources().getString(R.string.money),
                            mOrder.payMoney));
                }
            }
        });
    }

    private void initData()
    {
        // The default address reply is handled by this screen's onBaseDataLoaded(EMContact) and
        // onBaseDataLoadErrorHappened.
        RequestManager.getDefaultList(this);
    }

    /**
     * Sends the product list for the server summary; success sets the discount and the usable
     * points and unlocks ordering, and failure hides the confirm button.
     */
    private void getOrderSumInfo()
    {
        RequestManager.getOrderSumInfo(new OnBasicDataLoadListener<EMOrder>()
        {
            @Override
            public void onBaseDataLoaded(EMOrder data)
            {
                TextView tvDiscountInfo = (TextView) findViewById(R.id.tv_discount_info);
                tvDiscountInfo.setText(data.VipDiscountTip);
                TextView tvVipDiscount = (TextView) findViewById(R.id.tv_vip_discount);
                tvVipDiscount.setText(String.format(getResources().getString(R.string.money),
                        data.vipDiscount));
                // Stored before payMoney is read for tv_retain_money.
                mOrder.setTotalDiscount(data.vipDiscount);
                TextView tvRetainMoney = (TextView) findViewById(R.id.tv_retain_money);
                tvRetainMoney.setText(String.format(getResources().getString(R.string.money),
                        mOrder.payMoney));
                TextView tvEmMoneyRetain = (TextView) findViewById(R.id.tv_em_money_retain);
                tvEmMoneyRetain.setText(String.format(getResources().getString(R.string.em_money_retain),
                        data.OwnPoint));
                TextView tvCanUsePoint = (TextView) findViewById(R.id.tv_can_use_point);
                // Until this reply arrives, the cap in afterTextChanged is EMOrder's initial
                // CanUsePoint.
                mOrder.CanUsePoint = data.CanUsePoint;
                tvCanUsePoint.setText(String.format(getResources().getString(R.string.info_point),
                        data.CanUsePoint));
                mIsConfiged = true;
            }

            @Override
            public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg)
            {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                TextView tv = (TextView) findViewById(R.id.tv_discount_info);
                tv.setText(errorMsg);
                ((Button) findViewById(R.id.btn_config)).setVisibility(View.GONE);
            }
        }, mProducts);
    }

    private void initOtherView()
    {
        // Shows the user's givemoney until the summary reply overwrites it with OwnPoint.
        TextView tv = (TextView) findViewById(R.id.tv_em_money_retain);
        tv.setText(String.format(getResources().getString(R.string.em_money_retain),
                EMApplication.getInstance().getCurrentUser().givemoney));
        Button btn = (Button) findViewById(R.id.btn_config);
        btn.setOnClickListener(this);
    }

    private void initPayWayView()
    {
        // Pay type 2 matches the pay-after-receipt row ticked below; type 0 is the other row, and
        // only type 0 starts a payment in onStringDataLoaded.
        mOrder.paytyp = 2;
        View.OnClickListener lis = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((CheckBox) mLastPayWayRow.findViewById(R.id.cbx_pay)).setChecked(false);
                mLastPayWayRow = (TableRow) v;
                ((CheckBox) mLastPayWayRow.findViewById(R.id.cbx_pay)).setChecked(true);
                Button btn = (Button) findViewById(R.id.btn_config);
                // Any clicked row other than pay-after-receipt counts as online payment.
                if (v.getId() == R.id.tr_pay_after_rec)
                {
                    mOrder.paytyp = 2;
                    btn.setText(R.string.config);
                }
                else
                {
                    mOrder.paytyp = 0;
                    btn.setText(R.string.config_and_pay);
                }
            }
        };

        TableRow trPayAfterRec = (TableRow) findViewById(R.id.tr_pay_after_rec);
        trPayAfterRec.setOnClickListener(lis);
        // Starts as the ticked row so the first click has a row to untick.
        mLastPayWayRow = trPayAfterRec;
        ((CheckBox) mLastPayWayRow.findViewById(R.id.cbx_pay)).setChecked(true);

        TableRow trAilpy = (TableRow) findViewById(R.id.tr_ailpy);
        trAilpy.setOnClickListener(lis);
    }

    /**
     * Shows each product at priceNorrilor until its config reply replaces FactSalePrice, and starts
     * one config request per product. With an empty list no request is sent, so the summary is
     * never fetched and mIsConfiged stays false.
     */
    private void initOrderProductView()
    {
        // One image cache is shared by all product rows.
        ImageCaches imageCache = new ImageCaches();
        float sumPrice = 0.0f;
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_product_con);
        con.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mProducts.size(); i++)
        {
            EMProduct product = mProducts.get(i);
            sumPrice += product.count * product.priceNorrilor;
            OrderProductCellView cellView = new OrderProductCellView(getContext(), imageCache);
            // Prices start at priceNorrilor so updateSumPrice still has a value if a product's
            // config reply never arrives.
            product.FactSalePrice = product.priceNorrilor;
            cellView.bindData(product, "", i, 0);
            // 用于获取到配置信息后找到对应的商品视图
            cellView.setTag(product.goodsid);
            con.addView(cellView);
            // Sent after the tag is set, because the reply handler finds the row by that tag.
            RequestManager.getOrderConfigInfo(mOrderConfigListener, product.goodsid);
        }
        mOrder.setGoodsMoney(sumPrice);
        TextView tv = (TextView) findViewById(R.id.tv_sum);
        tv.setText(String.format(getResources().getString(R.string.sum), sumPrice));
        // Counts list entries, not items: two products with count 3 each give num 2.
        mOrder.num = mProducts.size();
        TextView tvRetainMoney = (TextView) findViewById(R.id.tv_retain_money);
        tvRetainMoney.setText(String.format(getResources().getString(R.string.money),
                mOrder.payMoney));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_addr_con:
            {
                goToAddrSelectScreen();
                break;
            }
            case R.id.ll_copoun_con:
            {
                goToCouponScreen();
                break;
            }
            case R.id.btn_config:
            {
                createOrder();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void goToCouponScreen()
    {
        // A new coupon screen each time, given this order's products; its callback stores the
        // chosen coupon in mOrder.
        CouponScreen screen =
                new CouponScreen(EMApplication.getInstance(), "screen_coupon");
        screen.setProducts(mProducts);
        screen.setOnCouponSelectChangeListener(new CouponScreen.OnCouponSelectChangeListener()
        {
            @Override
            public void onSelectChange(EMCoupon coupon)
            {
                TextView tvCouponName = (TextView) findViewById(R.id.tv_coupon_name);
                tvCouponName.setText(coupon.name);
                TextView tvCouponValue = (TextView) findViewById(R.id.tv_coupon_value);
                tvCouponValue.setText(String.format(getResources().getString(R.string.discount),
                        coupon.money));
                // Picking another coupon replaces both the id and the discount amount.
                mOrder.discountId = coupon.id;
                mOrder.setUseDiscount(coupon.money);
                TextView tvRetainMoney = (TextView) findViewById(R.id.tv_retain_money);
                tvRetainMoney.setText(String.format(getResources().getString(R.string.money),
                        mOrder.payMoney));
            }

        });
        EMApplication.getInstance().getBaseActivity().startScreen(screen);
    }

    private void goToAddrSelectScreen()
    {
        AddressMangerScreen screen =
                new AddressMangerScreen(EMApplication.getInstance(), "screen_address_manger");
        screen.setOnAddressChangeListener(this);
        screen.setIsEditMode(false);
        EMApplication.getInstance().getBaseActivity().startScreen(screen);
    }

    private void createOrder()
    {
        // Blocks ordering until the summary reply has set the discount and the usable points.
        if (!mIsConfiged)
        {
            Toast.makeText(getContext(), R.string.warn_unconfig_order, Toast.LENGTH_SHORT).show();
        }
        else
        {
            SystemUtil.showLoadingDialog();
            EMApplication.getInstance().getCurrentUser();
            // Read from the radio group when sending, so later changes to the group are included.
            mOrder.dtime = getDeliveryTime();
            EditText etv = (EditText) findViewById(R.id.etv_em_money_use);
            // An empty field or a lone "." uses no points.
            mOrder.setUsedPoint(Float.valueOf("0" + etv.getText().toString()));
            EditText etvInvoice = (EditText) findViewById(R.id.etv_invoice);
            mOrder.invoice = etvInvoice.getText().toString();
            mOrder.goods = mProducts;
            // The reply comes to onStringDataLoaded or onStringDataLoadErrorHappened, and both
            // close the loading dialog.
            RequestManager.createOrder(this, mOrder);
        }
    }

    /**
     * Maps the chosen radio button to 0 (any time), 1 (workday) or 2 (weekend); no selection or
     * another id gives 0.
     */
    private int getDeliveryTime()
    {
        int dtime = 0;
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_div_time);
        int resId = rg.getCheckedRadioButtonId();
        switch (resId)
        {
            case R.id.rb_any_time:
            {
                dtime = 0;
                break;
            }
            case R.id.rb_workday:
            {
                dtime = 1;
                break;

            }
            case R.id.rb_weekend:
            {
                dtime = 2;
                break;
            }
        }
        return dtime;
    }

    /**
     * With paytyp 0 the reply text goes straight to payOrderFromSignInfo; otherwise it is shown as
     * a message. OrderScreen replaces this screen in both cases.
     */
    @Override
    public void onStringDataLoaded(String data)
    {
        SystemUtil.closeLoadingDialog();
        if (mOrder.paytyp == 0)
        {
            IPayUtil util = IPayUtil.stub.getInstance();
            String partner = data;
            Log.v("TEST", "Parter:" + partner);
            util.payOrderFromSignInfo(partner, EMApplication.getInstance().getBaseActivity());
            util.setOnPayStatusListener(this);
        }
        else
        {
            Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
        }
        // Sets mOrderScreen, which OnPayResultSuccess uses when the payment finishes.
        goToOrderScreen();
    }

    private void goToOrderScreen()
    {
        mOrderScreen = new OrderScreen(EMApplication.getInstance(), "screen_order");
        EMApplication.getInstance().getBaseActivity().replaceScreen(mOrderScreen);
    }

    @Override
    public void onStringDataLoadErrorHappened(int errorCode, String errorMsg)
    {
        // The screen stays open, so the user can try confirming again.
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        SystemUtil.closeLoadingDialog();
    }

    /**
     * Fills the order's address from the default-address reply.
     */
    @Override
    public void onBaseDataLoaded(EMContact data)
    {
        mOrder.addressList = data;
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        // Province, city, area and street are joined with no separators.
        tvAddress.setText(new StringBuilder(String.valueOf(data.province)).append(data.city)
                .append(data.area).append(data.address).toString());
        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(data.userName);
    }

    /**
     * ERROR_CODE_NO_DATA is treated as the user having no address and shows a prompt to add one.
     * Other codes only show a toast.
     */
    @Override
    public void onBaseDataLoadErrorHappened(int errorCode, String errorMsg)
    {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        if (errorCode == RequestManager.ERROR_CODE_NO_DATA)
        {
            ((TextView) findViewById(R.id.tv_address)).setText(R.string.no_address);
            ((TextView) findViewById(R.id.tv_user_name)).setText(R.string.add_address_please);
        }
    }

    /**
     * Same filling as the default-address reply, for an address picked on AddressMangerScreen.
     */
    @Override
    public void onAddressSelected(EMContact data)
    {
        mOrder.addressList = data;
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(new StringBuilder(String.valueOf(data.province)).append(data.city)
                .append(data.area).append(data.address).toString());
        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(data.userName);
    }

    @Override
    public void onErrorHappened(String errerMsg)
    {
    }

    /**
     * Reached only after onStringDataLoaded, so mOrderScreen is already set; it refreshes the
     * order list and then submits the payment result with no listener.
     */
    @Override
    public void OnPayResultSuccess()
    {
        // 支付成功,提交返回的支付信息,订单列表显示已支付
        mOrderScreen.update();
        RequestManager.submitPayResult(null, mOrder);
    }

    @Override
    public void OnPayResultFailed(String tradeStatus, String failedMsg)
    {
        Toast.makeText(getContext(), failedMsg, Toast.LENGTH_SHORT).show();
    }
}
