/*
 * Drives the account screens through their views as a user would. Each test launches the base
 * activity, picks a tab, takes the screen on top with screen(), fills EditTexts and clicks, then
 * waits for a text or a toast. Tab 4 shows the login screen while nobody is signed in and My once
 * someone is. The demo account with password demo123 must exist, and the expected texts come from
 * its stored data.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.ui.base.emscrollview.EMScrollView;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.screen.AddressMangerScreen;
import com.norrilor.ui.main.screen.CartScreen;
import com.norrilor.ui.main.screen.CollectScreen;
import com.norrilor.ui.main.screen.CouponScreen;
import com.norrilor.ui.main.screen.HtmlScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.MoreScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.OrderScreen;
import com.norrilor.ui.main.screen.SignUpScreen;
import com.norrilor.ui.main.screen.TvUserSignUpScreen;
import com.norrilor.ui.main.screen.UserInfoScreen;

import org.junit.Test;

/**
 * Sign-up, login and logout, TV-user binding, the My overview and the profile.
 */
public class AccountTest extends AppTest {

	/**
	 * Sets the whole text in one call rather than key by key; the cast fails if the id is not an
	 * EditText.
	 */
	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static void click(View v, int id) {
		// Runs the view's click handling directly, with no touch events.
		v.findViewById(id).performClick();
	}

	private static SignUpScreen openSignUp(EMBaseActivity base) {
		tab(base, 4);
		// With nobody signed in, tab 4 shows the login screen, and its sign-up button leads to
		// SignUpScreen.
		click(screen(base, LoginScreen.class), R.id.btn_sign_up);
		return screen(base, SignUpScreen.class);
	}

