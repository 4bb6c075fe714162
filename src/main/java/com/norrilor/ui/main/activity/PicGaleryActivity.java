/*
 * Shows the image URLs passed in the intent as a full-screen paged gallery. initView builds an
 * EMPagedGalleryView, gives it a PicGalleryAdapter holding the URL list, and adds it to the ll_con
 * container of the view_pic_galery layout. The selection and click callbacks do nothing.
 */
package com.norrilor.ui.main.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.ui.base.emgallery.EMPagedGalleryView;
import com.norrilor.ui.base.emgallery.OnEMGalleryListener;
import com.norrilor.ui.main.adapter.PicGalleryAdapter;

import java.util.ArrayList;

public class PicGaleryActivity extends Activity implements OnEMGalleryListener {
	
	/**
	 * Callers put an ArrayList of URL strings under this key; if it is absent,
	 * getStringArrayListExtra returns null and that null goes to setPicUrls unchanged.
	 */
	public static final String KEY_URL="key_urls";
	
	private EMPagedGalleryView mGvPic;
	private PicGalleryAdapter mPicAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up ll_con in it.
		setContentView(R.layout.view_pic_galery);
		initView();
		
	}

	private void initView(){
		ArrayList<String> urls=getIntent().getStringArrayListExtra(KEY_URL);
		mGvPic=new EMPagedGalleryView(this);
		
		// FILL_PARENT on both axes makes the gallery take the whole ll_con container.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mPicAdapter=new PicGalleryAdapter(this);
		mGvPic.setEmAdatper(mPicAdapter);
		mGvPic.setLayoutParams(lp);
		mPicAdapter.setPicUrls(urls);
		mGvPic.setOnEMCaleryListener(this);
		LinearLayout con=(LinearLayout)findViewById(R.id.ll_con);
		
		con.addView(mGvPic);
	}


	@Override
	public void onEMItemSelected(int position) {
		
	}

	@Override
	public void onEMItemClick(int position) {
		
	}
}
