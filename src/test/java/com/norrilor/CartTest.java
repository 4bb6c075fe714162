/*
 * Drives the cart from both sides: filling it through the buy screen of a product page, or by
 * inserting rows straight into CacheDataBase before launch, then checking the cart screen's
 * per-row texts, its running totals, its row edit page, its delete mode and its paging. cart()
 * reaches CartScreen through the cart button on the My tab's login screen, so no login is needed.
 * Expected totals are the sums of price times count over the rows the screen has loaded.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norrilor.lib.base.io.CacheDataBase;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.BuyScreen;
import com.norrilor.ui.main.screen.CartScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart: adding from a product page (BuyScreen), and the cart screen with its totals, edit
 * page and delete mode.
 */
@Config(qualifiers = "h4000dp")
public class CartTest extends AppTest {

	/** A row of the local cart, as BuyScreen stores it. */
	static void put(String id, String name, float price, int count) {
		// Every row written here has the colour Black and the size M, so only the id, name, price
		// and count vary.
		EMProduct pro = new EMProduct();
		pro.goodsid = id;
		pro.name = name;
		pro.priceNorrilor = price;
		pro.count = count;
		pro.color = "Black";
		pro.size = "M";
		CacheDataBase.insertCartCache(pro);
	}

	/** Opens the cart from the login screen of the My tab. */
	private static CartScreen cart(EMBaseActivity base) {
		tab(base, 4);
		screen(base, LoginScreen.class).findViewById(R.id.btn_cart).performClick();
		CartScreen cart = screen(base, CartScreen.class);
		waitText(cart, "Total");
		return cart;
	}

	@Test
	public void addToCartKeepsCountLimitsAndMergesTheSameChoice() throws Exception {
		EMBaseActivity base = launch();
		ProductInfoScreen dress = product(base, "1001");
		dress.findViewById(R.id.btn_add_to_cart).performClick();
		BuyScreen buy = screen(base, BuyScreen.class);
		// At a count of 1, reduce leaves the count at 1.
		buy.findViewById(R.id.btn_reduce).performClick();
		assertEquals("1", text(buy, R.id.etv_num));
		((EditText) buy.findViewById(R.id.etv_num)).setText("9");
		assertEquals("4", text(buy, R.id.etv_num));
		assertEquals("At most 4 of one item", ShadowToast.getTextOfLatestToast());
		((EditText) buy.findViewById(R.id.etv_num)).setText("");
		buy.findViewById(R.id.btn_reduce).performClick();
		buy.findViewById(R.id.btn_add).performClick();
		assertEquals("1", text(buy, R.id.etv_num));
		((EditText) buy.findViewById(R.id.etv_num)).setText("0");
		buy.findViewById(R.id.btn_check).performClick();
		assertEquals("Enter a count of at least 1", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(buy, R.id.etv_num));
		((Spinner) buy.findViewById(R.id.sp_size)).setSelection(2);
		buy.findViewById(R.id.btn_add).performClick();
		buy.findViewById(R.id.btn_check).performClick();
		assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
		// A successful add closes the buy screen, so the product page is on top again.
		assertEquals(dress, screen(base));

		dress.findViewById(R.id.btn_add_to_cart).performClick();
		buy = screen(base, BuyScreen.class);
		((Spinner) buy.findViewById(R.id.sp_size)).setSelection(2);
		((EditText) buy.findViewById(R.id.etv_num)).setText("1");
		buy.findViewById(R.id.btn_check).performClick();
		// A product without colours or sizes shows its own in a plain spinner.
		product(base, "1005").findViewById(R.id.btn_add_to_cart).performClick();
		screen(base, BuyScreen.class).findViewById(R.id.btn_check).performClick();

		String shown = texts(cart(base)).toString();
		// The dress row has 2 + 1 = 3 items, and 3 × 59.90 = 179.70.
		assertTrue(shown, shown.contains("Silk summer dress, NW-D-1001, Reward: 6.00, Items: 3, Total: $179.70"));
		assertTrue(shown, shown.contains("Cast iron pan, FE-K-1005, Reward: 8.00, Items: 1, Total: $79.00"));
		// The totals add both rows: 3 + 1 = 4 items, and 179.70 + 79.00 = 258.70.
		assertTrue(shown, shown.contains("Items: 4, Total: $258.70"));
	}

