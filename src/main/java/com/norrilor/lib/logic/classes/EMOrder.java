package com.norrilor.lib.logic.classes;

import com.norrilor.R;

import java.util.ArrayList;

public class EMOrder {
	public String orderid;
	public String orderNo;
	public String uid;
	/**
	 * 0 while the order can still be cancelled, -1 to cancel it.
	 */
	public int status;
	public String statusStr;
	/**
	 * 0 unpaid.
	 */
	public int paystatus;
	/**
	 * 0 Alipay; otherwise paid on delivery.
	 */
	public int paytyp;
	public String createDate;
	public int goodsNum;
	public int num;
	public ArrayList<EMProduct> goods;
	/**
	 * The goods total.
	 */
	public float FactSubTotal;
	public float usedPoint;
	public float useDiscount;
	public float totalDiscount;
	public float vipDiscount;
	public String VipDiscountTip;
	public float OwnPoint;
	public float CanUsePoint;
	/**
	 * The goods total less the points used, the total discount and the coupon used.
	 */
	public float payMoney;
	public String discountId;
	/**
	 * 0 any time, 1 workdays, 2 weekends.
	 */
	public int dtime;
	public String invoice;
	public EMContact addressList;
	public String ReceiverName;
	public String Address;

	public void setGoodsMoney(float money) {
		FactSubTotal = money;
		updatePayMoney();
	}

	public void setUsedPoint(float point) {
		usedPoint = point;
		updatePayMoney();
	}

	public void setTotalDiscount(float discount) {
		totalDiscount = discount;
		updatePayMoney();
	}

	public void setUseDiscount(float discount) {
		useDiscount = discount;
		updatePayMoney();
	}

	private void updatePayMoney() {
		payMoney = FactSubTotal - usedPoint - totalDiscount - useDiscount;
	}

	public int getPayStatusStrResId() {
		return paystatus == 0 ? R.string.unpay : R.string.payed;
	}

	public int getPayWayStrResId() {
		return paytyp == 0 ? R.string.aplipy : R.string.cash_on_delivery;
	}

	public int getDeliveryTimeStrResId() {
		switch (dtime) {
		case 1:
			return R.string.just_work_day;
		case 2:
			return R.string.just_week_end;
		default:
			return R.string.any_time;
		}
	}
}
