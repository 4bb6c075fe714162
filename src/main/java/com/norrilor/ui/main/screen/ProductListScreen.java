/*
 * Shows a paged product list whose request parameters all live in mConfig. The sort tabs, the
 * search box and the filter popup each change a field of mConfig and then call reloadData, which
 * shows the loading mask and hands the config to the adapter for a fresh load. onStart builds the
 * search bar, sort tabs, listeners and list in that order, with the hot tab preset to a descending
 * hit sort. Tapping a row opens a product detail screen. The filter popup is created lazily on
 * first use and is dismissed on pause.
 */
package com.norrilor.ui.main.screen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrilor.R;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.base.others.EMViewWithMask;
import com.norrilor.ui.main.adapter.ProductListAdatper;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.view.FilterView;
import com.google.gson.Gson;

/**
 * Product list driven by mConfig, a copy of the caller's config, so a sort, filter or key stays on
 * this screen. setRequestConfig must be called before onStart, because initSortTypeView and
 * initListView read and write mConfig. Search mode and key must also be set before onStart.
 */
public class ProductListScreen extends EMScreen implements EMListView.onEmItemClickListener, View.OnClickListener,
        FilterView.OnFilterSelectedListener, android.widget.TextView.OnEditorActionListener {
    protected static final String TAG = "ProductListScreen";

    /**
     * Tag given to the detail screen that onItemClick opens.
     */
    private static final String TAG_PRODUCT_INFO = "screen_product_info";

    /**
     * Divider height in dp, scaled by screen density in initListView; for example 2.0 at density
     * 1.5 gives 3 px.
     */
    private static final float DIVIDER_HEIGHT = 2.0f;

    /**
     * Vertical drop of the filter popup below its button, in dp; it is converted to pixels once
     * and kept in mPopViewOffsetY.
     */
    private static final float DEFAULT_POPVIEW_OFFSET_Y = 30.0f;
    /**
     * When true, initSearchBar shows the search row; it is read only during onStart, so it must be
     * set before then.
     */
    private boolean mIsSearchMode;
    private ProductListRequestConfig mConfig;
    private ProductListAdatper mAdapter;

    private EMViewWithMask mMaskView;

    /**
     * Active sort tab; the level of its left drawable holds the direction: 1 for descending, 2 for
     * ascending and 0 for an inactive tab.
     */
    protected TextView mLastSortTypeView;

    private CharSequence mSearchKey;

    /**
     * Set when the incoming config already has a cid2; type picks then write cid3 instead of cid2.
     */
    private boolean mIsCid3;

    private PopupWindow mTypePopView;

    private int mPopViewOffsetY;

    /**
     * Horizontal popup offset, computed on the first show and cached; -1 means it has not been
     * computed yet.
     */
    private int mPopViewOffsetX = -1;

    /**
     * Tapping the active tab flips its direction; tapping another tab moves the highlight, resets
     * the old tab to level 0 and starts the new field descending. Either way the list then
     * reloads.
     */
    private View.OnClickListener mSortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (tv.equals(mLastSortTypeView)) {
                // Toggles the level between 1 and 2; for example, a tab at level 1 (desc) moves to
                // 2 and sortp becomes asc.
                Drawable img = tv.getCompoundDrawables()[0];
                img.setLevel(img.getLevel() == 1 ? 2 : 1);
                mConfig.sortp = (img.getLevel() == 1) ? "desc" : "asc";
            } else {
                v.setBackgroundResource(R.drawable.bg_shopinglist_title);
                Drawable img = tv.getCompoundDrawables()[0];
                img.setLevel(1);

                mLastSortTypeView.setBackgroundResource(R.drawable.bg_transparency);
                mLastSortTypeView.getCompoundDrawables()[0].setLevel(0);
                mLastSortTypeView = tv;
                mConfig.sortp = "desc";
                // Maps the tab id to the server sort field; any other id leaves sorty unchanged.
                switch (v.getId()) {
                case R.id.tv_price:
                    mConfig.sorty = "price";
                    break;
                case R.id.tv_hot:
                    mConfig.sorty = "hit";
                    break;
                case R.id.tv_sale:
                    mConfig.sorty = "salenum";
                    break;

                }
            }
            reloadData();
        }
    };

    public ProductListScreen(Context context, String tag) {
        super(context, tag);
        setContentView(R.layout.view_product_list);
    }

    public void setSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public void setSearchKey(String key) {
        mSearchKey = key;
    }

    public void setRequestConfig(ProductListRequestConfig config) {
        // Deep copy through a JSON round trip, so sort, filter and key edits on this screen do not
        // touch the caller's object.
        mConfig = new Gson().fromJson(new Gson().toJson(config), ProductListRequestConfig.class);
        // A non-empty cid2 means the list is already one category level down; a null or empty cid2
        // leaves the flag as it is, because this is the only place that sets it.
        if (mConfig.cid2 != null && !mConfig.cid2.equals("")) {
            mIsCid3 = true;
        }
    }

    @Override
    public void onStart() {
        initView();
        super.onStart();
    }

    /**
     * initSortTypeView must run before initListView, so that the adapter's first load already
     * carries sorty hit and sortp desc.
     */
    private void initView() {
        initSearchBar();
        initSortTypeView();
        initListener();
        initListView();
    }

    /**
     * Presets the hot tab as active, because mSortListener dereferences mLastSortTypeView on the
     * first tap of another tab.
     */
    private void initSortTypeView() {
        mLastSortTypeView = (TextView) findViewById(R.id.tv_hot);
        mLastSortTypeView.setBackgroundResource(R.drawable.bg_shopinglist_title);
        mLastSortTypeView.getCompoundDrawables()[0].setLevel(1);
        mConfig.sortp = "desc";
        mConfig.sorty = "hit";
    }

    /**
     * In search mode, shows the search row, fills in the saved key and routes both the button and
     * the keyboard search action to search(); otherwise the row keeps its layout visibility.
     */
    private void initSearchBar() {
        if (mIsSearchMode) {
            LinearLayout searchCon = (LinearLayout) findViewById(R.id.ll_con_search);
            searchCon.setVisibility(View.VISIBLE);
            searchCon.findViewById(R.id.btn_search).setOnClickListener(this);

            EditText etv = (EditText) findViewById(R.id.et_search);
            etv.setText(mSearchKey);
            etv.setOnEditorActionListener(this);
        }
    }

    private void initListener() {
        TextView tvHot = (TextView) findViewById(R.id.tv_hot);
        tvHot.setOnClickListener(mSortListener);

        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setOnClickListener(mSortListener);

        TextView tvSale = (TextView) findViewById(R.id.tv_sale);
        tvSale.setOnClickListener(mSortListener);

        Button btn = (Button) findViewById(R.id.btn_filter);
        btn.setOnClickListener(this);
    }

    /**
     * The list reports its load progress to the mask view, which wraps it and is what goes into
     * the container. The popup Y offset is computed here too; for example, 30 dp at density 2
     * gives 60 px.
     */
    private void initListView() {
        mAdapter = new ProductListAdatper(context);
        mAdapter.setRequestConfig(mConfig);
        mPopViewOffsetY = (int) (DEFAULT_POPVIEW_OFFSET_Y * EMApplication.getInstance().getDensity());
        mMaskView = new EMViewWithMask(context);
        EMListView listView = new EMListView(context);
        listView.needHeader = true;
        listView.needFooter = true;
        listView.setEMAdapter(mAdapter);
        listView.setOnDataLoadListener(mMaskView);
        listView.setOnEMOnItemClickListener(this);
        listView.setDivider(getResources().getDrawable(R.drawable.bg_line_dot));
        listView.setDividerHeight((int) (DIVIDER_HEIGHT * EMApplication.getInstance().getDensity()));
        mMaskView.setView(listView);
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_body_con);
        con.addView(mMaskView);
    }

    @Override
    public void onItemClick(View parentView, View view, int position) {
        EMProduct product = (EMProduct) mAdapter.getItem(position);
        ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), TAG_PRODUCT_INFO);
        screen.setProductId(product.goodsid);
        // Passes the picture the adapter already holds when there is one, and otherwise only the
        // logo URL for the detail screen to load.
        if (mAdapter.getPic(position) != null) {
            screen.setProductLogo(mAdapter.getPic(position));
        } else {
            screen.setProductLogoUrl(product.logoUrl);
        }
        EMApplication.getInstance().getBaseActivity().startScreen(screen);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_search:
            search();
            break;
        case R.id.btn_filter:
            showFilterView();
            break;
        default:
            break;
        }
    }

    /**
     * Copies the box text into mConfig.key, reloads, then hides the keyboard; an empty box sends
     * an empty key.
     */
    private void search() {
        EditText etv = (EditText) findViewById(R.id.et_search);
        mConfig.key = etv.getText().toString();
        reloadData();
        SystemUtil.closeKeyBoard(etv);
    }

    /**
     * The mask goes up first so it covers the list while the adapter fetches with the new config.
     */
    private void reloadData() {
        mMaskView.showMaskView();
        mAdapter.setRequestConfig(mConfig);
        mAdapter.updateData();
    }

    /**
     * Toggles the filter popup. It is built once, for cid2 when that is non-empty and otherwise
     * for cid1, then shown or dismissed depending on its current state.
     */
    private void showFilterView() {
        if (mTypePopView == null) {
            String cid = ((mConfig.cid2 != null) && !mConfig.cid2.equals("")) ? mConfig.cid2 : mConfig.cid1;
            FilterView view = new FilterView(EMApplication.getInstance(), cid);
            view.setOnFilterSelectListener(this);
            // 240 by 320 dp; at density 2 this is 480 by 640 px.
            mTypePopView = new PopupWindow(view, (int) (240 * EMApplication.getInstance().getDensity()),
                    (int) (320 * EMApplication.getInstance().getDensity()));
            mTypePopView.setFocusable(true);
            // A non-null background together with focusable lets a tap outside close the popup.
            mTypePopView.setBackgroundDrawable(new BitmapDrawable());
        }
        View anchor = findViewById(R.id.btn_filter);
        if (!mTypePopView.isShowing()) {
            if (mPopViewOffsetX == -1) {
                int location[] = new int[2];
                int w = (int) (240 * EMApplication.getInstance().getDensity());
                anchor.getLocationOnScreen(location);
                // Centres the popup on screen relative to the button's left edge; for example,
                // root width 720, popup width 480 and button x 500 give (720 - 480) / 2 - 500 =
                // -380.
                mPopViewOffsetX = (anchor.getRootView().getWidth() - w) / 2 - location[0];
            }

            mTypePopView.showAsDropDown(findViewById(R.id.btn_filter), mPopViewOffsetX, mPopViewOffsetY);
        } else {
            mTypePopView.dismiss();
        }
    }

    /**
     * Closes an open popup before the screen pauses.
     */
    @Override
    public void onPause() {
        if (mTypePopView != null) {
            if (mTypePopView.isShowing()) {
                mTypePopView.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * A type pick clears the brand and sets the deeper category level: cid3 if the screen started
     * with a cid2, otherwise cid2.
     */
    @Override
    public void onTypeSelected(String cid) {
        mTypePopView.dismiss();
        mConfig.bid = "";
        if (mIsCid3) {
            mConfig.cid3 = cid;
        } else {
            mConfig.cid2 = cid;
        }
        reloadData();
    }

    /**
     * A brand pick clears the category level that type picks write, so type and brand filters
     * replace each other.
     */
    @Override
    public void onBrandSelected(String bid) {
        mTypePopView.dismiss();
        if (mIsCid3) {
            mConfig.cid3 = "";
        } else {
            mConfig.cid2 = "";
        }
        mConfig.bid = bid;
        reloadData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the keyboard's search action; returning false leaves other actions to
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }
}
