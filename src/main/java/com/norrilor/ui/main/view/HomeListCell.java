/*
 * Renders one row of a two-column home list, where each column is an advertisement with a picture,
 * a title and an info line, and turns a tap on a picture into navigation. The constructor inflates
 * the layout and hooks touch and click handlers, then creates one image loader per picture so that
 * initData can bind a row's pair of ads. Each picture view carries its ad as its tag, which is how
 * the single onClick tells the two columns apart.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.ImageCaches;
import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.lib.logic.webservices.ImageViewManger;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.ProductListScreen;

public class HomeListCell extends LinearLayout implements View.OnClickListener {
	private ImageViewManger mImageViewManager;
	private ImageViewManger mImageViewManager2;
	/**
	 * Column count returned by getColumn and used to turn a row position into per-image keys for
	 * the loaders.
	 */
	public static final int DEFAULT_COLUMN = 2;

	public static final  int ACTION_GO_TO_PRODUCT_INFO = 1;
	public static final  int ACTION_GO_TO_PRODUCT_LIST = 2;
	
	public HomeListCell(Context context,ImageCaches imageCache) {
		super(context);
		initView(context);
		// These lookups only find the pictures because initView has already inflated the layout
		// into this cell.
		mImageViewManager = new ImageViewManger((ImageView) findViewById(R.id.img_pic),imageCache);
		mImageViewManager.setNeedCacheLocal(true);
		mImageViewManager2 = new ImageViewManger((ImageView) findViewById(R.id.img_pic_2),imageCache);
		mImageViewManager2.setNeedCacheLocal(true);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.view_home_list_cell_view, this);
		
		ImageView leftPicView = (ImageView) this.findViewById(R.id.img_pic);
		// The shared mask listener consumes the touch stream and calls performClick on release,
		// which is what reaches onClick below.
		leftPicView.setOnTouchListener(MaskOnTouchListener.getInstance());
		leftPicView.setOnClickListener(this);
		
		ImageView rightPicView = (ImageView) this.findViewById(R.id.img_pic_2);
		rightPicView.setOnTouchListener(MaskOnTouchListener.getInstance());
		rightPicView.setOnClickListener(this);
		
	}

	public int getColumn(){
		return DEFAULT_COLUMN;
	}
	
	/**
	 * itemLeft must not be null, while itemRight may be null for a last row holding an odd ad.
	 * Image keys follow each ad's place in the flat list, so row 5 binds keys 10 and 11.
	 */
	public void initData(int position,EMAdv itemLeft,EMAdv itemRight){
		ImageView leftPicView = (ImageView) findViewById(R.id.img_pic);
		leftPicView.setTag(itemLeft);
		
		TextView leftNameView = (TextView)findViewById(R.id.tv_name_1);
		leftNameView.setText(itemLeft.title);
		
		TextView leftInfoView = (TextView)findViewById(R.id.tv_inifo_1);
		leftInfoView.setText(itemLeft.info);
		
		RelativeLayout con2 = (RelativeLayout)findViewById(R.id.rl_con_2);
		mImageViewManager.binderData(position * DEFAULT_COLUMN, itemLeft.advUrl);
		
		if(itemRight !=null){
			ImageView rightPicView = (ImageView) findViewById(R.id.img_pic_2);
			rightPicView.setTag(itemRight);
			
			TextView rightNameView = (TextView)findViewById(R.id.tv_name_2);
			rightNameView.setText(itemRight.title);
			
			TextView rightInfoView = (TextView)findViewById(R.id.tv_info_2);
			rightInfoView.setText(itemRight.info);
			
			mImageViewManager2.binderData(position * DEFAULT_COLUMN +1, itemRight.advUrl);
			con2.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so the left ad keeps its
			// width.
			con2.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		Log.v("TEST", "OnCLick");
		EMAdv adv =(EMAdv)v.getTag();
		// act must parse as an integer; 1 opens the product page, 2 opens a product list with the
		// ad's mode as request config, and any other value does nothing.
		switch(Integer.valueOf(adv.act)){
		case ACTION_GO_TO_PRODUCT_INFO:
			goToProductInfoScreen(adv);
			break;
		case ACTION_GO_TO_PRODUCT_LIST:
			goToProductListScreen(adv.mode);
			break;
		}
	}

	private void goToProductListScreen(ProductListRequestConfig mode) {
		ProductListScreen screen = new ProductListScreen(
				EMApplication.getInstance(), "product_list_view");
		screen.setRequestConfig(mode);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	private void goToProductInfoScreen(EMAdv adv) {
		ProductInfoScreen screen = new ProductInfoScreen(
				EMApplication.getInstance(), "screen_product_info");
		screen.setProductId(adv.mode.goodsid);
		screen.setProductLogoUrl(adv.advUrl);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

}
