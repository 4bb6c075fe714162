/*
 * Runs the address screens end to end. addresses() signs in when needed and waits for the three
 * area files before opening the list. areas() waits until the district spinner has entries. save()
 * fills and saves the open editor and returns the list once the street shows. Tests chain these
 * helpers, so each step must follow a user's order. checkout() buys from Popular to reach order
 * confirmation.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.AddressMangerScreen;
import com.norrilor.ui.main.screen.BuyScreen;
import com.norrilor.ui.main.screen.ConfigOrderScreen;
import com.norrilor.ui.main.screen.CreateAddressScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.PopularScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.view.PopularCellView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Addresses from My (edit mode), the address editor with its area spinners, the default address
 * and picking an address at checkout.
 */
public class AddressTest extends AppTest {

	@Test
	public void manageAddresses() throws Exception {
		EMBaseActivity base = launch();
		AddressMangerScreen list = addresses(base);
		waitText(list, "No data");
		// Delete with no addresses deletes nothing.
		list.findViewById(R.id.btn_edit).performClick();
		// The second click in edit mode is the delete; the list must still take a create click
		// after an empty delete.
		list.findViewById(R.id.btn_edit).performClick();
		list.findViewById(R.id.btn_create).performClick();
		list = save(base, "Ann", "1 Oak Road");
		list.findViewById(R.id.btn_create).performClick();
		list = save(base, "Bob", "2 Elm Street");

		// Rows follow the order of saving, so row 1 is the second address saved.
		tapRow(list, 1);
		CreateAddressScreen edit = screen(base, CreateAddressScreen.class);
		assertTrue(texts(edit).contains("Edit address"));
		assertEquals("Bob", ((EditText) edit.findViewById(R.id.etv_name)).getText().toString());
		// Back goes through the activity's onKeyDown, the hardware key path.
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		final AddressMangerScreen shown = screen(base, AddressMangerScreen.class);
		// In edit mode the button reads Delete and a row tap selects the row instead of opening
		// the editor; the second click deletes the selected row.
		shown.findViewById(R.id.btn_edit).performClick();
		assertEquals("Delete", text(shown, R.id.btn_edit));
		tapRow(shown, 0);
		shown.findViewById(R.id.btn_edit).performClick();
		// The row may leave later than the click, hence waitFor rather than an assert.
		waitFor(() -> !texts(shown).contains("Ann"));
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Opened again, the list comes from the server.
		list = addresses(base);
		waitText(list, "Bob");
		assertFalse(texts(list).contains("Ann"));
	}

	@Test
	public void createAndEditAddress() throws Exception {
		EMBaseActivity base = launch();
		addresses(base).findViewById(R.id.btn_create).performClick();
		CreateAddressScreen edit = areas(base);
		// A new address starts on the first province, city and district, with that district's
		// postcode filled.
		assertEquals("[Beijing, Beijing, Dongcheng]", spinners(edit));
		assertEquals("100010", text(edit, R.id.etv_code));
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());

		// A province refills the cities and the districts, a city the districts.
		((Spinner) edit.findViewById(R.id.sp_province)).setSelection(2);
		// Province index 2 brings its first city and district; the chained reloads land later,
		// hence waitFor.
		waitFor(() -> spinners(edit).equals("[Guangdong, Guangzhou, Yuexiu]"));
		((Spinner) edit.findViewById(R.id.sp_city)).setSelection(1);
		waitFor(() -> spinners(edit).equals("[Guangdong, Shenzhen, Futian]"));
		// The postcode follows the district: Futian gives 518033.
		waitFor(() -> text(edit, R.id.etv_code).equals("518033"));
		AddressMangerScreen list = save(base, "Ann", "1 Oak Road");
		// The row joins the three area names without spaces.
		assertTrue(texts(list).containsAll(Arrays.asList("GuangdongShenzhenFutian", "518033")));

