/*
 * Reacts to package-install broadcasts: when the newly added package matches one fixed package
 * name, it asks the pay utility singleton to handle orders that failed earlier.
 */
package com.norrilor.lib.base.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alipay.android.IPayUtil;

public class AppManagerReceiver extends BroadcastReceiver {

	private static final String TAG="AppManagerReciver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		Log.v(TAG, "THe action:"+action);
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
			// The data of this broadcast is a package: URI, so its scheme-specific part is the
			// bare package name.
			String packageName=intent.getData().getSchemeSpecificPart();
			if(packageName.equals("com.alipay.android.app")){
	            	IPayUtil util = IPayUtil.stub.getInstance();
	                util.payOrderFailedBefore();
			}
		}
	}

}
