/*
 * Shows the contact list from RequestManager as AddressCellView rows and, in edit mode, lets rows
 * be ticked and deleted. A boolean array parallel to the loaded rows holds the ticks. It is
 * rebuilt on each load and after each delete so its length always matches mData. Deletion updates
 * the rows and the data-load listener at once, then fires one server request per contact, whose
 * replies come back through the string-listener callbacks.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.view.AddressCellView;
import com.norrilor.ui.main.view.CartCellView;

import java.util.ArrayList;

public class AddressListAdapter extends EMListAdatper implements OnStringDataLoadListener
{

	/**
	 * One flag per row of mData by position; null until the first load, so a toggle before then
	 * cannot work.
	 */
	private boolean[] mSelectedItems;

	/**
	 * Flipped by changeEditStatus and handed to each cell; mIsEidtMode below decides whether cells
	 * receive the edit arguments at all.
	 */
	private boolean mIsEdited;

	private boolean mIsEidtMode;

	public AddressListAdapter(Context context)
	{
		super(context);
	}

	/**
	 * The whole list comes in one request; the paging range is ignored.
	 */
	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		RequestManager.getContactList(this);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		if (mIsEidtMode)
		{
			// Before any load every row is drawn unticked.
			boolean selected = mSelectedItems == null ? false : mSelectedItems[position];
			((AddressCellView) cellView)
				.bindData((EMContact) getItem(position), mIsEdited, selected);
		}
		else
		{
			((AddressCellView) cellView).bindData((EMContact) getItem(position));
		}
	}

	@Override
	public View getCellView(int position)
	{
		return new AddressCellView(mContext);
	}

	public void changeEditStatus()
	{
		mIsEdited = !mIsEdited;
		// Redraws all rows so each cell picks up the new flag.
		notifyDataSetChanged();
	}

	@Override
	public void onListDataLoaded(ArrayList data)
	{
		super.onListDataLoaded(data);
		// A fresh all-false array, so ticks never survive a reload.
		mSelectedItems = new boolean[mData.size()];
	}

	public boolean isEdited()
	{
		return this.mIsEdited;
	}

	/**
	 * Flips the row's tick and pushes the new state straight to the given cell without a full
	 * redraw; the position must lie inside the array from the last load.
	 */
	public void changeSelectStatus(CartCellView view, int position)
	{
		mSelectedItems[position] = !mSelectedItems[position];
		view.changeSelectStatus(mSelectedItems[position]);
	}

	/**
	 * Same toggle as above, for address cells.
	 */
	public void changeSelectStatus(AddressCellView view, int position)
	{
		mSelectedItems[position] = !mSelectedItems[position];
		view.changeSelectStatus(mSelectedItems[position]);
	}

	/**
	 * Rows are removed locally and the listener is told first. A delete request is then sent for
	 * each addrid; a failed one is shown and reloads the list.
	 */
	public void deleteAdress()
	{
		final ArrayList<String> ids = new ArrayList<String>();
		ArrayList<EMContact> willRemovedContacts = new ArrayList<EMContact>();
		// Until a load brings rows the array is null, and there is nothing to delete.
		if (mSelectedItems == null)
		{
			return;
		}
		for (int i = 0; i < mSelectedItems.length; i++)
		{
			if (mSelectedItems[i])
			{
				String addrid = ((EMContact) getItem(i)).addrid;
				ids.add(addrid);
				willRemovedContacts.add((EMContact) getItem(i));
			}
		}
		mData.removeAll(willRemovedContacts);
		if (ids.size() > 0)
		{
			// Example: ticks [false, true, false] over three rows remove one contact, leaving two
			// rows and a new unticked array of length 2.
			mSelectedItems = new boolean[mData.size()];
			notifyDataSetChanged();
			if (mData.size() > 0)
			{
				// With rows left the listener gets the shortened list; with none it gets the
				// no-data error code, as if a load had come back empty.
				mDataLoadListener.onTextDataLoaded(mData);
			}
			else
			{
				mDataLoadListener.onTextDataLoadErrorHappened(RequestManager.ERROR_CODE_NO_DATA, "");
			}
			for (String id : ids)
			{
				RequestManager.delContactList(this, id);
			}

		}
	}

	/**
	 * Success replies need no action, since the rows were already removed locally.
	 */
	@Override
	public void onStringDataLoaded(String data)
	{

	}

	@Override
	public void onStringDataLoadErrorHappened(int errorCode, String errorMsg)
	{
		// The contact is still on the server, so the list is loaded again to show it.
		Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		updateData();
	}

	/**
	 * Takes effect on the next bind; no redraw is requested here.
	 */
	public void setIsEditMode(boolean isEidtMode)
	{
		this.mIsEidtMode = isEidtMode;
	}

}
