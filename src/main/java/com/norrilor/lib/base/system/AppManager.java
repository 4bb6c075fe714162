/*
 * Builds an ACTION_VIEW intent for the APK at apkPath, typed as a package archive, and starts it
 * from the context given at construction; id only appears in the log line.
 */
package com.norrilor.lib.base.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public class AppManager {
	private static final String TAG = "AppManager";
	private Context mContext;

	public AppManager(Context con) {
		mContext = con;
	}

	public void install(String id, String apkPath) {
		Log.v(TAG, "install " + id + ":" + apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed when mContext is not an activity, such as the application context; without it
		// startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
