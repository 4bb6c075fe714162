/*
 * List adapter that loads cells in pages of ten through the base adapter's loadData, keeps images
 * in a cache tied to its list view, and offers paging and refresh entry points. setListView must
 * be called before getPic or resetData, because both use the cache it creates.
 */
package com.norrilor.ui.base.emlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.ui.base.others.EMAdatper;

public abstract class EMListAdatper extends EMAdatper {
	private static final String TAG = "HCListAdatper";
	protected final static int LOAD_CELL_NUM_ONE_TIME = 10;
	protected ImageCaches mImageCaches;
	protected Context mContext;

	public EMListAdatper(Context context) {
		super(context);
		mContext = context;
		willLoadCellNum = LOAD_CELL_NUM_ONE_TIME;
	}
	
	public void setListView(EMListView lv){
		mImageCaches = new ImageCaches(lv);
	}

	public Bitmap getPic(int position) {
		return mImageCaches.getImage(position);
	}
	
	@Override
	protected void CustomCellView(View cellView, int position) {
		return;
	}

	/**
	 * Loads the next page from the current start index, ten cells at a time.
	 */
	public void getMoreData() {
		Log.v(TAG, "getMoreData........................!");
		loadData(mStartLoadCellIndex, willLoadCellNum);
	}

	public void updateData() {
		Log.v(TAG, "updateData........................!");
		resetData();
	}

	public void resetData() {
		// At or below the default start index, each refresh lowers the start by one; above it, the
		// start returns to the default. Example: starting at the default, one refresh loads from
		// default minus one.
		if(mStartLoadCellIndex<=DEFAUTL_START_INDEX){
			mStartLoadCellIndex--;
			Log.v(TAG, "-----mStartLoadCellIndex:"+mStartLoadCellIndex);
		}else{
			mStartLoadCellIndex = DEFAUTL_START_INDEX;
			Log.v(TAG, "set to default!mStartLoadCellIndex:"+mStartLoadCellIndex);
		}
		// Cached images are dropped before the reload, so earlier bitmaps are not kept for the
		// reloaded cells.
		mImageCaches.clean();
		loadData(mStartLoadCellIndex, willLoadCellNum);
	}

}
