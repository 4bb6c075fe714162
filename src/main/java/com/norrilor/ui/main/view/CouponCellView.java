/*
 * Shows one coupon row: name, key, value and validity, each filled into a string resource pattern,
 * plus a disabled label driven by isDelete.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.EMCoupon;

public class CouponCellView extends RelativeLayout{
	
	public CouponCellView(Context context) {
		super(context);
		View.inflate(context, R.layout.view_coupon_cell, this);
	}

	/**
	 * Each pattern is applied with String.format, so the placeholders in the key, value and valid
	 * resources must match the types of key, money and date.
	 */
	public void bindData(EMCoupon item) {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(item.name);
		
		TextView tvPWD = (TextView) findViewById(R.id.tv_pwd);
		tvPWD.setText(String.format(getResources().getString(R.string.key), item.key));
		
		TextView tvValue = (TextView) findViewById(R.id.tv_value);
		tvValue.setText(String.format(getResources().getString(R.string.value), item.money));
		
		TextView tvValid = (TextView) findViewById(R.id.tv_valid);
		tvValid.setText(String.format(getResources().getString(R.string.valid), item.date));
		
		// Any non-zero isDelete shows the disabled label; a recycled row hides it again.
		findViewById(R.id.tv_disable).setVisibility(item.isDelete != 0 ? VISIBLE : GONE);
	}

}
