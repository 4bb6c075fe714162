package com.norrilor.lib.base.network;

/**
 * 
 * @Title: <b>OnDownLoadListener.java</b>
 *         <p>
 *         下载行为事件
 */
public interface OnDownLoadListener {
    /**
     * <p>
     * 不断回调下载进度条
     * </p>
     * 
     * @param appId
     *            下载应用id
     * @param progress
     *            设置进度
     */
    void onProgressUpdate(String appId, long progress);

    /**
     * <p>
     * 下载完成时回调
     * </p>
     * 
     * @param appId
     *            下载应用id
     * @param filePath
     *            下载保存的文件路径
     */
    void onDownLoadFinish(String appId, String filePath);

    /**
     * <p>
     * 下载开始时回调
     * </p>
     * 
     * @param appId
     *            下载应用id
     * @param length
     *            开始时，设置下载总长度
     */
    void onDownLoadStart(String appId, long length);

}
