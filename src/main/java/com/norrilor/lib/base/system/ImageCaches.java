/*
 * Small bounded bitmap cache keyed by position strings, optionally tied to a list view that
 * decides whether images should be loaded.
 */
package com.norrilor.lib.base.system;

import android.graphics.Bitmap;

import com.norrilor.ui.base.emlistview.EMListView;

import java.util.LinkedHashMap;

public class ImageCaches {

	public static final int MAX_CACHES_COUNT=20;
	//这里使用LinkedHashMap固定其位置
	public LinkedHashMap<String,Bitmap> mCaches=new LinkedHashMap<String,Bitmap>();
	private EMListView mListView;
	
	public ImageCaches(){
		
	}
	public ImageCaches(EMListView lv){
		mListView=lv;
	}
	
	public void addImage(String position,Bitmap value){
		// An existing key is left untouched, so re-adding a position never refreshes its bitmap or
		// its age. Insertion order makes the first key the oldest, so the 21st distinct key evicts
		// the first one.
		if(!mCaches.containsKey(position)){
			mCaches.put(position, value);
			if(mCaches.size()>MAX_CACHES_COUNT){
				// drop the oldest entry
				mCaches.remove(mCaches.keySet().iterator().next());
			}
		}
	}
	
	public Bitmap getImage(String position){
		return  mCaches.get(position);
	}
	public Bitmap getImage(int position){
		return  mCaches.get(String.valueOf(position));
	}
	
	public boolean needUpdate(){
		// Without a list view, loading is always allowed.
		return mListView!=null?mListView.needLoadImg():true;
	}
	
	public void clean(){
		mCaches.clear();
	}
}
