/*
 * Shows one product review row with its text, its date and a partly masked user name.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.Appraise;

public class AppraiseCellView extends RelativeLayout{
	
	public AppraiseCellView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_appraise_cell, this);
	}

	/**
	 * userName must not be null, or substring throws; a name like "alice" shows as "ali*****", and
	 * "ab" as "ab*****".
	 */
	public void initData(Appraise appraise) {
		TextView tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvDetail.setText(appraise.detail);
		
		// show at most the first three characters of the user name, mask the rest
		TextView tvUser = (TextView) findViewById(R.id.tv_user);
		tvUser.setText(appraise.userName.substring(0, Math.min(3, appraise.userName.length()))+"*****");
		
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setText(appraise.date);
	}

}
