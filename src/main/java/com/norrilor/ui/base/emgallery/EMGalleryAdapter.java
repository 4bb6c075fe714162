/*
 * Gallery adapter that reports an effectively endless item count and maps each position back onto
 * the loaded data by modulo, so the gallery can scroll in a loop. update clears cached images and
 * data, then reloads from the current start index.
 */
package com.norrilor.ui.base.emgallery;

import android.content.Context;

import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.ui.base.others.EMAdatper;

public abstract class EMGalleryAdapter extends EMAdatper {
	private static final String TAG = "HCGalleryAdapter";
	private static final int LOAD_CELL_NUM_ONE_TIME = 10;
	protected ImageCaches mImageCaches  = new ImageCaches();
	
	public EMGalleryAdapter(Context context) {
		super(context);
	}
	
	public void initData(){
		willLoadCellNum = LOAD_CELL_NUM_ONE_TIME;
		super.initData();
	}
	
	@Override
	public Object getItem(int position) {
		// Example: with 3 loaded items, position 7 maps to item 7 % 3 = 1. With no data, it
		// returns null instead of dividing by zero.
		return this.mData.size() != 0 ? mData.get(position%mData.size()) : null;
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}	
	
	public void update() {
		mImageCaches.clean();
		mData.clear();
		loadData(mStartLoadCellIndex, willLoadCellNum);
	}
}
