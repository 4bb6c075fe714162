/*
 * Stores the chosen menu item's id as an index into bp.a_15, shows that entry's text, and shows a
 * second view only for the last entry.
 */
package com.unionpay.upomp.bypay.other;

import android.view.MenuItem;
import android.view.View;

import com.unionpay.upomp.bypay.activity.RegisterActivity;

public class ab implements MenuItem.OnMenuItemClickListener {
	final RegisterActivity a;

	public ab(RegisterActivity activity) {
		this.a = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		bp.l_4 = item.getItemId();
		RegisterActivity.a(a).setText(
				bp.a_15.get(bp.l_4).toString());
		if(bp.l_4 == bp.a_15.size()-1){
			RegisterActivity.a_5(a).setVisibility(View.VISIBLE);
		}else{
			RegisterActivity.a_5(a).setVisibility(View.GONE);
		}
		// Returning false leaves the click unconsumed, so normal menu handling continues.
		return false;
	}

}
