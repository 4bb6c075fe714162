/*
 * Shows a product's detail web page inside a mask view. setDetailUrl must be called before
 * onStart, because onStart builds a zoomable single-column WebView, starts loading mDetailUrl and
 * adds it, wrapped in the mask, to ll_con. The mask is hidden once the page's load progress first
 * passes 30.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.framework.EMScreen;

public class ProductDetailScreen extends EMScreen{
	
	protected static final String TAG = "ProductDetailScreen";
	
	private String mDetailUrl;

	public ProductDetailScreen(Context context, String tag) {
		super(context, tag);
		
		setContentView(R.layout.view_product_detail);
	}
	
	public void setDetailUrl(String detail) {
		this.mDetailUrl = detail;
	}
	
	public void onStart()
	{
		final EMViewWithMask maskView = new EMViewWithMask(context);
		
		// Built with the application instance as its context rather than the screen's context.
		WebView wb = new WebView(EMApplication.getInstance());
		
		WebSettings webSettings = wb.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	
		webSettings.setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
		
		wb.setWebChromeClient(new WebChromeClient()
		{
			// Makes hideMaskView run at most once, although onProgressChanged keeps firing as
			// loading continues.
			private boolean mIsLoaded;

			public void onProgressChanged(WebView view, int progress)
			{
				Log.v(TAG, "Progress:" + progress);
				// For example, progress 25 leaves the mask up, and the first report of 31 hides
				// it.
				if (progress > 30 && !mIsLoaded)
				{
					mIsLoaded = true;
					maskView.hideMaskView();
				}
			}
		});
		
		
		// 加载需要显示的网页
		wb.loadUrl(mDetailUrl);

		maskView.setView(wb);
		
		LinearLayout con = (LinearLayout) findViewById(R.id.ll_con);
		con.addView(maskView);
		
		super.onStart();
	}
}
