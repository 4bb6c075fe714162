/*
 * Drives the launched app through Robolectric the way a user would (tapping tabs, typing searches,
 * clicking rows and tiles, dragging lists) and checks the screens, product names, toasts and
 * started activities against the server that AppTest starts for each test. Each test begins with
 * launch(), and nearly every step is followed by a wait that idles the main looper until the
 * expected screen or text shows, because loads finish asynchronously. The private helpers find
 * views by their shown text or by the tv_name id, then climb the view tree to the view that takes
 * the click or to the list row. The tall screen qualifier means more list rows are laid out as
 * child views, and those children are what rows() reads.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.logic.classes.EMAdv;
import com.norrilor.ui.base.emgallery.EMGalleryAdapter;
import com.norrilor.ui.base.emgallery.EMGalleryView;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.main.activity.PicGaleryActivity;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.screen.BuyScreen;
import com.norrilor.ui.main.screen.CategoryScreen;
import com.norrilor.ui.main.screen.HomeScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.PopularScreen;
import com.norrilor.ui.main.screen.ProductDetailScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.ProductListScreen;
import com.norrilor.ui.main.screen.VideoListScreen;
import com.norrilor.ui.main.view.FilterView;
import com.norrilor.ui.main.view.HomeListCell;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: the start, the tabs, Home, search, the categories, the product list and the product page.
 */
@Config(qualifiers = "h2400dp")
public class BrowseTest extends AppTest {

	@Test
	public void launchShowsFiveTabs() throws Exception {
		EMBaseActivity base = launch();
		screen(base, HomeScreen.class);
		// waitFor returns the dialog only once one exists, so this also waits for the version
		// check to answer.
		AlertDialog update = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(update).getMessage().toString().startsWith("Version 2"));
		// With no user logged in, tabs 2, 3 and 4 lead to the video list, the popular screen and
		// the login screen.
		tab(base, 2);
		screen(base, VideoListScreen.class);
		tab(base, 3);
		screen(base, PopularScreen.class);
		tab(base, 4);
		screen(base, LoginScreen.class);
		tab(base, 1);
		CategoryScreen category = screen(base, CategoryScreen.class);
		click(category, "Clothing");
		screen(base, ProductListScreen.class);
		// Tapping the category tab again, while a product list is on top of it, must bring back
		// the category screen.
		tab(base, 1);
		screen(base, CategoryScreen.class);
		click(category, "Women");
		screen(base, ProductListScreen.class);
		back(base);
		screen(base, CategoryScreen.class);
		// Back on a tab's root screen does not close the app at first: it only shows the will_exit
		// toast, and only a second Back finishes the activity.
		back(base);
		assertEquals(base.getString(R.string.will_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(base.isFinishing());
		back(base);
		assertTrue(base.isFinishing());
	}

	@Test
	public void homeAdvertsOpenProductAndList() throws Exception {
		EMBaseActivity base = launch();
		HomeScreen home = screen(base, HomeScreen.class);
		EMGalleryView gallery = waitFor(() -> find(home, EMGalleryView.class));
		// The click waits until the gallery's first advert has loaded, because an empty adapter
		// returns null for item 0.
		waitFor(() -> gallery.getAdapter().getItem(0));
		// A null view is enough here: the gallery's item click handling is expected to work from
		// the position alone.
		gallery.performItemClick(null, 0, 0);
		waitText(screen(base, ProductInfoScreen.class), "Smartphone X");
		back(base);
		clickTile(home, "Kitchen");
		assertEquals("[Cast iron pan, Chef's knife, Travel mug]", rows(screen(base, ProductListScreen.class)).toString());
	}

	/** An input method that is bound, so that the keyboard calls behind isActive() run. */
	@Implements(InputMethodManager.class)
	public static class ActiveInput extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveInput.class)
	public void searchFromHomeAndAgain() throws Exception {
		EMBaseActivity base = launch();
		HomeScreen home = screen(base, HomeScreen.class);
		EditText search = (EditText) home.findViewById(R.id.et_search);
		search.setText("shirt");
		// This sends the keyboard's search action, as pressing the search key would, rather than
		// clicking a button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductListScreen list = screen(base, ProductListScreen.class);
		assertEquals("[Linen shirt]", rows(list).toString());
		// The search closes a keyboard that is already hidden: it stays hidden.
		assertFalse(shadowOf((InputMethodManager) base.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		((EditText) list.findViewById(R.id.et_search)).setText("phone");
		list.findViewById(R.id.btn_search).performClick();
		// The list still shows the old single row until the new search answers, so the size is
		// waited for before the names are compared.
		waitFor(() -> rows(list).size() == 3);
		assertEquals("[Smartphone X, Wireless headphones, Phone case]", rows(list).toString());
	}

	@Test
	public void categoryOpensLists() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 1);
		CategoryScreen category = screen(base, CategoryScreen.class);
		click(category, "Audio");
		assertEquals("[Wireless headphones, Earbuds, Bluetooth speaker]", rows(screen(base, ProductListScreen.class)).toString());
		back(base);
		click(category, "Home");
		// Only the count is checked for this category: its five rows are not listed by name.
		assertEquals(5, rows(screen(base, ProductListScreen.class)).size());
	}

