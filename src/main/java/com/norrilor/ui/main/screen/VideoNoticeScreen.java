/*
 * Shows a horizontal Gallery of dates above an EMListView of notices for the chosen date, and
 * opens product details from that list. The whole view is built in the constructor, with the date
 * strip first and the notice list second. Each settled date selection covers the list with the
 * mask, hands the date string to NoticeListAdapter and asks it to reload. Tapping a notice opens
 * ProductInfoScreen when its inphonesale is 1 and shows a no-detail toast otherwise.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.DateSelectAdapter;
import com.norrilor.ui.main.adapter.NoticeListAdapter;
import com.norrilor.ui.main.framework.EMScreen;

public class VideoNoticeScreen extends EMScreen implements AdapterView.OnItemSelectedListener, EMListView.onEmItemClickListener {

	private static final float SELECT_VIEW_HEIGHT = 44;
	private static final float DIVIDER_HEIGHT = 2;

	private NoticeListAdapter mAdapter;
	/**
	 * Covers the list while a date's notices load; onItemSelected shows it before each reload.
	 */
	private EMViewWithMask mMaskView;

	public VideoNoticeScreen(Context context, String screenId) {
		super(context, screenId);
		setContentView(R.layout.view_video_notice);
		initView(context);
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context) {
		// onItemSelected uses mMaskView and mAdapter, which initNoticeListView creates, so both
		// must exist before the gallery reports a selection.
		initDateSelectView(context);
		initNoticeListView(context);
	}

	/**
	 * 初始化预告列表视图
	 * 
	 * @param context
	 */
	private void initNoticeListView(Context context) {
		mAdapter = new NoticeListAdapter(context);
		mMaskView = new EMViewWithMask(context);
		EMListView lv = new EMListView(context);
		lv.needHeader = true;
		lv.needFooter = false;
		lv.setEMAdapter(mAdapter);
		// Registers the mask view for the list's load events.
		lv.setOnDataLoadListener(mMaskView);
		lv.setOnEMOnItemClickListener(this);

		lv.setDivider(this.getResources().getDrawable(R.drawable.bg_line_dot));
		// The divider is 2 dp converted to pixels and truncated by the int cast, e.g. 2 px at
		// density 1.0.
		lv.setDividerHeight((int) (DIVIDER_HEIGHT * EMApplication.getInstance().getDensity()));

		mMaskView.setView(lv);

		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		con.addView(mMaskView);
	}

	/**
	 * 日期选择视图
	 * 
	 * @param context
	 */
	private void initDateSelectView(Context context) {
		Gallery selectView = new Gallery(context);
		// With false, the gallery reports a selection only after a fling settles and not for each
		// date it passes, so a fling starts one reload.
		selectView.setCallbackDuringFling(false);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (SELECT_VIEW_HEIGHT * EMApplication.getInstance().getDensity()));
		DateSelectAdapter dateAdapter = new DateSelectAdapter(context);
		selectView.setAdapter(dateAdapter);
		// Starts on the fifth date the adapter supplies, which is index 4.
		selectView.setSelection(4);
		selectView.setOnItemSelectedListener(this);

		LinearLayout con = (LinearLayout) findViewById(R.id.ll_date_select_con);
		con.addView(selectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mMaskView.showMaskView();
		// Items from DateSelectAdapter are cast to String here, so that adapter must supply
		// strings.
		String date = (String) parent.getAdapter().getItem(position);
		mAdapter.setDate(date);
		mAdapter.updateData();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(View listView, View itemView, int position) {
		VideoProgram product = (VideoProgram) mAdapter.getItem(position);
		// Only notices whose inphonesale is 1 open details; every other value shows the no-detail
		// toast.
		if (product.inphonesale != 1) {
			Toast.makeText(getContext(), R.string.no_detail, Toast.LENGTH_SHORT).show();
		} else {
			ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
			screen.setProductId(product.goodsid);
			// Reuses the picture the adapter has already loaded when present, and otherwise passes
			// the image URL.
			if (mAdapter.getPic(position) != null)
				screen.setProductLogo(mAdapter.getPic(position));
			else
				screen.setProductLogoUrl(product.imgUrl);
			
			EMApplication.getInstance().getBaseActivity().startScreen(screen);
		}
	}
}
