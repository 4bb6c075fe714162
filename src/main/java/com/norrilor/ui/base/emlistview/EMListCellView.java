/*
 * Base list cell that, at construction, inflates the layout chosen by the subclass into itself and
 * picks between two backgrounds by row parity.
 */
package com.norrilor.ui.base.emlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norrilor.R;

abstract public class EMListCellView extends LinearLayout {	
	public EMListCellView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		// This is called from the constructor before subclass fields are initialized, so
		// implementations must not rely on them.
		int layoutResId = getCellViewResId();
		View.inflate(context, layoutResId, this);
	}
	
	public void setBgColor(int position){
		// Odd positions get the default background and even ones the light one. A negative odd
		// position gives -1 here and falls to the light one.
		if(position%2 == 1){
			this.setBackgroundResource(R.drawable.bg_list_cell_default);
		}else{
			this.setBackgroundResource(R.drawable.bg_list_cell_light);
		}
	}
	
	protected abstract int getCellViewResId();
	
	protected abstract void  loadData(int position);
	
	protected abstract void initView(int position);
	
	
}
