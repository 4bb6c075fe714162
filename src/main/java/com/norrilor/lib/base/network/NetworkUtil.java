/*
 * Tracks whether a network is available in a static flag, shows toasts about the connection, and
 * keeps the static HTTP proxy used by downloads in line with the mobile network's default proxy.
 * Constructing an instance resets the static listener list, takes the initial availability from
 * the active network, and registers a telephony listener for data connection changes. On each
 * change the proxy is detected again; a disconnect that the connectivity service confirms, or a
 * connect while marked unavailable, flips the flag, shows the matching toast and notifies the
 * registered listeners. State is static, so a later instance discards listeners added through an
 * earlier one.
 */
package com.norrilor.lib.base.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.norrilor.R;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;

public class NetworkUtil {
    /**
     * 网络逻辑改变监听记录
     */
    private static ArrayList<OnNetworkStatusChangeListener> mStatusChangeListeners;

    protected static final String TAG = "NetworkUtil";
    /**
     * Set only by detectProxy on a mobile network with a default proxy host, and cleared by it on
     * any other network. DiscontinuityDownLoadUtil routes every connection through it while it is
     * non-null.
     */
    public static Proxy proxy;// 网络代理

    /**
     * <p>
     * 网络类型
     * </p>
     */
    public static final int NETWORK_TYPE_WIFI = 0;
    /**
     * Values returned by getNetworkType.
     */
    public static final int NETWORK_TYPE_MOBILE = 1;
    private static final int NETWORK_UNKNOWN = 2;
    private static final int NETWORK_TYPE_NO = 3;

    /**
     * <p>
     * 当前网络是否可用
     * </p>
     */
    private static boolean mIsNetworkAble;
    private Context mContext;
    /**
     * Overwritten by getNetworkType and checkNetWorkStatus with whichever active network they last
     * queried.
     */
    private NetworkInfo mInfo;

    /**
     * <p>
     * 获取网络是否可用
     * </p>
     * 
     * @return
     */
    public static boolean isNetworkAvailable() {
        // Returns the cached flag set at construction and changed only by the data-connection
        // listener, not a fresh query.
        return mIsNetworkAble;
    }

    /**
     * 
     * <p>
     * 网络工具类
     * </p>
     * 
     * @param context
     */
    public NetworkUtil(Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * <p>
     * 校验当前网络状态
     * </p>
     */
    public void checkStatus() {
        if (!mIsNetworkAble) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // 移动网络
            int type = getNetworkType();
            // Only a mobile network gets the Wi-Fi advice toast and a proxy check; Wi-Fi, unknown
            // and no-network types show nothing here.
            if (type == NETWORK_TYPE_MOBILE) {
                Toast.makeText(mContext, R.string.wifi_advise, Toast.LENGTH_SHORT).show();
                // Proxy detection happens here, when checkStatus finds a mobile network, and on each
                // mobile data state change.
                detectProxy();// 检测代理请求
            }
        }
    }

    /**
     * 
     * <p>
     * </p>
     * 
     * @param listener
     */
    public void addStatusChangeListener(OnNetworkStatusChangeListener listener) {
        // Listeners are notified in the order added; adding the same one twice notifies it twice.
        mStatusChangeListeners.add(listener);
    }

    public int getNetworkType() {
        // Every path overwrites this start value: no active network returns NETWORK_TYPE_NO, and
        // any type other than mobile or Wi-Fi maps to NETWORK_UNKNOWN.
        int netType = NETWORK_TYPE_MOBILE;
        ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mInfo = cManager.getActiveNetworkInfo();
        if (mInfo == null) {
            return NETWORK_TYPE_NO;
        }
        if (mInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = NETWORK_TYPE_MOBILE;
        } else if (mInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = NETWORK_TYPE_WIFI;
        } else {
            netType = NETWORK_UNKNOWN;
        }
        return netType;
    }

    private void initData() {
        mStatusChangeListeners = new ArrayList<OnNetworkStatusChangeListener>();
        // 检测网络是否可用
        mIsNetworkAble = checkNetWorkStatus();
        // 初始化网络状态监听器
        initNetworkStatusListener();
    }

