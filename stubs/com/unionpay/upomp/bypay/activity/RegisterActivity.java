// Stand-in for the UnionPay payment plug-in's register screen (a billing service that is not part
// of this build): a text field set from the options menu, and an extra field shown for the last
// entry. Views are made in code.
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.unionpay.upomp.bypay.other.ab;
import com.unionpay.upomp.bypay.other.bp;

public class RegisterActivity extends Activity {
	private EditText mChoice;
	private EditText mExtra;

	public static EditText a(RegisterActivity activity) {
		return activity.mChoice;
	}

	public static View a_5(RegisterActivity activity) {
		return activity.mExtra;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mChoice = new EditText(this);
		mChoice.setFocusable(false);
		mExtra = new EditText(this);
		mExtra.setVisibility(View.GONE);
		layout.addView(mChoice);
		layout.addView(mExtra);
		setContentView(layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ab listener = new ab(this);
		for (int i = 0; i < bp.a_15.size(); i++) {
			menu.add(Menu.NONE, i, i, bp.a_15.get(i)).setOnMenuItemClickListener(listener);
		}
		return true;
	}
}
