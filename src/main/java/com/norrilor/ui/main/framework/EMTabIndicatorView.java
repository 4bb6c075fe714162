/*
 * A tab button that inflates view_tab_indicator into itself and shows an icon above a label. It
 * keeps a link to the EMTabItem that owns it, so a click handler can find the tab.
 */
package com.norrilor.ui.main.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;

public class EMTabIndicatorView extends LinearLayout {
	private EMTabItem mItemController;
	private Context mContext;
	public EMTabIndicatorView(Context context,int imgId,int strId) {
		super(context);
		this.mContext = context;
		initView(imgId,strId);
	}
	public void setItemController(EMTabItem itemController) {
		this.mItemController = itemController;
	}
	
	public EMTabItem getItemController() {
		return mItemController;
	}

	public void setView(int imgId,int strId) {
		// Width 0 with weight 1 splits the tab bar evenly between indicators; setCompoundDrawables
		// needs the bounds set just below.
		LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT, 1);
		setLayoutParams(params);
		TextView label = (TextView) findViewById(R.id.label);
		Drawable drawable = mContext.getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		label.setCompoundDrawables(null, drawable, null, null);
		label.setText(strId);
	}

	private void initView(int imgId,int strId) {
		View.inflate(mContext, R.layout.view_tab_indicator, this);
		setView(imgId,strId);
	}

}