	@Test
	public void cartRowEditsAndDeleteMode() throws Exception {
		put("1005", "Cast iron pan", 79, 2);
		put("1001", "Silk summer dress", 59.9f, 1);
		put("1003", "Linen shirt", 39.5f, 1);
		EMBaseActivity base = launch();
		CartScreen cart = cart(base);
		// Two pans at 79 plus one dress and one shirt: 158 + 59.9 + 39.5 = 257.40 for 4 items.
		assertTrue(texts(cart).toString().contains("Items: 4, Total: $257.40"));
		EMListView list = find(cart, EMListView.class);

		tapRow(list, 0);
		BuyScreen edit = screen(base, BuyScreen.class);
		assertTrue(texts(edit).contains("Edit cart"));
		edit.findViewById(R.id.btn_add).performClick();
		edit.findViewById(R.id.btn_save).performClick();
		// Row 0 is the pan: one more makes 5 items, and 257.40 + 79 = 336.40.
		waitText(cart, "Items: 5, Total: $336.40");
		tapRow(list, 1);
		screen(base, BuyScreen.class).findViewById(R.id.btn_delete).performClick();
		// Deleting row 1 removes the dress: 336.40 − 59.90 = 276.50, leaving 4 items.
		waitText(cart, "Items: 4, Total: $276.50");
		assertTrue(!texts(cart).toString().contains("Silk summer dress"));

		// The edit button toggles delete mode: a tap in that mode marks a row, and the second
		// press deletes the marked rows.
		cart.findViewById(R.id.btn_edit).performClick();
		tapRow(list, 0);
		cart.findViewById(R.id.btn_edit).performClick();
		waitText(cart, "Items: 1, Total: $39.50");
		cart.findViewById(R.id.btn_edit).performClick();
		tapRow(list, 0);
		cart.findViewById(R.id.btn_edit).performClick();
		waitText(cart, "Your cart is empty");
		// An empty cart hides checkout, and it is also empty in the database.
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.btn_check).getVisibility());
		assertEquals(0, CacheDataBase.getCartCount());
		// Filled again, the cart shows its total and checkout once more.
		product(base, "1005").findViewById(R.id.btn_add_to_cart).performClick();
		screen(base, BuyScreen.class).findViewById(R.id.btn_check).performClick();
		back(base);
		// Back on the cart after adding, the totals show only once the screen has reloaded.
		waitFor(() -> cart.findViewById(R.id.tv_price_sum).getVisibility() == View.VISIBLE);
		assertEquals("Items: 1 Total: $79.00", text(cart, R.id.tv_count_sum, R.id.tv_price_sum));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_check).getVisibility());
	}

	@Test
	public void cartTotalsCoverEveryPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			put("100" + i, "Item " + i, 10, 1);
		}
		CacheDataBase.delCartProduct(new Integer[0]);
		EMBaseActivity base = launch();
		CartScreen cart = cart(base);
		// Only the first page of 10 rows is loaded, and the totals count only those: 10 × $10.00.
		assertTrue(texts(cart).toString().contains("Items: 10, Total: $100.00"));
		EMListView list = find(cart, EMListView.class);
		EMListAdatper adapter = (EMListAdatper) list.getEmAdapter();
		// What the list does when it is pulled up past its end.
		adapter.getMoreData();
		waitText(cart, "Item 11");
		// After the second page all 12 rows count: 12 × $10.00 = $120.00.
		assertTrue(texts(cart).toString().contains("Items: 12, Total: $120.00"));
		// Past the last page the list reports null data, and the totals stay.
		adapter.getMoreData();
		// The test takes a negative bottom margin on the list as the sign that the last, empty
		// load has ended.
		waitFor(() -> ((LinearLayout.LayoutParams) list.getLayoutParams()).bottomMargin < 0);
		assertTrue(texts(cart).toString().contains("Items: 12, Total: $120.00"));
	}
}
