/*
 * Shows cart products read through CartManager in pages, with an edit mode where rows can be
 * ticked and removed. Ticks live in a boolean array rebuilt to mData's size on each load and
 * delete. Deleting drops the rows from the list, informs the data-load listener, then removes them
 * from the local cache database by each product's index field.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;

import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.others.CartManager;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.CartCellView;

import java.util.ArrayList;

public class CartListAdapter extends EMListAdatper
{
	/**
	 * Parallel to mData by position; null before the first load.
	 */
	private boolean[] mSelectedItems;

	private boolean mIsEdited;

	public CartListAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		CartManager.getProductList(this, startLoadCellIndex, willLoadCellNum);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		// Before any load every row is drawn unticked; the position goes to the cell so it can
		// pass it back to changeSelectStatus.
		boolean selected = mSelectedItems == null ? false : mSelectedItems[position];
		((CartCellView) cellView)
			.bindData((EMProduct) getItem(position), mIsEdited, selected, position);
	}

	@Override
	public View getCellView(int position)
	{
		return new CartCellView(mContext, mImageCaches);
	}

	public void changeEditStatus()
	{
		mIsEdited = !mIsEdited;
		notifyDataSetChanged();
	}

	@Override
	public void onListDataLoaded(ArrayList data)
	{
		super.onListDataLoaded(data);
		mSelectedItems = new boolean[mData.size()];
	}

	public boolean isEdited()
	{
		return this.mIsEdited;
	}

	/**
	 * The position must lie inside the array from the last load.
	 */
	public void changeSelectStatus(CartCellView view, int position)
	{
		mSelectedItems[position] = !mSelectedItems[position];
		view.changeSelectStatus(mSelectedItems[position]);
	}

	public void deleteProduct()
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		ArrayList<EMProduct> willRemovedProducts = new ArrayList<EMProduct>();
		if (mSelectedItems != null)
		{
			for (int i = 0; i < mSelectedItems.length; i++)
			{
				if (mSelectedItems[i])
				{
					int index = ((EMProduct) getItem(i)).index;
					indexes.add(index);
					willRemovedProducts.add((EMProduct) getItem(i));
				}
			}
			mData.removeAll(willRemovedProducts);
			if (indexes.size() > 0)
			{
				// Example: ticks [false, true, true] over three rows remove two products, leaving
				// one row and an unticked array of length 1.
				mSelectedItems = new boolean[mData.size()];
				notifyDataSetChanged();
				if (mData.size() > 0)
				{
					mDataLoadListener.onTextDataLoaded(mData);
				}
				else
				{
					mDataLoadListener.onTextDataLoadErrorHappened(RequestManager.ERROR_CODE_NO_DATA, "");
				}
				// Deletes by each product's own index field rather than its list position, so
				// positions shifting after removal do not matter.
				CacheDataBase.delCartProduct(indexes.toArray(new Integer[indexes.size()]));
			}
		}
	}
}
