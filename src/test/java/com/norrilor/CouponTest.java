/*
 * Drives the coupon screens through the UI: one test opens the coupon list from My and activates
 * an unknown code and then a known one, and the other opens the coupon picker from checkout and
 * checks that the picked coupon lands on the order. Both log in first and wait on shown text or
 * toasts, because results arrive asynchronously.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.ConfigOrderScreen;
import com.norrilor.ui.main.screen.CouponScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons from My: the list and activating a code; at checkout, choosing a usable coupon.
 */
public class CouponTest extends AppTest {

	@Test
	public void listAndActivateCoupons() throws Exception {
		EMBaseActivity base = launch();
		login(base).findViewById(R.id.tr_coupon).performClick();
		final CouponScreen coupons = screen(base, CouponScreen.class);
		// The list loads asynchronously, so waiting for a known code's row makes sure it has
		// arrived before a code is typed.
		waitText(coupons, "Code: SPRING20");
		EditText code = (EditText) coupons.findViewById(R.id.etv_coupon);
		code.setText("NOSUCH");
		coupons.findViewById(R.id.btn_active).performClick();
		// An unknown code is refused with a toast.
		waitFor(() -> "No coupon has this code".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("WELCOME10");
		coupons.findViewById(R.id.btn_active).performClick();
		// The new code's row in the list confirms the activation; only then is the toast checked
		// for the coupon's name.
		waitText(coupons, "Code: WELCOME10");
		assertEquals("Coupon Welcome coupon activated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseCouponAtCheckout() throws Exception {
		EMBaseActivity base = launch();
		login(base);
		final ConfigOrderScreen order = AddressTest.checkout(base);
		order.findViewById(R.id.ll_copoun_con).performClick();
		CouponScreen coupons = screen(base, CouponScreen.class);
		waitText(coupons, "Spring coupon");
		tapRow(coupons, 0);
		// Picking a row must return to the same ConfigOrderScreen instance, so identity comparison
		// works here.
		waitFor(() -> screen(base) == order);
		assertEquals("Spring coupon", text(order, R.id.tv_coupon_name));
		// The picked coupon's value is shown as a deduction.
		assertEquals("Coupon: -$20.00", text(order, R.id.tv_coupon_value));
	}
}