    /**
     * <p>
     * 检测当前网络状态
     * </p>
     * 
     * @return
     */
    private boolean checkNetWorkStatus() {
        boolean netStatus = false;
        ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mInfo = cManager.getActiveNetworkInfo();
        // Available requires both an active network and that network reporting itself available.
        if (mInfo != null && mInfo.isAvailable()) {
            netStatus = true;
        } else {
            netStatus = false;
        }
        return netStatus;
    }

    /**
     * <p>
     * 检测网络代理
     * </p>
     */
    private void detectProxy() {
        Log.v(TAG, "check proxy..............");
        // Cleared first so that a non-mobile or unavailable network leaves no earlier proxy in
        // place.
        proxy = null;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // This is android.net.Proxy, not the imported java.net.Proxy. With no default
                // host, the static proxy stays cleared.
                String proxyHost = android.net.Proxy.getDefaultHost();
                int port = android.net.Proxy.getDefaultPort();
                if (proxyHost != null) {
                    InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
                    // An HTTP-type proxy at the default host and port; this InetSocketAddress
                    // constructor tries to resolve the host name.
                    proxy = new Proxy(Proxy.Type.HTTP, sa);
                }
            }
        }
    }

    /**
     * <p>
     * 打开无线设置界面
     * </p>
     */
    private void openWirelessSetting() {
        mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * <p>
     * 打开wifi设置界面
     * </p>
     */
    private void openWifiSetting() {
        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * <p>
     * 打开wifi
     * </p>
     */
    private void enableWifi() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            // Turns Wi-Fi on only when it is currently off.
            wm.setWifiEnabled(true);
        }
    }

    /**
     * <p>
     * 初始化网络状态监听
     * </p>
     */
    private void initNetworkStatusListener() {
        // 获取网络状态监听
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Each constructed instance registers one more listener with the telephony service.
        mTelephonyMgr.listen(new PhoneStateListener() {
            public void onDataConnectionStateChanged(int state) {
                // Runs before the switch, so every data state, connecting and suspended included,
                // refreshes the proxy.
                detectProxy();
                switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    Log.v(TAG, "network disconnected...........!");
                    if (mIsNetworkAble) {
                        // 已处于可用状态
                        if (!checkNetWorkStatus()) {
                            mIsNetworkAble = false;
                            // With the flag now false, checkStatus shows the no-network toast.
                            checkStatus();
                            // 状态监听器回调
                            for (OnNetworkStatusChangeListener ls : mStatusChangeListeners) {
                                ls.onStatusChanged(OnNetworkStatusChangeListener.NETWORK_STATUS_DISCONNECTED);
                            }
                        }
                    }
                    break;
                case TelephonyManager.DATA_CONNECTED:
                    Log.v(TAG, "network connected.............!");
                    // The flag becomes true without querying connectivity; checkStatus then shows
                    // the Wi-Fi advice and detects the proxy again only if the active network is
                    // mobile.
                    if (!mIsNetworkAble) {
                        // 处于不可用状态
                        mIsNetworkAble = true;
                        checkStatus();
                        // 状态监听器回调
                        for (OnNetworkStatusChangeListener ls : mStatusChangeListeners) {
                            ls.onStatusChanged(OnNetworkStatusChangeListener.NETWORK_STATUS_CONNECTED);
                        }
                    }
                    break;
                case TelephonyManager.DATA_CONNECTING:
                    Log.v(TAG, "network connecting.............!");
                    break;
                // Connecting and suspended change neither the flag nor the listeners.
                case TelephonyManager.DATA_SUSPENDED:
                    break;
                }
            }
        }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * 
     * @Title: <b>NetworkUtil.java</b>
     *         <p>
     *         网络状态改变监听器
     */
    public interface OnNetworkStatusChangeListener {
        /**
         * Status values passed to onStatusChanged.
         */
        static final int NETWORK_STATUS_DISCONNECTED = 0;
        static final int NETWORK_STATUS_CONNECTED = 1;

        void onStatusChanged(int status);
    }

}
