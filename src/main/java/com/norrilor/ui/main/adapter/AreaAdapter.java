package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.logic.classes.EMArea;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of areas, each shown by its name.
 */
public class AreaAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<EMArea> mData = new ArrayList<EMArea>();

	public AreaAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<EMArea> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns null for a position outside the list.
	 */
	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The first position is returned when no area has the id.
	 */
	public int getPositionByAreaId(String id) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).id != null && mData.get(i).id.equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The first position is returned when no area has the name.
	 */
	public int getPositionByAreaName(String name) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).name != null && mData.get(i).name.equals(name)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, R.layout.view_spinner_cell);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(mData.get(position).name);
		return view;
	}
}
