/*
 * Shows the user's collected products, loaded in one request, with an edit mode where rows are
 * ticked and deleted. A boolean array parallel to mData keeps the ticks and is rebuilt on each
 * load and delete. Deletion sends a single request carrying every ticked goodsid, then updates the
 * rows and the data-load listener locally. The server's reply text or error message is shown as a
 * toast.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.CartCellView;
import com.norrilor.ui.main.view.CollectCellView;

import java.util.ArrayList;

public class CollectListAdapter extends EMListAdatper implements OnStringDataLoadListener
{
	/**
	 * One flag per row by position; null until the first load.
	 */
	private boolean[] mSelectedItems;

	private boolean mIsEdited;

	public CollectListAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getCollectList(this);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		// Before any load every row is drawn unticked; the position lets the cell report back
		// which row was toggled.
		boolean selected = mSelectedItems == null ? false : mSelectedItems[position];
		((CollectCellView) cellView)
			.bindData((EMProduct) getItem(position), mIsEdited, selected, position);
	}

	@Override
	public View getCellView(int position)
	{
		return new CollectCellView(mContext, mImageCaches);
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
	 * Toggle for cart-style cells; the position must lie inside the array from the last load.
	 */
	public void changeSelectStatus(CartCellView view, int position)
	{
		mSelectedItems[position] = !mSelectedItems[position];
		view.changeSelectStatus(mSelectedItems[position]);
	}

	public void deleteProduct()
	{
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<EMProduct> willRemovedProducts = new ArrayList<EMProduct>();
		// Until a load brings rows the array is null, and there is nothing to delete.
		if (mSelectedItems == null)
		{
			return;
		}
		for (int i = 0; i < mSelectedItems.length; i++)
		{
			if (mSelectedItems[i])
			{
				// Collected by goodsid, the key handed to the server delete.
				String id = ((EMProduct) getItem(i)).goodsid;
				ids.add(id);
				willRemovedProducts.add((EMProduct) getItem(i));
			}
		}
		mData.removeAll(willRemovedProducts);
		// The request goes out before the redraw, with the whole id list in one call.
		RequestManager.delCollectProduct(this, ids);
		if (ids.size() > 0)
		{
			// Example: two of five rows ticked leave three rows and an unticked array of length 3.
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
		}
	}

	/**
	 * Same toggle for collect cells; flips the flag and updates only that cell.
	 */
	public void changeSelectStatus(CollectCellView view, int position)
	{
		mSelectedItems[position] = !mSelectedItems[position];
		view.changeSelectStatus(mSelectedItems[position]);
	}

	@Override
	public void onStringDataLoaded(String data)
	{
		// The success reply is shown as returned, with no parsing.
		Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg)
	{
		Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
	}
}
