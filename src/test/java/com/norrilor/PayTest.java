/*
 * Tests payment: choosing Alipay at checkout, paying an unpaid order from the list and from its
 * detail, and the retry that runs when the payment app is installed. Each attempt here ends with
 * the UNPAID toast and leaves the order unpaid. A separate test checks that RegisterActivity's
 * options menu fills a text field and shows another view for the "Other" choice.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.view.View;
import android.widget.EditText;

import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.ConfigOrderScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.OrderDetailScreen;
import com.norrilor.ui.main.screen.OrderScreen;
import com.unionpay.upomp.bypay.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * Payment through the Alipay stand-in, which answers unpaid, and the UnionPay register screen's
 * menu.
 */
@Config(qualifiers = "h4000dp")
public class PayTest extends AppTest {
	/**
	 * The toast each payment attempt in these tests ends with.
	 */
	private static final String UNPAID = "Not paid: payment is not available in this build";

	@Test
	public void payWithAlipayAtCheckout() throws Exception {
		CartTest.put("1005", "Cast iron pan", 79, 1);
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		OrderTest.address();
		ConfigOrderScreen check = OrderTest.checkOutCart(base, my);
		// Choosing Alipay changes the confirm button's text to "Confirm and pay".
		check.findViewById(R.id.tr_ailpy).performClick();
		assertTrue(texts(check).contains("Confirm and pay"));
		check.findViewById(R.id.btn_config).performClick();

		OrderScreen orders = screen(base, OrderScreen.class);
		waitToast(UNPAID);
		// After the failed payment, the order's row must still show Unpaid and a Pay button.
		waitText(orders, "Unpaid");
		assertTrue(texts(orders).contains("Pay"));
	}

	@Test
	public void payAnUnpaidOrder() throws Exception {
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		OrderTest.address();
		OrderTest.order(0);
		OrderScreen orders = OrderTest.orders(base, my);
		assertTrue(texts(orders).contains("Pay"));
		// findViewById returns the first btn_do on the screen, the one in the only order's row.
		orders.findViewById(R.id.btn_do).performClick();
		waitToast(UNPAID);
		tapRow(orders, 0);
		OrderDetailScreen detail = screen(base, OrderDetailScreen.class);
		// The detail offers Pay again, since the order stays unpaid.
		assertTrue(texts(detail).contains("Unpaid") && texts(detail).contains("Pay"));
		detail.findViewById(R.id.btn_pay).performClick();
		waitToast(UNPAID);
		// Installing the payment app retries the payment that failed, through the manifest's
		// receiver (Robolectric registers it for the action alone, so it gets the intent here).
		Application app = RuntimeEnvironment.getApplication();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
				w.broadcastReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
						Uri.parse("package:com.alipay.android.app")));
			}
		}
		// The retried payment fails the same way and shows the toast again.
		waitToast(UNPAID);
	}

	@Test
	public void registerMenuFillsTheField() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Window window = register.getWindow();
		EditText choice = RegisterActivity.a(register);
		// performPanelIdentifierAction selects the options menu item with the given id, as if it
		// had been tapped.
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		assertEquals("Option 1", choice.getText().toString());
		assertEquals(View.GONE, RegisterActivity.a_5(register).getVisibility());
		// Item id 2 picks "Other", which also makes the second view visible.
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0);
		assertEquals("Other (enter below)", choice.getText().toString());
		assertEquals(View.VISIBLE, RegisterActivity.a_5(register).getVisibility());
	}
}
