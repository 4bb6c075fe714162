package com.norrilor.lib.base.network;

import android.os.Environment;
import android.util.Log;

import com.norrilor.lib.base.io.FileManagerUtil;
import com.norrilor.lib.base.system.EMApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @Title: <b>DiscontinuityDownLoadUtil.java</b>
 *         <p>
 *         断点下载工具类
 */
public class DiscontinuityDownLoadUtil {
	private static final String TAG = "DiscontinuityDownLoadUtil";
	
	public static final String SAVE_PATH_SD = Environment.getExternalStorageDirectory() + "/hobo/download/";//sd卡路径	
	public static final String SAVE_PATH_PHONE = EMApplication.getInstance().getFilesDir() + "/download/";//手机内存
	public static final int TYPE_SD = 0;//设置保存位置在sd卡
	public static final int TYPE_PHONE = 1;//设置保存位置在手机内存
	
	private static final int TIME_OUT = 5 * 1000;
	private static final int BUF_SIZE = 4096;
	private long mFileSize;// 下载文件大小
	private long mFileStartPos;// 文件开始位置
	private long mDownLoadSize;// 已下载大小
	private String mFilePath;// 下载文件所在路径
	private String mFileId;// 下载文件ID
	private String mFileUrl;// 下载文件url
	private String mSavePath = SAVE_PATH_PHONE;// 文件保存路径
	private boolean mPauseFlag;// 暂停标识
	private OnDownLoadListener mListener;// 下载监听器

	public DiscontinuityDownLoadUtil(String fileId, String fileUrl, OnDownLoadListener lis) {
		mFileId = fileId;
		mFileUrl = fileUrl;
		mListener = lis;
		// Opens a connection on the calling thread just to read the size. An unknown length (-1),
		// or a URL that can't be opened, becomes 0.
		mFileSize = getFileSize();
		mSavePath = SAVE_PATH_PHONE;
	}
	
	/**
	* <p>设置文件保存位置</p>
	* @param type 0：SD卡；1：手机
	 */
	public void setFileSaveMode(int type) {
		switch (type) {
			case TYPE_SD:
				// Falls back to phone storage when external storage is not mounted. Values other
				// than 0 and 1 keep the current path.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSavePath = SAVE_PATH_SD;
				} else {
					mSavePath = SAVE_PATH_PHONE;
				}
				break;
			case TYPE_PHONE:
				mSavePath = SAVE_PATH_PHONE;
				break;
			default :
				break;
		}
	}

    /**
     * <p>
     * 获取服务器文件大小
     * </p>
     */
    private long getFileSize() {
        long length = 0;
        HttpURLConnection conn = getConnection(mFileUrl);
        if (conn == null) {
            return length;
        }
        length = conn.getContentLength();
        conn.disconnect();
        Log.v(TAG, "getFileSize:" + length);
        if (length < 0) {
            length = 0;
        }
        return length;
    }

	/**
	 * <p>从本地文件开始下载</p>
	 */
	public void startDownLoadFormLoacalFile() {
		// The file name is the URL text after the last '/', e.g. ".../x/b.apk" gives mSavePath +
		// "b.apk".
		mFilePath = mSavePath + mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
		File localFile = FileManagerUtil.getLocalFile(mSavePath, mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1));
		if (localFile != null) {
			// On a fresh instance mDownLoadSize is 0, so startDownLoad keeps this local length as
			// the start offset.
			mFileStartPos = localFile.length();
			startDownLoad();
		}
	}
	
	/**
	 * <p>开始新的下载任务</p>
	 */
	public void startNewDownLoad() {
		mListener.onDownLoadStart(mFileId, mFileSize);// 回调
		startDownLoad();
	}
	
	/**
	 * <p>
	 * 开始下载
	 * </p>
	 */
	private void startDownLoad() {
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		int len = 0;
		try {
			Log.v(TAG, "Thread id" + Thread.currentThread().getId());
			// Must run before mDownLoadSize is zeroed, so a resumed run continues past bytes
			// already written. For example, start 1000 plus 500 read before pause makes the new
			// start 1500.
			mFileStartPos = getDownLoadedSize();// 重新计算开始位置
			mDownLoadSize = 0;// 当前下载位置归零
			conn = getConnection(mFileUrl);
			mFilePath = mSavePath + mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
			File localFile = FileManagerUtil.getLocalFile(mSavePath, mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1));
			if (localFile != null) {
				raf = new RandomAccessFile(localFile, "rwd");
				// Must be set before getInputStream sends the request, e.g. "bytes=1500-" for the rest.
				conn.setRequestProperty("Range", "bytes=" + mFileStartPos + "-");
				// A server that ignores the range answers 200 with the whole file, written from the start.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mFileStartPos = 0;
				}
				raf.seek(mFileStartPos);
				is = conn.getInputStream();
				byte[] b = new byte[BUF_SIZE];
				// The pause flag is checked before each read, so a pause stops after at most one
				// 4096-byte buffer.
				while (!mPauseFlag && (len = is.read(b)) != -1) {
					raf.write(b, 0, len);
					mDownLoadSize += len;// 更新实际下载的位置
					mListener.onProgressUpdate(mFileId, mFileStartPos + mDownLoadSize);// 回调
				}
				// Finish is reported only when the bytes written reach the server size. A paused
				// or short run reports nothing.
				if (mDownLoadSize + mFileStartPos == mFileSize) {
					mListener.onDownLoadFinish(mFileId, mFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				Log.v(TAG, "Down Over:");
				// With an unknown size (0), finish is reported only when the stream has ended, not
				// after an exception or a pause.
				if (mFileSize == 0 && len == -1) {
					// 回调
					mListener.onDownLoadFinish(mFileId, mFilePath);
				}
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also true for a download never started.
	 */
	public boolean isDownning() {
		return !mPauseFlag;
	}

	/**
	 * <p>
	 * 暂停下载
	 * </p>
	 */
	public void pause() {
		Log.v(TAG, "pause................................");
		mPauseFlag = true;
	}

	/**
	 * <p>
	 * 恢复下载
	 * </p>
	 */
	public void resume() {
		mPauseFlag = false;
		startDownLoad();
	}

	/**
	 * <p>
	 * 获取连接
	 * </p>
	 * 
	 * @param pathUrl
	 * @return 连接，出错时为null
	 */
	private HttpURLConnection getConnection(String pathUrl) {
		HttpURLConnection conn = null;
		try {			
            URL url = new URL(pathUrl);
            if (NetworkUtil.proxy != null) {
                Log.v(TAG, "use proxy.....................");
                conn = ((HttpURLConnection) url.openConnection(NetworkUtil.proxy));
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the URL is malformed or opening fails.
		return conn;
	}

	/**
	 * <p>
	 * 获取已下载大小
	 * </p>
	 * 
	 * @return
	 */
	private long getDownLoadedSize() {
		// Absolute byte offset reached in the local file.
		return mDownLoadSize + mFileStartPos;
	}

}
