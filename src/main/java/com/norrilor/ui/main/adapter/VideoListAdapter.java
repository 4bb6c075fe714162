/*
 * Video list whose row 0 is a header holding a paged gallery of recommended videos and a buy
 * button, followed by one VideoListCellView per video. Counts include the header, so row n shows
 * item n-1. The header is built once and reused; updateData flags it so the next header request
 * refreshes the gallery.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emgallery.EMGalleryAdapter;
import com.norrilor.ui.base.emgallery.EMPagedGalleryView;
import com.norrilor.ui.base.emgallery.OnEMGalleryListener;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.activity.PlayerActivity;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.view.VideoListCellView;

/**
 * @desc 视频列表数据适配器
 * 
 */
public class VideoListAdapter extends EMListAdatper implements
		OnEMGalleryListener, OnClickListener {
	/**
	 * Header height in dp; it is multiplied by screen density to get pixels.
	 */
	private static final int ADV_VIEW_HEIGHT = 160;
	/**
	 * Marks the header container so a recycled header can be told apart from video rows.
	 */
	private static final String TAG_ADV = "adv";
	private static final String TEST_PATH = "http://video-host.example/wp-content/video/mp4/tuzi.3gp";
	private EMPagedGalleryView mGvAdv;
	private VideoGallertyAdatper mAdvAdapter;
	private FrameLayout mCon;
	private boolean mNeedUpdate;

	public VideoListAdapter(Context context) {
		super(context);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum) {
		// Paging arguments are ignored; each load sends the fixed argument "0".
		RequestManager.getVedioList(this, "0");
	}

	@Override
	protected void bindData(View cellView, int position) {
		// Row 0 is the header, so the other rows shift by one: row 3 shows item 2.
		if (position != 0) {
			VideoListCellView cell = (VideoListCellView) cellView;
			cell.bindData((VideoProgram) getItem(position - 1),
					position - 1,false);
		}
	}

	/**
	 * 设置轮播的标志--是否暂停
	 * 
	 * @param isPause
	 */
	public void setSwitchStatus(boolean isPause) {
		// The gallery is null until the header is built, so calls before that do nothing.
		if (mGvAdv != null) {
			mGvAdv.setSwitchStatus(isPause);
		}
	}

	/**
	 * 停止轮播
	 */
	public void stopSwitch() {
		if (mGvAdv != null) {
			mGvAdv.stopSwitch();
		}
	}

	@Override
	public int getCount() {
		// Adds one row for the header: 10 videos give 11 rows.
		return super.getCount() + 1;
	}

	@Override
	public int getDataSize() {
		return super.getDataSize() + 1;
	}

	@Override
	protected View getReusedView(int position, View convertView) {
		// Row 0 always gets the single shared header. A recycled header offered to another row is
		// swapped for a new video cell.
		if (position == 0) {
			convertView = getAdvCellView();
		} else {
			if (TAG_ADV.equals(convertView.getTag())) {
				convertView = getDefaultCellView();
			}
		}

		return convertView;
	}

	@Override
	public View getCellView(int position) {
		View view = null;
		if (position == 0) {
			view = getAdvCellView();
		} else {
			view = getDefaultCellView();
		}
		return view;
	}

	private View getDefaultCellView() {
		return new VideoListCellView(mContext, mImageCaches);
	}

	private View getAdvCellView() {
		// The first call builds the header: it inflates the layout and adds the gallery at
		// density-scaled height with its adapter and listener. It also wires the buy button.
		if (mGvAdv == null) {
			mCon = (FrameLayout) View.inflate(mContext,
					R.layout.view_video_window, null);
			LinearLayout videoCon = (LinearLayout) mCon
					.findViewById(R.id.ll_video_con);
			mGvAdv = new EMPagedGalleryView(mContext);
			mCon.setTag(TAG_ADV);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (ADV_VIEW_HEIGHT * EMApplication
							.getInstance().getDensity()));
			mAdvAdapter = new VideoGallertyAdatper(mContext);
			mGvAdv.setEmAdatper(mAdvAdapter);
			mGvAdv.setOnEMCaleryListener(this);
			videoCon.addView(mGvAdv, params);

			Button btn = (Button) mCon.findViewById(R.id.btn_buy);
			btn.setOnClickListener(this);
		} else {
			// Later calls return the same container, refreshing the gallery once if flagged.
			if (mNeedUpdate) {
				mNeedUpdate = false;
				((EMGalleryAdapter)mGvAdv.getView().getAdapter()).update();
			}
		}
		return mCon;
	}

	@Override
	public void onEMItemSelected(int position) {
	}

	@Override
	public void onEMItemClick(int position) {
		Intent intent = new Intent();
		intent.setClass(mContext, PlayerActivity.class);
		// The URL comes from the clicked position, and the goods id from the current selection.
		String videoUrl = ((VideoProgram) mAdvAdapter.getItem(position)).videoUrl;
		intent.putExtra(PlayerActivity.KEY_URL,
				videoUrl);
		intent.putExtra(PlayerActivity.KEY_ID, ((VideoProgram) mGvAdv.getView().getSelectedItem()).goodsid);
		EMApplication.getInstance().getBaseActivity().startActivityForResult(intent, EMBaseActivity.REQUEST_CODE_VIDEO);
	}

	@Override
	public void onClick(View v) {
		 VideoProgram vp = (VideoProgram) mGvAdv.getView().getSelectedItem();
		 // Before the gallery has loaded there is no selected video to buy.
		 if (vp == null) {
			 return;
		 }
		 ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
		 screen.setProductId(vp.goodsid);
		 EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}
	
	@Override
	public void updateData() {
		// Only flags the header; its gallery refreshes on the next getAdvCellView call.
		mNeedUpdate = true;
		super.updateData();
	}

}
