/*
 * Drives the in-app upgrade. checkForUpdate compares the server version in EMUpdate with the
 * installed version code and with the version of any APK cached from an earlier download, then
 * shows a dialog on mContext's UI thread. The positive button either installs the cached file or
 * queues a DownLoadRunable; the downloader is given this object as listener, and onDownLoadFinish
 * records the cached version and path in SystemData and starts the install. mIsDownLoading stops
 * new checks while a download runs, and mFromLocal chooses between install and download.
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

import java.io.File;

public class SystemUpdate implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener,OnDownLoadListener{
	
	private static final String TAG="SystemUpdate";
	
	private static boolean mIsInited=false;
	
	private boolean mIsDownLoading;
	
	private boolean mFromLocal;
	
	private int mVerCode;
	private String mApkUrl;
	private EMUpdate mUpdateInfo;
	
	private Context mContext;

	public SystemUpdate(Context con){
		mContext=con;
	}
	
	public void checkForUpdate(EMUpdate data){
		Log.v(TAG, "checkForUpdate....isDownLoading:"+mIsDownLoading);
		if(mIsDownLoading){
			return;
		}
		mVerCode=data.appver;
		mApkUrl=data.appurl;
		mUpdateInfo=data;
		Log.v(TAG, "verCode:"+mVerCode+";The LocalVerCode:"+SystemUtil.getVerCode(mContext)+";checkLocalfile:"+checkLocalFile()+";getCacheVerCode"+getCacheFileVersion());
		// Example: installed 5, server 7, cached 7 sets mFromLocal and installs without
		// downloading; cached 6 deletes that file and resets the version to 0, so a new download
		// follows. With nothing cached and the cache never initialised, the download directory is
		// emptied so the download starts fresh.
		if(SystemUtil.getVerCode(mContext)<mVerCode){
			if(checkLocalFile()){
				if(getCacheFileVersion()==mVerCode){
					mFromLocal=true;
				}else{
					deleteOldFile();
				}
			}else{
				if(!SystemData.isCacheIsEverInited()){
					deleteAllDownLoad();
				}
			}
			showUpdateDialog();
		}else{
			noUpdate();
		}
	}
	
	private void noUpdate(){
		
	}
	
	private void downloadApkFile(String apkUrl){
		IWebServicesUtil util=IWebServicesUtil.stub.getInstance();
		DownLoadRunable req=new DownLoadRunable(apkUrl);
		util.addRequestTast(req);
		mIsDownLoading=true;
		Toast.makeText(EMApplication.getInstance(), R.string.update_notisy, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 脱网退出检查
	 */
	public void checkForUpdateOffLine(){
		if(checkLocalFile()){
			mFromLocal=true;
			showUpdateDialog();
		}else{
			noUpdate();
		}
	}
	
	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog(){
		Activity act=EMApplication.getInstance().getFocusableActivty();
		// mContext must be an Activity, since the dialog is built and shown on its UI thread.
		if(mContext!=null){
	        ((Activity)mContext).runOnUiThread(new Runnable() {  
	            public void run() {
	        		AlertDialog.Builder dialog=new AlertDialog.Builder(mContext).setTitle(R.string.update_prompt).setMessage(mUpdateInfo==null?null:mUpdateInfo.notice)
	        		.setPositiveButton(R.string.update, SystemUpdate.this).setOnCancelListener(SystemUpdate.this);
	        		// When needupdate is 1, only the update button is offered.
	        		if(mUpdateInfo==null||mUpdateInfo.needupdate!=1){
	        			dialog.setNegativeButton(R.string.later, SystemUpdate.this);
	        		}
	        		dialog.show();
	            }  
	        });  
			
		}
	}
	
	private void updateApk(){
		AppManager ma=new AppManager(mContext);
		// Installs from the path stored in SystemData, which onDownLoadFinish sets.
		ma.install("00",SystemData.getCacheFilePath());
	}
	/**
	 * 获得缓存文件的版本
	 */
	private int getCacheFileVersion(){
		return SystemData.getCacheFileVersion();
	}
	/**
	 * 检测是否存在没有安装的文件
	 */
	private boolean checkLocalFile(){
		// Version 0 means that no cached file exists; deleteOldFile writes it after removing the
		// APK.
		return SystemData.getCacheFileVersion()!=0;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// checkForUpdate or checkForUpdateOffLine sets mFromLocal before the dialog is
				// shown; the negative button falls to default and does nothing.
				if(mFromLocal){
					updateApk();
				}else{
					downloadApkFile(mApkUrl);
				}
				break;
	
			default:
				break;
		}
	}
	

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	/**
	 * 删除掉所有的文件，新的从来
	 */
	private void deleteAllDownLoad(){
		String path=DiscontinuityDownLoadUtil.SAVE_PATH_SD;
		File file=new File(path);
		if(file.exists()){
			File []childFiles=file.listFiles();
			// listFiles returns null when the path is not a directory; only the direct children
			// are deleted.
			if(childFiles==null||childFiles.length==0){
				return;
			}
			for(File tmpFile:childFiles){
				tmpFile.delete();
			}
		}
	}
	
	/**
	 * 此处删除旧版本的数据，但仍旧保留记录
	 */
	private void deleteOldFile(){
		File file=new File(SystemData.getCacheFilePath());
		if(file.exists()){
			file.delete();
			SystemData.saveCacheFileVersion(0);
		}
	}

	@Override
	public void onDownLoadFinish(String fileId, String localFilePatn) {
		Log.v(TAG, "down finish....................");
		// mVerCode is the version from the last check, so the cached file carries it and matches
		// on the next check.
		SystemData.saveCacheFileVersion(mVerCode);
		SystemData.saveCacheFilePath(localFilePatn);
		mIsDownLoading=false;
		updateApk();
	}

	@Override
	public void onDownLoadStart(String fileId, long fileSize) {
	}

	@Override
	public void onProgressUpdate(String fileId, long progress) {
		Log.v(TAG, "download pro:"+progress);
	}
	
	class DownLoadRunable extends EMRunnable{
		
		private static final String DEFAULT_ID="1";
		private String mUrl;
		
		protected DownLoadRunable(String url) {
			super(TYPE_DOWNLOAD);
			mUrl=url;
		}

		@Override
		public void run() {
			// Set before the download starts, so later checks that find no cached file no longer
			// wipe the download directory.
			SystemData.saveCacheIsEverInited(true);
			DiscontinuityDownLoadUtil down=new DiscontinuityDownLoadUtil(DEFAULT_ID, mUrl,SystemUpdate.this);
			down.setFileSaveMode(DiscontinuityDownLoadUtil.TYPE_SD);
			down.startDownLoadFormLoacalFile();//优先尝试断点下载
		}
	}
}
