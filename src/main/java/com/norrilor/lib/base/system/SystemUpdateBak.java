/*
 * Checks the installed app's version code against an update record and shows an update prompt.
 * When the user confirms, it either installs an already cached APK or queues a download through
 * the web-services request queue. When the download finishes, the file's version and path are
 * saved through SystemData and the install starts. The static mIsInited flag is set once a
 * download is queued, so later checkForUpdate calls in the same process do nothing.
 * checkForUpdateOffLine skips the version comparison and prompts whenever any cached version is
 * recorded.
 */
package com.norrilor.lib.base.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.network.DiscontinuityDownLoadUtil;
import com.norrilor.lib.base.network.OnDownLoadListener;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.logic.classes.EMUpdate;

public class SystemUpdateBak implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        OnDownLoadListener {

    private static final String TAG = "SystemUpdate";
    private Context mContext;
    private int mVerCode;
    private String mApkUrl;
    /**
     * True when the confirm button should install the cached APK instead of downloading; set by
     * either check method and read in onClick.
     */
    private boolean mFromLocal;
    private EMUpdate mUpdateInfo;

    /**
     * Static, so it is shared by every instance; it becomes true only after a download is queued
     * and then blocks checkForUpdate.
     */
    private static boolean mIsInited = false;

    public SystemUpdateBak(Context con) {
        mContext = con;
    }

    public void checkForUpdate(EMUpdate data) {
        if (!mIsInited) {
            mVerCode = data.appver;
            mApkUrl = data.appurl;
            mUpdateInfo = data;

            // Example: installed code 5 and appver 7 shows the prompt; a cached version of 7
            // installs from the cache, while a cached version of 6 downloads again. An installed
            // code of 7 or higher goes to noUpdate.
            if (SystemUtil.getVerCode(mContext) < mVerCode) {
                if (checkLocalFile() && getCacheFileVersion() == mVerCode) {
                    mFromLocal = true;
                }
                showUpdateDialog();
            } else {
                noUpdate();
            }
        }
    }

    private void noUpdate() {

    }

    private void downloadApkFile(final String apkUrl) {
        IWebServicesUtil util = IWebServicesUtil.stub.getInstance();
        EMRunnable req = new DownLoadRunable(apkUrl);
        util.addRequestTast(req);
        // Set after queueing so a repeated check cannot queue a second download of the same APK.
        mIsInited = true;
        Toast.makeText(EMApplication.getInstance(), R.string.update_notisy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queued request that runs a resumable download to SD storage and reports progress and
     * completion to the enclosing instance's listener methods.
     */
    class DownLoadRunable extends EMRunnable {

        private String mUrl;

        /**
         * Passed as the dataId that the listener callbacks receive; those callbacks do not use it.
         */
        private static final String DEFAULT_ID = "1"; // 默认数据ID

        protected DownLoadRunable(String url) {
            super(TYPE_DOWNLOAD);
            mUrl = url;
        }

        @Override
        public void run() {
            DiscontinuityDownLoadUtil util = new DiscontinuityDownLoadUtil(DEFAULT_ID, mUrl, SystemUpdateBak.this);
            util.setFileSaveMode(DiscontinuityDownLoadUtil.TYPE_SD);
            util.startDownLoadFormLoacalFile();
        }
    }

    /**
     * 离线检测更新apk
     */
    public void checkForUpdateOffLine() {
        if (checkLocalFile()) {
            mFromLocal = true;
            // 显示提醒更新对话框
            showUpdateDialog();
        } else {
            noUpdate();
        }
    }

    /**
     * Shows the dialog on the UI thread of mContext, so mContext must be an Activity. The "later"
     * button is added only when there is no update info or needupdate is not 1, so a forced update
     * offers only the update button.
     */
    private void showUpdateDialog() {
        Activity activity = EMApplication.getInstance().getFocusableActivty();
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.update_prompt)
                            .setMessage(mUpdateInfo == null ? null : mUpdateInfo.notice)
                            .setPositiveButton(R.string.update, SystemUpdateBak.this)
                            .setOnCancelListener(SystemUpdateBak.this);

                    if (mUpdateInfo == null || mUpdateInfo.needupdate != 1) {
                        dialog.setNegativeButton(R.string.later, SystemUpdateBak.this);
                    }

                    dialog.show();
                }
            });
        }
    }

    private void updateApk() {
        AppManager man = new AppManager(mContext);
        // Installs from whatever path SystemData last saved, either from an earlier run or from
        // onDownLoadFinish.
        man.install("00", SystemData.getCacheFilePath());
    }

    private int getCacheFileVersion() {
        return SystemData.getCacheFileVersion();
    }

    /**
     * A recorded version of 0 means no APK has been cached.
     */
    private boolean checkLocalFile() {
        int ver = SystemData.getCacheFileVersion();
        return ver != 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:// 更新
                if (mFromLocal) {
                    updateApk();
                } else {
                    downloadApkFile(mApkUrl);
                }
                break;
            // Only closes the dialog; nothing is recorded, so the next check prompts again.
            case DialogInterface.BUTTON_NEGATIVE:// 暂不升级
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDownLoadStart(String dataId, long length) {

    }

    @Override
    public void onProgressUpdate(String dataId, long progress) {
        Log.v(TAG, "download pro:" + progress);
    }

    @Override
    public void onDownLoadFinish(String dataId, String url) {
        Log.v(TAG, "down finish....................");
        // Saving mVerCode lets a later checkForUpdate with the same appver find a matching cache
        // and install without downloading.
        SystemData.saveCacheFileVersion(mVerCode);
        SystemData.saveCacheFilePath(url);
        updateApk();
    }

}
