/*
 * Covers checkout from the cart and by buying now, the order list and detail, and cancelling and
 * appraising an order. The helpers set up state directly through RequestManager instead of the UI.
 * address() saves a default address and order() places an order, each blocking in answer() until
 * the listener fills a one-slot array. PayTest reuses these static helpers. The h4000dp qualifier
 * gives a very tall screen for these long pages.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMContact;
import com.norrilor.lib.logic.classes.EMOrder;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.AppraiseScreen;
import com.norrilor.ui.main.screen.BuyScreen;
import com.norrilor.ui.main.screen.CartScreen;
import com.norrilor.ui.main.screen.ConfigOrderScreen;
import com.norrilor.ui.main.screen.CouponScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.NewAppraiseScreen;
import com.norrilor.ui.main.screen.OrderDetailScreen;
import com.norrilor.ui.main.screen.OrderScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.view.OrderProductCellView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Checkout (from the cart and by buying now) and the orders: detail, cancel and appraise.
 */
@Config(qualifiers = "h4000dp")
public class OrderTest extends AppTest {

	/** Waits for the answer of a request that the test itself makes through RequestManager. */
	private static String answer(final String[] result) {
		// waitFor returns once the slot is non-null, so an error message ends the wait too.
		return waitFor(() -> result[0]);
	}

	/**
	 * Success and error write into the same slot; callers that check the text fail on an error
	 * message.
	 */
	private static OnStringDataLoadListener into(final String[] result) {
		return new OnStringDataLoadListener() {
			public void onStringDataLoaded(String data) {
				result[0] = data;
			}

			public void onStringDataLoadErrorHappened(int errorCode, String errorMsg) {
				result[0] = errorMsg;
			}
		};
	}

	/** Saves the logged-in user's first address, which becomes the default. */
	static void address() {
		EMContact c = new EMContact();
		// The contact carries the current user's uid, so a login must come before this call.
		c.uid = EMApplication.getInstance().getCurrentUser().uid;
		c.userName = "Demo User";
		c.phone = "13800000000";
		c.address = "1 Main Street";
		c.provinceId = "11";
		c.cityId = "1101";
		c.areaId = "110101";
		String[] result = new String[1];
		RequestManager.updateNewAddress(into(result), c);
		assertEquals("The address is saved", answer(result));
	}

	/** Orders one cast iron pan for the logged-in user, paid on delivery (2) or with Alipay (0). */
	static void order(int paytyp) {
		EMProduct pan = new EMProduct();
		pan.goodsid = "1005";
		pan.count = 1;
		EMOrder order = new EMOrder();
		order.goods = new ArrayList<EMProduct>();
		order.goods.add(pan);
		order.paytyp = paytyp;
		String[] result = new String[1];
		RequestManager.createOrder(into(result), order);
		// The answer is only waited for, not checked; tests see the order through the order list.
		answer(result);
	}

	/** Opens the first order's detail from My, Orders. */
	static OrderDetailScreen detail(EMBaseActivity base, MyEmScreen my) {
		OrderScreen orders = orders(base, my);
		tapRow(orders, 0);
		return screen(base, OrderDetailScreen.class);
	}

	static OrderScreen orders(EMBaseActivity base, MyEmScreen my) {
		my.findViewById(R.id.tr_order).performClick();
		OrderScreen orders = screen(base, OrderScreen.class);
		// Waiting for "Order no." makes sure at least one row has loaded before callers tap or
		// read rows.
		waitText(orders, "Order no.");
		return orders;
	}

	/** From My, the cart's checkout, once its prices are in. */
	static ConfigOrderScreen checkOutCart(EMBaseActivity base, MyEmScreen my) {
		my.findViewById(R.id.tb_row_cart).performClick();
		CartScreen cart = screen(base, CartScreen.class);
		// Checkout is pressed only once the cart shows a total, that is, once its prices have come
		// back.
		waitText(cart, "Total");
		cart.findViewById(R.id.btn_check).performClick();
		ConfigOrderScreen check = screen(base, ConfigOrderScreen.class);
		// The "Usable now" figures arrive in a load of their own, so waiting on them means the
		// checkout page is complete.
		waitText(check, "Usable now");
		return check;
	}

