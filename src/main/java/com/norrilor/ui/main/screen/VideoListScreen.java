/*
 * Shows a list of VideoProgram items in an EMListView wrapped in a mask view, and opens product
 * details or a notice screen from it. The list and its VideoListAdapter are built in onStart. The
 * pause, resume and stop callbacks are passed on to the adapter, so they depend on onStart having
 * run first. Tapping an item whose inphonesale is 1 opens ProductInfoScreen, and any other value
 * shows a no-detail toast.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.VideoProgram;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.VideoListAdapter;
import com.norrilor.ui.main.framework.EMScreen;

public class VideoListScreen extends EMScreen implements View.OnClickListener, EMListView.onEmItemClickListener {

	private static final float DIVIDER_HEIGHT = 2;

	/**
	 * Created in onStart and null until then; onPause, onResume and onStop all dereference it.
	 */
	private VideoListAdapter mAdapter;

	public VideoListScreen(Context context, String screenId) {
		super(context, screenId);
		setContentView(R.layout.view_video_list);
	}

	@Override
	public void onStart() {
		initView(context);
		super.onStart();
	}
	
	@Override
	public void onPause() {
		mAdapter.setSwitchStatus(true);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mAdapter.setSwitchStatus(false);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		mAdapter.stopSwitch();
		super.onStop();
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context) {
		initEventListener();

		mAdapter = new VideoListAdapter(context);
		EMViewWithMask mv = new EMViewWithMask(context);
		EMListView lv = new EMListView(context);
		lv.needHeader = true;
		lv.needFooter = false;
		lv.setEMAdapter(mAdapter);
		// Registers the mask view for the list's load events.
		lv.setOnDataLoadListener(mv);
		lv.setOnEMOnItemClickListener(this);

		lv.setDivider(this.getResources().getDrawable(R.drawable.bg_line_dot));
		// The divider is 2 dp converted to pixels and truncated by the int cast, e.g. 3 px at
		// density 1.5.
		lv.setDividerHeight((int) (DIVIDER_HEIGHT * EMApplication.getInstance().getDensity()));

		mv.setView(lv);

		LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
		con.addView(mv);
	}

	private void initEventListener() {
		Button btn = (Button) findViewById(R.id.btn_more);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			showMore();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到更多界面
	 */
	private void showMore() {
		// The more button opens the date-based notice screen.
		VideoNoticeScreen screen = new VideoNoticeScreen(EMApplication.getInstance(), "screen_notice");
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	@Override
	public void onItemClick(View view, View itemView, int position) {
		// The list is set up with a header, so position 0 is ignored and item positions map to
		// adapter index position - 1, e.g. the first item at position 1 reads index 0.
		if (position != 0) {
			VideoProgram product = (VideoProgram) mAdapter.getItem(position - 1);
			if (product.inphonesale != 1) {
				Toast.makeText(getContext(), R.string.no_detail, Toast.LENGTH_SHORT).show();
			} else {
				ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
				screen.setProductId(product.goodsid);

				// Passes the picture the adapter has already loaded when there is one, and
				// otherwise the image URL.
				if (mAdapter.getPic(position - 1) != null)
					screen.setProductLogo(mAdapter.getPic(position - 1));
				else
					screen.setProductLogoUrl(product.imgUrl);

				EMApplication.getInstance().getBaseActivity().startScreen(screen);
			}
		}
	}
}
