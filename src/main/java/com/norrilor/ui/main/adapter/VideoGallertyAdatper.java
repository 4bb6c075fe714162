/*
 * Gallery adapter for recommended videos. Each load asks RequestManager for a fixed number of
 * recommendations, and each VideoProgram is bound into a VideoGalleryCellView along with its
 * position.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emgallery.EMGalleryAdapter;
import com.norrilor.ui.main.view.VideoGalleryCellView;

/**
 * @desc 视频橱窗数据适配器
 * 
 */
public class VideoGallertyAdatper extends EMGalleryAdapter {
	private static final String TAG = "AdvGallertyAdatper";
	/**
	 * Number of recommended videos requested per load.
	 */
	private static final int DEFUALT_GET_COUNT = 5;
	private static final Object KEY_IMG = "image";

	public VideoGallertyAdatper(Context context) {
		super(context);
	}

	@Override
	public View getCellView(int position) {
		return new VideoGalleryCellView(mContext, mImageCaches);
	}

	@Override
	protected void bindData(View cellView, int position) {
		VideoGalleryCellView view = (VideoGalleryCellView) cellView;
		view.bindData((VideoProgram) getItem(position), position);
	}

	/**
	 * Ignores the paging arguments and requests DEFUALT_GET_COUNT videos each time.
	 */
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		RequestManager.getRecommendVedioList(this, DEFUALT_GET_COUNT);
	}
}
