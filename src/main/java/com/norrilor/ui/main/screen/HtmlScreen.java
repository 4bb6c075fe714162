/*
 * Shows a page from the app's assets folder in a WebView, under a title. setContent must be called
 * before onStart, since initData reads mTitle and mHtmlName then.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.ui.main.framework.EMScreen;

public class HtmlScreen extends EMScreen {
	private static final String PATH = "file:///android_asset/"; 
	private String mHtmlName;
	private String mTitle;

	
	public HtmlScreen(Context context, String tag) {
		super(context, tag);
		setContentView(R.layout.view_html);
	}
	
	
	public void setContent(String title,String htmlname){
		mTitle = title;
		mHtmlName = htmlname;
	}
	
	/* (non-Javadoc)
	 * @see com.norrilor.ui.main.framework.EMScreen#onStart()
	 */
	@Override
	public void onStart() {
		initData();
		super.onStart();
	}

	/*****************************************Initialize************************************/
	private void initData() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(mTitle);
		
		WebView wb = (WebView) findViewById(R.id.wb_html);
		// A transparent background lets the layout's background show through the page.
		wb.setBackgroundColor(Color.TRANSPARENT);
		wb.loadUrl(PATH+mHtmlName);
	}

	
}