	@Test
	public void checkOutTheCart() throws Exception {
		// Two pans at 79 and one dress at 59.9 give the goods total 79 × 2 + 59.9 = 217.90.
		CartTest.put("1005", "Cast iron pan", 79, 2);
		CartTest.put("1001_1_2", "Silk summer dress", 59.9f, 1);
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		address();
		ConfigOrderScreen check = checkOutCart(base, my);
		String shown = texts(check).toString();
		assertTrue(shown, shown.contains("Demo User, BeijingBeijingDongcheng1 Main Street"));
		assertTrue(shown, shown.contains("Goods: $217.90"));
		// The usable bonus 21.79 equals a tenth of 217.90, and 5% of 217.90 is 10.895, shown as
		// $10.90.
		assertTrue(shown, shown.contains("Usable now: 21.79, VIP discount, $10.90, VIP level 1: 5% off"));
		// Left to pay: 217.90 − 10.90 = 207.00.
		assertEquals("$207.00", text(check, R.id.tv_retain_money));

		check.findViewById(R.id.ll_copoun_con).performClick();
		CouponScreen coupons = screen(base, CouponScreen.class);
		waitText(coupons, "Spring coupon");
		tapRow(coupons, 0);
		assertEquals(check, screen(base));
		assertTrue(texts(check).contains("Coupon: -$20.00"));
		// With the $20 coupon: 207.00 − 20.00 = 187.00.
		assertEquals("$187.00", text(check, R.id.tv_retain_money));
		// Points above what the order lets be used are cut to that.
		((EditText) check.findViewById(R.id.etv_em_money_use)).setText("50");
		// 50 exceeds the 21.79 usable, so the field is rewritten to the whole number 21.
		assertEquals("21", ((EditText) check.findViewById(R.id.etv_em_money_use)).getText().toString());
		// 187.00 − 21 = 166.00.
		assertEquals("$166.00", text(check, R.id.tv_retain_money));
		((EditText) check.findViewById(R.id.etv_invoice)).setText("ACME Ltd");
		((RadioButton) check.findViewById(R.id.rb_weekend)).setChecked(true);
		check.findViewById(R.id.btn_config).performClick();

		OrderScreen orders = screen(base, OrderScreen.class);
		// The toast begins with the order number, which isn't known here, so only its end is
		// matched; String.valueOf turns a missing toast into "null" instead of throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("is placed; pay $166.00 on delivery"));
		waitText(orders, "Order no.");
		tapRow(orders, 0);
		OrderDetailScreen detail = screen(base, OrderDetailScreen.class);
		shown = texts(detail).toString();
		assertTrue(shown, shown.contains("Awaiting confirmation, Payment status:, Unpaid, 3 items, Order total: $217.90, "
				+ "Bonus used: 21.00, Coupon used: $20.00, VIP discount: $10.90"));
		assertTrue(shown, shown.contains("Payment, Pay on delivery, Delivery time, Weekends only"));
		// An order paid on delivery shows no pay button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
	}

	@Test
	public void buyNowNeedsLoginAndAnAddress() throws Exception {
		EMBaseActivity base = launch();
		ProductInfoScreen pan = product(base, "1005");
		pan.findViewById(R.id.btn_buy_now).performClick();
		// Buy now is refused before login, and the product page stays on top.
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		assertEquals(pan, screen(base));

		login(base);
		product(base, "1005").findViewById(R.id.btn_buy_now).performClick();
		screen(base, BuyScreen.class).findViewById(R.id.btn_check).performClick();
		ConfigOrderScreen check = screen(base, ConfigOrderScreen.class);
		// This user has no saved address here, so checkout prompts for one.
		waitText(check, "Please add an address");
		assertTrue(texts(check).contains("No address yet"));
		waitText(check, "Usable now");
		assertTrue(texts(check).contains("Goods: $79.00"));
		// A bonus field left as a lone point, or emptied, counts as no bonus.
		((EditText) check.findViewById(R.id.etv_em_money_use)).setText(".");
		((EditText) check.findViewById(R.id.etv_em_money_use)).setText("");
		// With the bonus field empty, confirming reaches the address check, which refuses and
		// keeps checkout on top.
		check.findViewById(R.id.btn_config).performClick();
		waitFor(() -> "Please add a delivery address".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(check, screen(base));
	}

	@Test
	public void cancelAnOrder() throws Exception {
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		address();
		order(2);
		OrderDetailScreen detail = detail(base, my);
		String shown = texts(detail).toString();
		assertTrue(shown, shown.contains("Status:, Awaiting confirmation, Payment status:, Unpaid, 1 items, Order total: $79.00"));
		assertTrue(shown, shown.contains("Receiver:, Demo User, Region, BeijingBeijingDongcheng1 Main Street, Payment, Pay on delivery, "
				+ "Delivery time, Any time, Products, Review, Cast iron pan"));
		detail.findViewById(R.id.btn_cancel).performClick();
		waitText(detail, "Cancelled");
		// Cancelling hides the button with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());
		// Two backs leave the detail and the order list, so orders() reopens the list from My and
		// reads the updated status.
		base.backToPreScreen();
		base.backToPreScreen();
		OrderScreen orders = orders(base, my);
		assertTrue(texts(orders).toString().contains("Cancelled"));
	}

	@Test
	public void appraiseAnOrderedProduct() throws Exception {
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		address();
		order(2);
		// find() locates the order's product row view inside the detail screen.
		OrderProductCellView line = find(detail(base, my), OrderProductCellView.class);
		line.findViewById(R.id.btn_appraise).performClick();
		NewAppraiseScreen appraise = screen(base, NewAppraiseScreen.class);
		// The appraise page shows the product's price as a plain float.
		assertTrue(texts(appraise).contains("Our price: 79.0"));
		((RatingBar) appraise.findViewById(R.id.rb_star)).setRating(4);
		((EditText) appraise.findViewById(R.id.etv_content)).setText("Heats evenly, worth it");
		appraise.findViewById(R.id.btn_send).performClick();
		// Sending returns to the order detail.
		screen(base, OrderDetailScreen.class);
		assertEquals("Thank you for your appraisal", ShadowToast.getTextOfLatestToast());

		// The same row, still on the detail screen, opens the product page, whose appraisals must
		// now include the new text.
		line.performClick();
		screen(base, ProductInfoScreen.class).findViewById(R.id.btn_check_appraise).performClick();
		waitText(screen(base, AppraiseScreen.class), "Heats evenly, worth it");
	}
}
