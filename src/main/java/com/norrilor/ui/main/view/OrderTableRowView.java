/*
 * Wraps a table row inflated without a parent and fills it with a product's name and its
 * count-times-price text. Callers add the public view to a table themselves.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.EMProduct;

public class OrderTableRowView{
	
	public TableRow view;

	public OrderTableRowView(Context context) {
		
		view = (TableRow) View.inflate(context,R.layout.view_product_table_row, null);
	}

	public void initData(EMProduct pro) {
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);
		nameView.setText(pro.name);
		
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		priceView.setText(String.format(view.getResources().getString(R.string.count_mul_price), pro.count,pro.priceNorrilor));
	}

}
