/*
 * Keeps one shared registry of resumable downloads keyed by file id, creating a
 * DiscontinuityDownLoadUtil for each request and driving its start, pause and resume. Each util
 * reports back through this manager as its listener, but only the finish callback acts: it removes
 * the entry, so a paused download stays registered and can be resumed. Map reads and writes lock
 * the map itself, while the download calls run outside that lock on the caller's thread.
 */
package com.norrilor.lib.base.network;

import java.util.HashMap;

/**
 * 
* @Title: <b>DiscontinuityDownLoadManager.java</b>
* <p> 断点下载管理。支持断点下载管理
 */
public class DiscontinuityDownLoadManager implements OnDownLoadListener {
    
    private static DiscontinuityDownLoadManager mInstance;

    public static final int FLAG_NEW_DOWN_LOAD = 0;
    public static final int FLAG_PAUSE = 1;
    public static final int FLAG_RESUME = 2;
    public static final int FLAG_DOWN_FROM_LOACAL_FILE = 3;
    
    /**
     * Keyed by file id; a new request with an id already present replaces the earlier entry.
     */
    private HashMap<String, DiscontinuityDownLoadUtil> mDownLoads = new HashMap<String, DiscontinuityDownLoadUtil>();

    public static synchronized DiscontinuityDownLoadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DiscontinuityDownLoadManager();
        }
        return mInstance;
    }

    private DiscontinuityDownLoadManager() {
        super();
    }

    /**
     * Blocks the caller: the util's constructor fetches the size over the network, and the start
     * call reads the body until it ends or is paused.
     */
    public void downLoadFile(String fileId, String url) {
        DiscontinuityDownLoadUtil download = new DiscontinuityDownLoadUtil(fileId, url, this);
        synchronized (mDownLoads) {
            mDownLoads.put(fileId, download);
        }
        // Registering before starting matters, because a finish reported during the start removes
        // the entry; putting it afterwards would leave a finished download registered.
        download.startNewDownLoad();
    }

    public void downLoadFileFromLocalFile(String fileId, String url) {
        DiscontinuityDownLoadUtil download = new DiscontinuityDownLoadUtil(fileId, url, this);
        synchronized (mDownLoads) {
            mDownLoads.put(fileId, download);
        }
        // Continues from the length of the existing local file; with no local file nothing starts,
        // yet the entry stays registered.
        download.startDownLoadFormLoacalFile();
    }
    
    /**
    * <p>暂停下载</p>
    * @param fileId
     */
    public void pauseDownLoad(String fileId) {
        DiscontinuityDownLoadUtil download = null;
        synchronized (mDownLoads) {
            download = mDownLoads.get(fileId);
        }
        if (download != null && download.isDownning()) {
            // Only sets the pause flag, which the running transfer loop checks before each read,
            // so this must be called from a thread other than the one running the download.
            download.pause();
        }
    }

    /**
     * <p>恢复下载</p>
    * @param fileId
     */
    public void resumeDownLoad(String fileId) {
        DiscontinuityDownLoadUtil download = null;
        synchronized (mDownLoads) {
            download = mDownLoads.get(fileId);
        }
        if (download != null && !download.isDownning()) {
            // Runs the transfer on this thread, continuing from the bytes already written.
            download.resume();
        }
    }

    @Override
    public void onDownLoadStart(String fileId,long fileSize) {
    
    }

    @Override
    public void onProgressUpdate(String fileId ,long progress) {
    }

    @Override
    public void onDownLoadFinish(String fileId, String filePath) {
        synchronized (mDownLoads) {
            mDownLoads.remove(fileId);
        }
    }

}