		// Editing shows the saved areas.
		tapRow(list, 0);
		CreateAddressScreen again = areas(base);
		waitFor(() -> spinners(again).equals("[Guangdong, Shenzhen, Futian]"));
		list = save(base, "Ann", "3 Pine Lane");
		// The old street is gone, so saving an existing address replaces it rather than adding a
		// row.
		assertFalse(texts(list).contains("1 Oak Road"));
	}

	@Test
	public void saveAgainAfterServerError() throws Exception {
		EMBaseActivity base = launch();
		addresses(base).findViewById(R.id.btn_create).performClick();
		CreateAddressScreen edit = areas(base);
		fill(edit, "Ann", "1 Oak Road");
		// With the server stopped, the save request fails.
		server.stop();
		edit.findViewById(R.id.btn_save).performClick();
		// The progress dialog must close on failure and an error toast appear; the second save
		// showing the dialog again proves saving still starts.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void defaultAndPickedAddressAtCheckout() throws Exception {
		EMBaseActivity base = launch();
		AddressMangerScreen list = addresses(base);
		list.findViewById(R.id.btn_create).performClick();
		save(base, "Ann", "1 Oak Road");
		list.findViewById(R.id.btn_create).performClick();
		save(base, "Bob", "2 Elm Street");
		tapRow(list, 1);
		// Editing an existing address offers set-default.
		View setDefault = areas(base).findViewById(R.id.btn_set_default);
		assertTrue(setDefault.isShown());
		setDefault.performClick();
		// Set-default closes the editor and returns to the same list object.
		waitFor(() -> screen(base) == list);
		assertEquals("This is your default address now", ShadowToast.getTextOfLatestToast());

		ConfigOrderScreen order = checkout(base);
		// Checkout fills in the default address without any pick.
		waitFor(() -> text(order, R.id.tv_user_name).equals("Bob"));
		order.findViewById(R.id.ll_addr_con).performClick();
		AddressMangerScreen pick = screen(base, AddressMangerScreen.class);
		// Opened from the order, the list picks: tapping row 0 returns that address to the order
		// instead of opening the editor.
		tapRow(pick, 0);
		waitFor(() -> screen(base) == order);
		assertEquals("Ann", text(order, R.id.tv_user_name));
		assertTrue(text(order, R.id.tv_address).endsWith("1 Oak Road"));
	}

	/** Logs in and opens My > Addresses once the area files are downloaded. */
	private static AddressMangerScreen addresses(EMBaseActivity base) {
		// Reuses a signed-in session, where My is already on top; otherwise logs in.
		MyEmScreen my = EMApplication.getInstance().getCurrentUser() == null ? login(base) : screen(base, MyEmScreen.class);
		waitFor(() -> {
			EMArea a = SystemData.getAreaFileInfo();
			// All three saved paths must be set, not only the area info itself.
			return a != null && a.provinceFilePath != null && a.cityurlFilePath != null && a.areaurlFilePath != null;
		});
		my.findViewById(R.id.tr_address_manager).performClick();
		return screen(base, AddressMangerScreen.class);
	}

	/** The address editor on top, once its three spinners are filled. */
	private static CreateAddressScreen areas(EMBaseActivity base) {
		CreateAddressScreen edit = screen(base, CreateAddressScreen.class);
		// The district spinner is the last of the three, so entries there mean all three are
		// filled.
		waitFor(() -> ((Spinner) edit.findViewById(R.id.sp_direct)).getCount() > 0);
		return edit;
	}

	private static void fill(CreateAddressScreen edit, String name, String street) {
		((EditText) edit.findViewById(R.id.etv_name)).setText(name);
		((EditText) edit.findViewById(R.id.etv_phone)).setText("13900000000");
		((EditText) edit.findViewById(R.id.etv_addr)).setText(street);
	}

	/** Fills and saves the open editor; returns the list once it shows the street. */
	private static AddressMangerScreen save(EMBaseActivity base, String name, String street) {
		CreateAddressScreen edit = areas(base);
		fill(edit, name, street);
		edit.findViewById(R.id.btn_save).performClick();
		AddressMangerScreen list = screen(base, AddressMangerScreen.class);
		// Returns only once the list shows the street, so the save has landed.
		waitText(list, street);
		return list;
	}

	/** The names of the areas chosen in the three spinners. */
	private static String spinners(View edit) {
		ArrayList<String> names = new ArrayList<String>();
		for (int id : new int[] { R.id.sp_province, R.id.sp_city, R.id.sp_direct }) {
			// Spinner items are EMArea; a null selection stays null and prints as "null".
			EMArea area = (EMArea) ((Spinner) edit.findViewById(id)).getSelectedItem();
			names.add(area == null ? null : area.name);
		}
		// ArrayList.toString gives "[a, b, c]", the form the tests compare.
		return names.toString();
	}

	/** Buys a linen shirt (second row of Popular) now, and returns the checkout screen. */
	static ConfigOrderScreen checkout(EMBaseActivity base) {
		tab(base, 3);
		final PopularScreen popular = screen(base, PopularScreen.class);
		// waitFor keeps retrying while the lambda gives null: with no PopularCellView yet there
		// are no rows, and once there are, child 2 of the ListView is the row used.
		View row = waitFor(() -> find(popular, PopularCellView.class) == null ? null
				: find(popular, ListView.class).getChildAt(2));
		row.findViewById(R.id.img_pic1).performClick();
		final ProductInfoScreen info = screen(base, ProductInfoScreen.class);
		waitText(info, "Linen shirt");
		info.findViewById(R.id.btn_buy_now).performClick();
		// On BuyScreen, btn_check goes on to order confirmation.
		screen(base, BuyScreen.class).findViewById(R.id.btn_check).performClick();
		return screen(base, ConfigOrderScreen.class);
	}
}
