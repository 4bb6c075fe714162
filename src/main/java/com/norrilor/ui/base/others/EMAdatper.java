/*
 * A base list adapter that keeps an object list, asks subclasses to load pages through loadData,
 * and appends results that arrive through the listener callbacks. mStartLoadCellIndex counts
 * pages. When it equals 1, the next result replaces the list, and each accepted result then
 * advances it so that later results append. clearData sets it back to 1. getView chooses between
 * reusing and creating a cell, then customizes it and binds it. Results and errors are passed on
 * to an optional mDataLoadListener.
 */
package com.norrilor.ui.base.others;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.intf.OnTextDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;

import java.util.ArrayList;

/**
 * 针对全部Adatper的一些基本的处理数据、View的入口，具体在子类实现。
 **/
public abstract class EMAdatper  extends BaseAdapter implements OnTextDataLoadListener ,OnListDataLoadListener {

	
	
	/* 基类的使用的数据  */
	protected   OnTextDataLoadListener  mDataLoadListener;
	private static final  java.lang.String TAG = "EMAdatper";
	protected   static final int   DEFAUTL_START_INDEX=1;
	/**
	 * Page counter used both as the loadData start index and as the replace-or-append switch. A
	 * value below 1 makes the next list callback drop its data and only increment.
	 */
	protected  int mStartLoadCellIndex=DEFAUTL_START_INDEX;
	/**
	 * Passed as the count to loadData by initData; it is never changed here.
	 */
	public  int       willLoadCellNum;
	protected ArrayList<Object> mData;
	protected Context mContext;
	
	/**
	 * 构造方法。
	 * @param   context
	 */
	public  EMAdatper(Context  context){
		this.mContext = context;
		this.mData = new ArrayList<Object>();

	}
	
	
	public void initData() {
	   // The first call uses page 1, so its result replaces any existing data.
	   this.loadData(mStartLoadCellIndex, willLoadCellNum);
	}
	

	
	/**
	 * 获取Adatper的数据。
	 * @return
	 */
	public ArrayList<Object> getData() {
		return this.mData;
	}
		
	
	/**
	 *	 设置数据加载监听器
	 * @param listener
	 */
	public void setOnDataLoadListener(OnTextDataLoadListener listener) {
		this.mDataLoadListener = listener;
	}
	

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	
	/*
	 *  最终不能由子类重写的方法。
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View  cellView;
		Log.v(TAG, "Position:" + position);
		if (convertView != null) {
			cellView = getReusedView(position, convertView);
		} else {
			cellView = getCellView(position);
		}
		
		this.CustomCellView(cellView, position);
		
		if (getDataSize() > 0) {
			// The modulo keeps the bound index within the data; for example, position 7 with 5
			// items binds item 2. Binding is skipped when the list is empty.
			bindData(cellView, position % getDataSize());
		}
			
		return cellView;
	}



	/**
	 * 重用View
	 * @param position
	 * @param convertView
	 * @return
	 */
	protected View getReusedView(int position, View convertView) {
		return convertView;
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onListDataLoaded(ArrayList data) {
		
		Log.v(TAG, "onListDataLoaded,mStartLoadCellIndex:" + this.mStartLoadCellIndex);
		Log.v(TAG, "onListDataLoad........................!");
		// Below the first page the result is discarded and only the counter moves toward 1.
		if(mStartLoadCellIndex<DEFAUTL_START_INDEX){
			mStartLoadCellIndex++;
			Log.v(TAG, "onListDataLoaded,++mStartLoadCellIndex:" + this.mStartLoadCellIndex);
		}else{
			if (mStartLoadCellIndex ==DEFAUTL_START_INDEX) {  
				mData.clear();
			}
			
			mStartLoadCellIndex++;  
			Log.v(TAG, "onListDataLoaded,normall ++mStartLoadCellIndex:" + this.mStartLoadCellIndex);
			mData.addAll(data);
			notifyDataSetChanged();
			if (mDataLoadListener != null) {
				mDataLoadListener.onTextDataLoaded(data);
			}
		}


	}


	@Override
	public void onListDataLoadErrorHappened(int errorCode, String errorMsg) {
		Log.w(TAG,  "onTextDataErrorHappened:!"+"+errorMsg:"+errorMsg );
		Log.v(TAG, "onListDataLoadErrorHappened,  mStartLoadCellIndex:"+this.mStartLoadCellIndex);
		if(mStartLoadCellIndex<DEFAUTL_START_INDEX){
			mStartLoadCellIndex++;
			Log.v(TAG, "onListDataLoadErrorHappened,++mStartLoadCellIndex:"+this.mStartLoadCellIndex);
		}else{
			// A no-data result still advances the page and, on the first page, empties the list.
			// Other errors leave the counter unchanged, so the next load asks for the same page.
			if(errorCode==RequestManager.ERROR_CODE_NO_DATA){
				if(mStartLoadCellIndex ==DEFAUTL_START_INDEX){
					mData.clear();
				}
				mStartLoadCellIndex++;
			}
			
			if (mDataLoadListener != null) {
				mDataLoadListener.onTextDataLoadErrorHappened(errorCode, errorMsg);
			}
		}
		
	}

	@Override
	public void onTextDataLoaded(ArrayList<?> data) {
		Log.v(TAG, "onTextDataLoad........................!");
		// Unlike onListDataLoaded, there is no below-first-page check here, so every result is
		// stored.
		if (mStartLoadCellIndex ==DEFAUTL_START_INDEX) {
			mData.clear();
		}	
		mStartLoadCellIndex++;
		mData.addAll(data);
		notifyDataSetChanged();
		if (mDataLoadListener != null) {
			mDataLoadListener.onTextDataLoaded(data);
		}
	}

	
	/**
	 * 清空数据
	 */
		public void clearData() {
			this.mData.clear();
			// Resetting to the first page makes the next result replace the list rather than
			// append to it.
			this.mStartLoadCellIndex=DEFAUTL_START_INDEX;
		}
	
		
	@Override
	public void onTextDataLoadErrorHappened(int errorCode, String errorMsg) {
		Log.w(TAG, "onTextDataErrorHappened:!");
		if (mDataLoadListener != null) {
			mDataLoadListener.onTextDataLoadErrorHappened(errorCode, errorMsg);
		}
	}

	
	
	
	/**
	 * 为自定义的View进行初始化， 当getCellView 后调用。子类可重写该方法自定义自己的CustomCellView。
	 * @param cellView
	 * @param position
	 */
	protected void CustomCellView(View cellView, int position) {

	}

	/**
	 * 	获取数据。
	 * @param position
	 * @return
	 */
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return  ( mData.size() == 0 || position >= mData.size()) ? null : mData.get(position);
	}

	/**
	 * 初始化元素的具体View。
	 * @param cellView
	 * @param position
	 */
	protected void initCellView(View cellView, int position) {

	}
	
	
	/**
	 * 加载数据
	 * @param startIndex
	 * @param loadCount
	 */
	protected abstract void loadData(int startIndex, int loadCount);
	
	
	/**
	 *  获取具体的元素View。在getView里面使用。不允许使用ConVerView来创建View。
	 * @param position
	 * @return
	 */
	public abstract View getCellView(int position);
	
	
	
	
	/**
	 * 获取数据的的个数
	 * @return
	 */
	public  int getDataSize() {
		return this.mData.size();
	}
	
	
	/**
	 *  把数据和COnVertView重新绑定。
	 * @param cellView
	 * @param position
	 */
	protected abstract void bindData(View cellView, int position);

}
