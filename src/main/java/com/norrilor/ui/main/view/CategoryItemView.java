/*
 * Builds one category block: a title row and a grid of its child categories, laid out as rows of
 * equal-width cells. initView picks two or three cells per row from the child count, clears
 * earlier rows, then adds each row through addRow. Each title and cell carries a
 * ProductListRequestConfig tag, and onClick opens a ProductListScreen with that tag's config.
 * initView must be called after construction, because mCon and mItemsPerRow are set only there.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.ui.main.screen.ProductListScreen;

public class CategoryItemView extends LinearLayout implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "CategoryItemView";
	private int mItemsPerRow;
	private static final int COUNT_FLAG = 5;
	private static final int COUNT_THREE = 3;
	private static final int COUNT_TWO = 2;
	private static final int ROW_HEIGHT = 46;
	private LinearLayout mCon;
	private Context mContext;
	
	public CategoryItemView(Context context) {
		super(context);
		mContext = context;
		View.inflate(context, R.layout.view_category_item, this);
	}

	/**
	 * Five or more children give three per row; fewer give two.
	 */
	public void initView(EMCategory category) {
		if (category.child.size() >= COUNT_FLAG)
			mItemsPerRow = COUNT_THREE;
		else
			mItemsPerRow = COUNT_TWO;
		
		LinearLayout llTitleCon = (LinearLayout) findViewById(R.id.ll_title);
		// The title container takes its pressed state from its children, and the title text
		// duplicates its parent's state.
		llTitleCon.addStatesFromChildren();
		llTitleCon.setOnClickListener(this);
		TextView categoryTitleView = (TextView) findViewById(R.id.tv_category_title);
		categoryTitleView.setDuplicateParentStateEnabled(true);
		categoryTitleView.setText(category.name);
		ProductListRequestConfig config = new ProductListRequestConfig();
		config.cid1 = category.id;
		// The title tag holds only cid1, so a title click lists the whole category without a
		// sub-category.
		llTitleCon.setTag(config);
		
		mCon = (LinearLayout) findViewById(R.id.ll_con);
		// Cleared first so that calling initView again on a reused view does not stack old rows.
		mCon.removeAllViews();
		// Rows are rounded up: 7 children at 3 per row give 3 rows, and the last row gets 7 % 3 =
		// 1 cell. With 4 children at 2 per row the remainder is 0, so the last row is full with 2
		// cells. No children give 0 rows.
		int rows = (int) Math.ceil(category.child.size()*1.0f/mItemsPerRow);
		int columns ;
		for (int i=0;i<rows;i++){
			if (i == rows-1){
				int remaining = category.child.size() % mItemsPerRow;
				columns = remaining == 0?mItemsPerRow:remaining;
			}else {
				columns = mItemsPerRow;
			}
			addRow(i, columns, category);
		}
	}

	private void addRow(int row, int columns, EMCategory category) {
		Log.v(TAG, "columns:"+columns);
		// Width 0 with weight 1 splits the row equally among its cells; the height is 46 scaled by
		// screen density.
		LinearLayout.LayoutParams params = new LayoutParams(0, (int) (ROW_HEIGHT*EMApplication.getInstance().getDensity()));
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		LinearLayout rowCon = new LinearLayout(mContext);
		rowCon.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0;i<columns;i++){
			LinearLayout item = new LinearLayout(mContext);
			item.setBackgroundResource(R.drawable.bg_category_cell);
			item.setLayoutParams(params);
			item.setGravity(Gravity.CENTER);
			TextView textView = new TextView(mContext);
			textView.setTextColor(EMApplication.getInstance().getResources().getColor(R.color.text_default));
			// The child index is mItemsPerRow*row+i, so row 1 at 3 per row starts at child 3.
			textView.setText(category.child.get(mItemsPerRow*row+i).name);
			ProductListRequestConfig config = new ProductListRequestConfig();
			config.cid1 = category.id;
			// Cells carry both the parent id and their own child id, so the product list is
			// narrowed to that sub-category.
			config.cid2 = category.child.get(mItemsPerRow*row+i).id;
			item.setTag(config);
			item.setOnClickListener(this);
			item.addView(textView);
			rowCon.addView(item);
		}
		mCon.addView(rowCon);
	}

	public void onClick(View v) {
		// The tag is always a ProductListRequestConfig, set on the title container and on each
		// cell.
		ProductListRequestConfig config = (ProductListRequestConfig) v.getTag();
		ProductListScreen screen = new ProductListScreen(mContext, "product_list_view");
		screen.setRequestConfig(config);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	/**
	 * On press the background is tinted red by multiplying; on release a product list opens with
	 * no request config set. Returning false lets normal click handling go on.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			v.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			ProductListScreen screen = new ProductListScreen(mContext, "product_list_view");
			EMApplication.getInstance().getBaseActivity().startScreen(screen);
		}
		return false;
	}
}
