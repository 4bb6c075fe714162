/*
 * Runs a home list whose first row is a paged advert gallery and whose other rows each show two
 * adverts. A single getAdvInfo response fills mData, and the rows after the first take consecutive
 * pairs from it. The gallery view is built once and handed back for row 0 every time; updateData
 * marks it to refresh on its next use. Clicking a gallery advert opens a product detail or product
 * list screen, chosen by the advert's act.
 */
package com.norrilor.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.base.emgallery.EMPagedGalleryView;
import com.norrilor.ui.base.emgallery.OnEMGalleryListener;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.ProductListScreen;
import com.norrilor.ui.main.view.HomeListCell;

public class HomeListAdapter extends EMListAdatper implements OnEMGalleryListener
{
	/**
	 * Single gallery view for row 0, created lazily; setSwitchStatus and stopSwitch do nothing
	 * until it exists.
	 */
	private EMPagedGalleryView mGvAdv;

	private AdvGallertyAdatper mAdvAdapter;

	/**
	 * Set by updateData and cleared once the gallery has been told to update.
	 */
	private boolean mNeedUpdate;

	private static final String TAG_ADV = "adv";

	private static final int ADV_VIEW_HEIGHT = 160;

	public HomeListAdapter(Context context)
	{
		super(context);
	}

	public void setSwitchStatus(boolean isPause)
	{
		if (mGvAdv != null)
		{
			mGvAdv.setSwitchStatus(isPause);
		}
	}

	public void stopSwitch()
	{
		if (mGvAdv != null)
		{
			mGvAdv.stopSwitch();
		}
	}

	@Override
	protected void loadData(int startLoadCellIndex, int willLoadCellNum)
	{
		// Requests with argument 1, where the gallery adapter uses 0.
		RequestManager.getAdvInfo(this, 1);
	}

	@Override
	protected void bindData(View cellView, int position)
	{
		// Row 0 is the gallery, which fills itself through its own adapter, so nothing is bound
		// here.
		if (position == 0)
		{
		}
		else
		{
			final HomeListCell cell = (HomeListCell) cellView;
			int column_per_cell = cell.getColumn();
			// Row p shows items (p-1)*c and (p-1)*c+1, c being the cell's column count; with c =
			// 2, row 3 shows items 4 and 5.
			cell.initData(position,
				(EMAdv) getItem((position - 1) * column_per_cell),
				(EMAdv) getItem((position - 1) * column_per_cell + 1));
		}
	}

	@Override
	public int getCount()
	{
		// One gallery row plus half the items, rounded up: 5 items give ceil(3.5) = 4 rows.
		return (int) (Math.ceil(super.getCount() * 1f / 2 + 1));
	}

	@Override
	public int getDataSize()
	{
		return (int) (Math.ceil(super.getCount() * 1f / 2 + 1));
	}

	@Override
	public View getCellView(int position)
	{
		View view;
		if (position == 0)
		{
			view = getAdvCellView();
		}
		else
		{
			view = getDefaultCellView();
		}
		return view;
	}

	private View getDefaultCellView()
	{
		return new HomeListCell(mContext, mImageCaches);
	}

	private View getAdvCellView()
	{
		if (mGvAdv == null)
		{
			mGvAdv = new EMPagedGalleryView(mContext);
			mGvAdv.setTag(TAG_ADV);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mGvAdv.setLayoutParams(params);
			mAdvAdapter = new AdvGallertyAdatper(mContext);
			mGvAdv.setEmAdatper(mAdvAdapter);
			mGvAdv.setOnEMCaleryListener(this);
		}
		else if (mNeedUpdate)
		{
			mNeedUpdate = false;
			// An existing gallery is only refreshed, not rebuilt, and only once per updateData.
			mGvAdv.getView().update();
		}
		return mGvAdv;
	}

	@Override
	protected View getReusedView(int position, View convertView)
	{
		if (position == 0)
		{
			convertView = getAdvCellView();
		}
		else
		{
			// A recycled gallery view must never be bound as a product row, so a fresh cell
			// replaces it; position 0 always gets the shared gallery whatever convertView holds.
			if (TAG_ADV.equals(convertView.getTag()))
			{
				convertView = getDefaultCellView();
			}
		}
		return convertView;
	}

	@Override
	public void onEMItemSelected(int position)
	{

	}

	@Override
	public void onEMItemClick(int position)
	{
		// The position is the gallery's, so the advert comes from mAdvAdapter rather than mData.
		EMAdv adv = (EMAdv) mAdvAdapter.getItem(position);
		if (adv.act != null && !(adv.act.equals("")))
		{
			// Only codes 1 and 2 lead anywhere; any other code does nothing.
			int action = Integer.valueOf(adv.act);
			switch (action)
			{
				case 1:
					// 以商品id为参数，转到商品详情
					goToProductInfoScreen(adv);
					break;
				case 2:
					// 以mode为参数，转到商品列表
					goToProductListScreen(adv.mode);
					break;
			}
		}
	}

	private void goToProductListScreen(ProductListRequestConfig mode)
	{
		ProductListScreen screen = new ProductListScreen(
			EMApplication.getInstance(), "product_list_view");
		screen.setRequestConfig(mode);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	private void goToProductInfoScreen(EMAdv adv)
	{
		ProductInfoScreen screen = new ProductInfoScreen(
			EMApplication.getInstance(), "screen_product_info");
		screen.setProductId(adv.mode.goodsid);
		// The advert's image URL is also used as the product logo.
		screen.setProductLogoUrl(adv.advUrl);
		EMApplication.getInstance().getBaseActivity().startScreen(screen);
	}

	@Override
	public void updateData()
	{
		mNeedUpdate = true;
		super.updateData();
	}
}
