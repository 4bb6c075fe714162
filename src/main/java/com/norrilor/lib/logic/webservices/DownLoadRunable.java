/*
 * Download task of TYPE_DOWNLOAD. run hands the URL and tag to DiscontinuityDownLoadUtil with
 * itself as listener, and passes only the finish event on to the listener set by the caller, which
 * is wrapped by DataLoadCallBackProxy.
 */
package com.norrilor.lib.logic.webservices;

import com.norrilor.lib.base.async.DataLoadCallBackProxy;
import com.norrilor.lib.base.async.EMRunnable;
import com.norrilor.lib.base.network.DiscontinuityDownLoadUtil;
import com.norrilor.lib.base.network.OnDownLoadListener;

public class DownLoadRunable extends EMRunnable implements OnDownLoadListener {
	private static final String DEFAULT_ID = "1";
	private String mUrl;
	private String mTag;
	private OnDownLoadListener mLisenter;

	public DownLoadRunable(String url, String tag) {
		super(TYPE_DOWNLOAD);
		this.mUrl = url;
		this.mTag = tag;
	}

	@Override
	public void run() {
		DiscontinuityDownLoadUtil util = new DiscontinuityDownLoadUtil(mTag,
				mUrl, this);
		util.startDownLoadFormLoacalFile();
	}

	public void setOnDownLoadListener(OnDownLoadListener lis) {
		mLisenter = (OnDownLoadListener) DataLoadCallBackProxy
				.newInstance(lis);
	}

	@Override
	public void onDownLoadStart(String id, long fileSize) {
	}

	@Override
	public void onProgressUpdate(String id, long size) {
	}

	/**
	 * Start and progress events are dropped here. AreaManager parses this id back into its file
	 * type code, so the tag given to the constructor has to be numeric for that caller.
	 */
	@Override
	public void onDownLoadFinish(String id, String path) {
		if (mLisenter != null) {
			mLisenter.onDownLoadFinish(id, path);
		}
	}

}