	@Test
	public void productListSortsAndFilters() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 1);
		CategoryScreen category = screen(base, CategoryScreen.class);
		click(category, "Electronics");
		ProductListScreen list = screen(base, ProductListScreen.class);
		assertEquals("[Smartphone X, Wireless headphones, Phone case, Earbuds, Bluetooth speaker]", rows(list).toString());
		// The two expected orders are exact reverses, so a second tap on the price header flips
		// the sort.
		sort(list, R.id.tv_price, "[Smartphone X, Wireless headphones, Bluetooth speaker, Earbuds, Phone case]");
		sort(list, R.id.tv_price, "[Phone case, Earbuds, Bluetooth speaker, Wireless headphones, Smartphone X]");
		sort(list, R.id.tv_sale, "[Phone case, Earbuds, Wireless headphones, Bluetooth speaker, Smartphone X]");
		list.findViewById(R.id.btn_filter).performClick();
		// The filter opens in a PopupWindow, and its content view is the FilterView whose rows are
		// clicked below.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		FilterView filter = (FilterView) popup.getContentView();
		clickRow(filter, "Audio");
		waitFor(() -> rows(list).size() == 3);
		list.findViewById(R.id.btn_filter).performClick();
		// tv_brand switches the popup from categories to brands before a brand row is chosen.
		filter.findViewById(R.id.tv_brand).performClick();
		clickRow(filter, "Lumen");
		waitFor(() -> rows(list).size() == 2);
		assertEquals("[Phone case, Smartphone X]", rows(list).toString());
		// Reopening the same category makes a new list screen, which must show all five rows: sort
		// and filter choices do not carry over.
		back(base);
		click(category, "Electronics");
		ProductListScreen again = screen(base, ProductListScreen.class);
		assertEquals(5, rows(again).size());
	}

	@Test
	public void productListPagesAndRefreshes() throws Exception {
		EMBaseActivity base = launch();
		HomeScreen home = screen(base, HomeScreen.class);
		((EditText) home.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductListScreen list = screen(base, ProductListScreen.class);
		assertEquals(10, rows(list).size());
		EMListView lv = find(list, EMListView.class);
		// Pulling up 300 px past the end loads the next page, which brings the adapter to 14
		// entries.
		drag(lv, -300);
		waitFor(() -> lv.getEmAdapter().getCount() == 14);
		// Pulling down refreshes, which must replace both pages with the first page alone, back to
		// 10.
		drag(lv, 300);
		waitFor(() -> lv.getEmAdapter().getCount() == 10);
	}

	@Test
	public void refreshEndsOnNoDataAndOnErrors() throws Exception {
		EMBaseActivity base = launch();
		EditText search = (EditText) screen(base, HomeScreen.class).findViewById(R.id.et_search);
		search.setText("zz");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ProductListScreen list = screen(base, ProductListScreen.class);
		// A search that matches nothing shows the no_data text instead of rows.
		waitText(list, base.getString(R.string.no_data));
		EMListView lv = find(list, EMListView.class);
		// A refresh that finds nothing ends, as does one that finds a page or fails.
		refresh(lv);
		((EditText) list.findViewById(R.id.et_search)).setText("s");
		list.findViewById(R.id.btn_search).performClick();
		waitFor(() -> lv.getEmAdapter().getCount() == 10);
		// Ten products: the second page has none, then a refresh brings a full first page again.
		drag(lv, -300);
		// The second page comes back empty, so the wait is for the loading text to disappear, not
		// for new rows.
		waitFor(() -> !texts(lv).contains(base.getString(R.string.loding_data)));
		refresh(lv);
		// After the refresh the list still has exactly one footer, so the refresh does not add
		// another.
		assertEquals(1, lv.getFooterViewsCount());
		// With the server stopped the next refresh fails, and refresh() still returns only because
		// the list header settles back to scroll 0.
		server.stop();
		refresh(lv);
	}

	@Test
	public void productPageShowsProduct() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 1);
		click(screen(base, CategoryScreen.class), "Phones");
		ProductListScreen list = screen(base, ProductListScreen.class);
		EMListView lv = find(list, EMListView.class);
		// Waits until row 0's picture is loaded before opening the product.
		waitFor(() -> ((EMListAdatper) lv.getEmAdapter()).getPic(0));
		clickRow(list, "Smartphone X");
		ProductInfoScreen page = screen(base, ProductInfoScreen.class);
		waitText(page, "Smartphone X");
		assertTrue(texts(page).containsAll(Arrays.asList("Market price:$2499.00", "Our price:$1999.00", "Sold: 66", "140",
				"1、Free phone case")));
		WebView feature = (WebView) page.findViewById(R.id.wb_feature);
		// The feature web view loads a page named after the product id, decoded as UTF-8.
		assertTrue(shadowOf(feature).getLastLoadedUrl().endsWith("feature1009.html"));
		assertEquals("UTF-8", feature.getSettings().getDefaultTextEncodingName());
		EMGalleryView pics = find(page, EMGalleryView.class);
		pics.performItemClick(null, 0, 0);
		// Tapping the product's gallery starts PicGaleryActivity, with large picture URLs in the
		// intent extras.
		Intent intent = shadowOf(base).getNextStartedActivity();
		String large = intent.getStringArrayListExtra(PicGaleryActivity.KEY_URL).get(0);
		assertTrue(large.endsWith("p1009_l.png"));
		// The activity is built from that same intent, to check that its gallery shows the URL it
		// was given.
		PicGaleryActivity big = Robolectric.buildActivity(PicGaleryActivity.class, intent).setup().get();
		assertEquals(large, find(big.findViewById(R.id.ll_con), EMGalleryView.class).getAdapter().getItem(0));
		page.findViewById(R.id.btn_detail).performClick();
		WebView detail = find(screen(base, ProductDetailScreen.class), WebView.class);
		assertTrue(shadowOf(detail).getLastLoadedUrl().endsWith("detail1009.html"));
		assertEquals("UTF-8", detail.getSettings().getDefaultTextEncodingName());
		back(base);
		page.findViewById(R.id.btn_add_to_cart).performClick();
		// Confirming the buy screen without changing anything adds one row to the local cart.
		screen(base, BuyScreen.class).findViewById(R.id.btn_check).performClick();
		waitFor(() -> CacheDataBase.getCartCount() == 1);
		// The cart row keeps the product's small picture URL, not the large one used by the
		// picture gallery.
		assertTrue(CacheDataBase.getCartInfos(0, 10).get(0).logoUrl.endsWith("p1009.png"));
	}

	@Test
	public void outOfStockHasNoBuyBar() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 1);
		click(screen(base, CategoryScreen.class), "Women");
		clickRow(screen(base, ProductListScreen.class), "Wool winter coat");
		ProductInfoScreen page = screen(base, ProductInfoScreen.class);
		waitText(page, base.getString(R.string.out_of_stock));
		// Out of stock, the page has no buy-now button anywhere in its view tree.
		assertEquals(null, page.findViewById(R.id.btn_buy_now));
	}

	@Test
	public void rebuiltRowsKeepTheirContent() throws Exception {
		EMBaseActivity base = launch();
		HomeScreen home = screen(base, HomeScreen.class);
		reloadsGalleryOnce(home);
		HomeListCell cell = waitFor(() -> find(home, HomeListCell.class));
		EMAdv tile = (EMAdv) find(home, EMListView.class).getEmAdapter().getData().get(0);
		// The same cell is initialised again with different arguments, first with no second tile,
		// then with one, as happens when a list reuses a row.
		cell.initData(3, tile, null);
		cell.initData(1, tile, tile);
		// After the second call the second tile's container must be visible again, even though the
		// first call had no second tile.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_con_2).getVisibility());
		tab(base, 2);
		// The video list's gallery must behave the same way as the one on Home.
		reloadsGalleryOnce(screen(base, VideoListScreen.class));
	}

	/** A refresh reloads the list's gallery once, and not each time its row is built again. */
	private static void reloadsGalleryOnce(EMScreen screen) {
		// Records the gallery's data size after its first load, refreshes the list, then builds
		// row 0 twice, once new and once reusing the old view.
		EMListView lv = find(screen, EMListView.class);
		EMGalleryAdapter gallery = (EMGalleryAdapter) waitFor(() -> find(screen, EMGalleryView.class)).getAdapter();
		waitFor(() -> gallery.getDataSize() > 0);
		int size = gallery.getDataSize();
		((EMListAdatper) lv.getEmAdapter()).updateData();
		View row = lv.getEmAdapter().getView(0, null, lv);
		// Building a new row for the refreshed data may reload the gallery, so this waits until
		// its size is back to the first count.
		waitFor(() -> gallery.getDataSize() == size);
		lv.getEmAdapter().getView(0, row, lv);
		// Rebuilding from the reused row view must not change the data size, so the gallery is not
		// loaded again or appended to.
		assertEquals(size, gallery.getDataSize());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the text under the view and clicks the nearest clickable view around it. */
	private static void click(View under, String text) {
		waitText(under, text);
		View v = findText(under, text);
		// The text view itself often has no click listener, so the loop climbs to the nearest
		// parent that has one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/** Taps the picture of the Home tile with this title. */
	private static void clickTile(View home, String title) {
		waitText(home, title);
		// A tile's title and its picture share a parent, and the picture is the view that takes
		// the tap.
		find((View) findText(home, title).getParent(), ImageView.class).performClick();
		idle();
	}

	/** Clicks the list row that shows this text. */
	private static void clickRow(View under, String text) {
		waitText(under, text);
		View row = findText(under, text);
		// Climbs to the list's direct child, because getPositionForView and performItemClick need
		// the row view and not a view inside it.
		while (!(row.getParent() instanceof EMListView)) {
			row = (View) row.getParent();
		}
		EMListView lv = (EMListView) row.getParent();
		// The position comes from the list, so any header rows are already counted in it.
		int position = lv.getPositionForView(row);
		lv.performItemClick(row, position, position);
		idle();
	}

	private static View findText(View v, String text) {
		// Hidden subtrees are skipped, so a match inside a hidden view is never returned.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Needs the whole text to match, unlike waitText, which also passes on part of a longer
		// text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The product names of the list's rows, once they have loaded. */
	private static ArrayList<String> rows(final EMScreen list) {
		return waitFor(() -> {
			ArrayList<String> names = new ArrayList<String>();
			collect(list, names);
			// Returning null while no names are found makes waitFor keep polling, so a list that
			// stays empty ends in a timeout, not in an empty result.
			return names.isEmpty() ? null : names;
		});
	}

	private static void collect(View v, ArrayList<String> names) {
		// Reads every view with the tv_name id, visible or not, in tree order, which is the order
		// of the rows.
		if (v.getId() == R.id.tv_name && v instanceof TextView) {
			names.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), names);
			}
		}
	}

	private static void sort(ProductListScreen list, int id, String rows) {
		list.findViewById(id).performClick();
		// Waits for the exact order in the string, so a sort that never reaches it fails by timing
		// out.
		waitFor(() -> rows.equals(rows(list).toString()));
	}

	/** Pulls the list down to refresh, and waits until its header has gone back up and settled. */
	private static void refresh(EMListView lv) {
		drag(lv, 300);
		waitFor(() -> {
			// Each poll moves the looper clock on by 100 ms, so that the header's animation back
			// to the top can move forward.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return lv.getScrollY() == 0;
		});
		// The extra 300 ms lets whatever runs after the header is back at the top finish before
		// the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Pulls the list by dy pixels and lets it go. */
	private static void drag(EMListView lv, int dy) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Ten evenly spaced moves reach the full distance: for dy = -300 the finger goes from y
		// 200 through 170, 140 and so on down to -100.
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
		// A second of looper time lets the list's scroll and any load it starts run before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
