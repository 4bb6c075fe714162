/*
 * Shows one filter option row, labelled with the name of either a category or a brand.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.EMBrand;
import com.norrilor.lib.logic.classes.EMCategory;

public class FilterCellView extends RelativeLayout {
	private static final String TAG_PIC = "DEFAULT_PIC";
	private String mProId;
	
	
	public FilterCellView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_filter_cell, this);
	}
	
	/**
	 * Overloads share the one label, so the same cell type serves both the type list and the brand
	 * list.
	 */
	public void bindData(EMCategory item) {
		TextView tvName = (TextView) findViewById(R.id.tv_filter);
		tvName.setText(item.name);
	}

	public void bindData(EMBrand emBrand) {
		TextView tvName = (TextView) findViewById(R.id.tv_filter);
		tvName.setText(emBrand.name);
	}

}