	/** The body's buttons still work after switching between the new-user and TV-user forms. */
	@Test
	public void signUpNewUser() throws Exception {
		EMBaseActivity base = launch();
		SignUpScreen signUp = openSignUp(base);
		// A pull past the top that is cancelled (a parent takes the gesture) closes its gap as a release does.
		EMScrollView form = (EMScrollView) signUp.findViewById(R.id.hs_con);
		// Down at y=100 and a move to y=200 pull the form 100 px past its top; after the cancel,
		// the first child of the form's content must be back to height 0.
		form.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		form.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		form.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 100, 200, 0));
		assertEquals(0, ((ViewGroup) form.getChildAt(0)).getChildAt(0).getLayoutParams().height);
		// Showing the TV-user form and switching back before any other click is what the following
		// clicks test.
		click(signUp, R.id.tv_old);
		click(signUp, R.id.tv_new);
		click(signUp, R.id.tv_agreement);
		// The agreement link opens an HtmlScreen with this title; back returns to the same sign-up
		// screen.
		assertEquals("Registration agreement", text(screen(base, HtmlScreen.class), R.id.tv_title));
		back(base);
		type(signUp, R.id.etv_name, "newbie");
		type(signUp, R.id.edit_pwd, "secret1");
		click(signUp, R.id.btn_sign_up);
		// With the agreement unticked, sign-up is refused by a toast and the screen stays, so
		// signUp is still the view to tick and click.
		waitToast("Please accept the registration agreement");
		((CheckBox) signUp.findViewById(R.id.cbx_agree)).setChecked(true);
		click(signUp, R.id.btn_sign_up);
		MyEmScreen my = screen(base, MyEmScreen.class);
		waitText(my, "newbie");
		// A new account has no profile yet: it opens for editing.
		click(my, R.id.tr_info);
		// Edit mode shows on the edit button, which then reads "OK".
		assertEquals("OK", text(screen(base, UserInfoScreen.class), R.id.btn_edit));
	}

	@Test
	public void loginAutoLoginAndLogout() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 4);
		LoginScreen login = screen(base, LoginScreen.class);
		type(login, R.id.etv_name, "demo");
		type(login, R.id.etv_pwd, "wrong");
		click(login, R.id.btn_login);
		waitToast("Wrong user name or password");
		type(login, R.id.etv_pwd, "demo123");
		((CheckBox) login.findViewById(R.id.cbx_auto_login)).setChecked(true);
		click(login, R.id.btn_login);
		waitText(screen(base, MyEmScreen.class), "demo");

		// A second launch must sign in by itself, so My shows the name without typing.
		base = launch();
		tab(base, 4);
		MyEmScreen my = screen(base, MyEmScreen.class);
		waitText(my, "demo");
		click(my, R.id.tr_logout);
		// Logout leaves the login screen on tab 4, and it is still there after a further launch,
		// so auto-login was cleared too.
		screen(base, LoginScreen.class);
		base = launch();
		tab(base, 4);
		screen(base, LoginScreen.class);
	}

	/** The bind button still works when the TV-user form is shown a second time. */
	@Test
	public void bindTvUserAndSignUp() throws Exception {
		EMBaseActivity base = launch();
		SignUpScreen signUp = openSignUp(base);
		click(signUp, R.id.tv_old);
		click(signUp, R.id.tv_new);
		// Old, new, old: the bind button is clicked on the second showing of the TV-user form.
		click(signUp, R.id.tv_old);
		type(signUp, R.id.etv_name, "Li Wei");
		type(signUp, R.id.etv_id, "110101199001011234");
		// Bind takes the real name and ID number on to TvUserSignUpScreen, where a login name and
		// password complete the account.
		click(signUp, R.id.btn_bind);
		TvUserSignUpScreen tvSignUp = screen(base, TvUserSignUpScreen.class);
		type(tvSignUp, R.id.etv_name, "liwei");
		type(tvSignUp, R.id.edit_pwd, "secret2");
		((CheckBox) tvSignUp.findViewById(R.id.cbx_agree)).setChecked(true);
		click(tvSignUp, R.id.btn_sign_up);
		MyEmScreen my = screen(base, MyEmScreen.class);
		waitText(my, "liwei");
		click(my, R.id.tr_info);
		assertEquals("Li Wei", text(screen(base, UserInfoScreen.class), R.id.etv_name));
	}

	@Test
	public void myOverview() throws Exception {
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		waitText(my, "demo");
		// text() with several ids joins their texts with single spaces: name, VIP level, balance,
		// then the order, cart, coupon and collection counts.
		assertEquals("demo VIP level: 1 Bonus: 100.00 0 0 1 0", text(my, R.id.tv_user_name, R.id.tv_vip, R.id.tv_em_balance,
				R.id.tv_count_order, R.id.tv_count_cart, R.id.tv_count_coupon, R.id.tv_count_collect));
		int[] rows = { R.id.tr_order, R.id.tb_row_cart, R.id.tr_coupon, R.id.tr_collect, R.id.tr_address_manager, R.id.tr_info, R.id.btn_more };
		Class<?>[] screens = { OrderScreen.class, CartScreen.class, CouponScreen.class, CollectScreen.class, AddressMangerScreen.class, UserInfoScreen.class, MoreScreen.class };
		// rows and screens pair by index: each row must open its screen, and back must return to
		// My before the next row.
		for (int i = 0; i < rows.length; i++) {
			click(my, rows[i]);
			screen(base, screens[i].asSubclass(EMScreen.class));
			back(base);
			screen(base, MyEmScreen.class);
		}
	}

	@Test
	public void editProfile() throws Exception {
		EMBaseActivity base = launch();
		MyEmScreen my = login(base);
		click(my, R.id.tr_info);
		UserInfoScreen info = screen(base, UserInfoScreen.class);
		assertEquals("Demo User 13800000000 demo@example.com ID card 110101198001010011", fields(info));
		// The edit button toggles: this click unlocks the fields, the next one saves.
		click(info, R.id.btn_edit);
		type(info, R.id.etv_name, "Demo Person");
		type(info, R.id.etv_phone, "13900000000");
		type(info, R.id.etv_email, "person@example.com");
		((Spinner) info.findViewById(R.id.sp_id_type)).setSelection(2);
		type(info, R.id.etv_id_no, "E1234567");
		click(info, R.id.btn_edit);
		waitToast("Your details are saved");
		// Waits for the app's current user, not just the toast, so the reopened profile reads the
		// saved values.
		waitFor(() -> "person@example.com".equals(EMApplication.getInstance().getCurrentUser().email));
		back(base);
		click(screen(base, MyEmScreen.class), R.id.tr_info);
		UserInfoScreen again = screen(base, UserInfoScreen.class);
		assertEquals("Demo Person 13900000000 person@example.com Passport E1234567", fields(again));
		// Cancel puts back the saved details and locks the ID type again.
		click(again, R.id.btn_edit);
		type(again, R.id.etv_name, "Someone Else");
		((Spinner) again.findViewById(R.id.sp_id_type)).setSelection(0);
		click(again, R.id.btn_cancel);
		assertEquals("Demo Person 13900000000 person@example.com Passport E1234567", fields(again));
		assertFalse(again.findViewById(R.id.sp_id_type).isEnabled());
	}

	/**
	 * Name, phone and email, then the ID type as its selected item's toString, then the ID number,
	 * all space-separated.
	 */
	private static String fields(View info) {
		return text(info, R.id.etv_name, R.id.etv_phone, R.id.etv_email) + " "
				+ ((Spinner) info.findViewById(R.id.sp_id_type)).getSelectedItem() + " " + text(info, R.id.etv_id_no);
	}
}
