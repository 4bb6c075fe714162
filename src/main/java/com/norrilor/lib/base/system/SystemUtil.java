/*
 * Static helpers that read device and telephony identifiers, screen size and package version, hide
 * or show the soft keyboard, and manage one shared loading dialog. Everything is resolved through
 * the EMApplication singleton, so they need the application instance to exist. The IMEI is cached
 * in a static field after its first lookup. The loading dialog is rebuilt whenever the base
 * activity has changed, and closeLoadingDialog dismisses it only while it is showing.
 */
package com.norrilor.lib.base.system;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrilor.R;

import java.util.Timer;
import java.util.TimerTask;

public class SystemUtil {

    /**
     * Filled on the first getImei call; a null result is looked up again on the next call.
     */
    private static String mImei;
    private static final String CHANNEL_ID = "0008";

    /**
     * One dialog shared by every caller and bound to the activity it was built for.
     */
    private static Dialog mLoadingDialog;
    
    public static String getImei() {
        if (mImei == null) {
            TelephonyManager telephonyManager = (TelephonyManager) EMApplication.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
            mImei = telephonyManager.getDeviceId();
        }

        return mImei;
    }
    
    public static String getPhoneNum(){
    	TelephonyManager tm = (TelephonyManager) EMApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    	// The line number is whatever the SIM stores, so it may be null or empty.
    	return tm.getLine1Number();
    }

    public static String getSDK() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getPhoneWidth() {
        // Read from the current display metrics, so width and height swap when the orientation
        // changes.
        return EMApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getPhoneHeight() {
        return EMApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
    
    /** 
     * 获取版本号码
     */
    public static int getVerCode(Context con) {
        // This value is compared with EMUpdate.appver by SystemUpdateBak.checkForUpdate.
        PackageManager packageManager = con.getPackageManager();
        PackageInfo packInfo = null;
        
        try {
            packInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }
    
    /**
     * 获取渠道ID
     */
    public static String getChannelId() {
        return CHANNEL_ID;
    }
    
    public static void closeKeyBoard(EditText et) {
    	InputMethodManager imm = (InputMethodManager)EMApplication.getInstance().getSystemService(
    			Context.INPUT_METHOD_SERVICE); 
    	// Hides the keyboard only while an input method is active; the token comes from the given
    	// field's window.
    	if(imm.isActive()) {
    		imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
    	}
    }
    
    public static void closeKeyBoard() {
    	InputMethodManager imm = (InputMethodManager)EMApplication.getInstance().getSystemService(
    			Context.INPUT_METHOD_SERVICE); 
    	if(imm.isActive()) {
    		// Uses the decor view of the base activity, so no particular field is needed.
    		imm.hideSoftInputFromWindow(EMApplication.getInstance().getBaseActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    public static void showKeyBoard() {
    	// The 100 ms delay gives the target view time to appear. The timer cancels itself after
    	// its one run so its thread ends. toggleSoftInput flips the state, so a keyboard that is
    	// already open gets closed.
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
            	InputMethodManager imm = (InputMethodManager)EMApplication.getInstance().getSystemService(
            			Context.INPUT_METHOD_SERVICE);  
            	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            	timer.cancel();
            }  
        }, 100); 
    }
    
    public static void showLoadingDialog() {
		// Rebuilds the dialog when none exists or when its owner is not the current base activity,
		// because a dialog stays bound to the window of the activity that created it.
		if (mLoadingDialog == null || mLoadingDialog.getOwnerActivity() != EMApplication.getInstance().getBaseActivity()) {
			View diaView = View.inflate(EMApplication.getInstance().getBaseActivity(),
					R.layout.view_loading_mask, null);
			diaView.setBackgroundColor(
					EMApplication.getInstance().getResources().getColor(
							R.color.gray_translucent));
			TextView tv = (TextView) diaView.findViewById(R.id.tv_load);
			tv.setTextColor(EMApplication.getInstance().getResources()
					.getColor(R.color.white));
			mLoadingDialog = new Dialog(EMApplication.getInstance()
					.getBaseActivity(), R.style.loading_dialog);
			mLoadingDialog.setContentView(diaView);
			mLoadingDialog.setOwnerActivity(EMApplication.getInstance().getBaseActivity());
		}
		// show can throw when the owner activity is finishing; the exception is printed and the
		// dialog is simply not shown.
		try{
			mLoadingDialog.show();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	public static String getImsi() {
		TelephonyManager telManager = (TelephonyManager) EMApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Returns the SIM subscriber id, which needs the same phone-state permission as getImei.
		return telManager.getSubscriberId();
	}
	
	public static String getVerName() {
		// Unlike getVerCode, this reads the package through the application context rather than a
		// caller-supplied one.
		PackageManager packageManager = EMApplication.getInstance().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(EMApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
}
