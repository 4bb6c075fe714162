/*
 * Tests the Popular tab's grid of products, three to a row, with hot, new and liked tabs, and the
 * product page's like, favourite, question and appraisal features. Helpers read the list through
 * its adapter: list() waits for the first data, row() collects the goodsid tags of the visible
 * pictures, and open() searches the hot list for a product and taps it. Liking and favourites need
 * a login, and their results are checked again after a reload.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilor.lib.logic.classes.EMCoupon;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.ui.base.emlistview.EMListAdatper;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.screen.AppraiseScreen;
import com.norrilor.ui.main.screen.AskScreen;
import com.norrilor.ui.main.screen.CollectScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.PopularScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.RelateAskScreen;
import com.norrilor.ui.main.view.CouponCellView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 10: the Popular tab, liking, favourites, questions and appraisals.
 */
public class PopularTest extends AppTest {
	/**
	 * The three picture views of a grid row, left to right.
	 */
	private static final int[] PICS = { R.id.img_pic1, R.id.img_pic2, R.id.img_pic3 };

	/** The list on this screen, once its first rows have come. */
	private static EMListView list(EMScreen screen) {
		final EMListView list = find(screen, EMListView.class);
		// Rows load asynchronously; this waits until the adapter holds at least one item.
		waitFor(() -> list.getEmAdapter().getDataSize() > 0);
		return list;
	}

	/** The goods ids that row shows, left to right. */
	private static ArrayList<String> row(EMListView list, int row) {
		// A cell built without a convertView, so nothing from a recycled view affects the check.
		View cell = list.getEmAdapter().getView(row, null, list);
		ArrayList<String> ids = new ArrayList<String>();
		for (int pic : PICS) {
			// Unused slots are hidden through their parent, so a row with fewer than three
			// products gives a shorter list.
			if (((View) cell.findViewById(pic).getParent()).getVisibility() == View.VISIBLE) {
				// Each picture's tag is the EMProduct it shows.
				ids.add(((EMProduct) cell.findViewById(pic).getTag()).goodsid);
			}
		}
		return ids;
	}

	/** Taps the product on the Popular tab's hot list and waits for its page. */
	private static ProductInfoScreen open(EMBaseActivity base, String goodsid) {
		// Tab 3 is the Popular tab.
		tab(base, 3);
		EMListView list = list(screen(base, PopularScreen.class));
		for (int i = 0; i < list.getEmAdapter().getCount(); i++) {
			View cell = list.getEmAdapter().getView(i, null, list);
			for (int pic : PICS) {
				if (goodsid.equals(((EMProduct) cell.findViewById(pic).getTag()).goodsid)) {
					cell.findViewById(pic).performClick();
					ProductInfoScreen info = screen(base, ProductInfoScreen.class);
					// The product page loads its details after opening; a non-empty name shows
					// that they have arrived.
					waitFor(() -> ((TextView) info.findViewById(R.id.tv_name)).length() > 0);
					return info;
				}
			}
		}
		// Fails the test with the missing id when no row of the hot list holds the product.
		throw new AssertionError("No product " + goodsid);
	}

	@Test
	public void popularListsThreeARowAndOpensAProduct() throws Exception {
		EMBaseActivity base = launch();
		tab(base, 3);
		PopularScreen popular = screen(base, PopularScreen.class);
		EMListView list = list(popular);
		// Four rows of up to three products each.
		assertEquals(4, list.getEmAdapter().getCount());
		assertEquals(Arrays.asList("1010", "1007", "1005"), row(list, 0));

		// Liked needs a login: refused, and the hot tab stays the chosen one.
		popular.findViewById(R.id.tv_like).performClick();
		// The hot tab stays selected after the refusal, as the next two asserts check.
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		assertTrue(popular.findViewById(R.id.tv_hot).isSelected());
		assertFalse(popular.findViewById(R.id.tv_like).isSelected());

		popular.findViewById(R.id.tv_new).performClick();
		// Switching to new reloads the list, so the test polls until row 0 shows the new order.
		waitFor(() -> row(list, 0).equals(Arrays.asList("1010", "1009", "1007")));
		assertTrue(popular.findViewById(R.id.tv_new).isSelected());
		assertFalse(popular.findViewById(R.id.tv_hot).isSelected());

		// In the new order, row 0's second picture is 1009, whose page shows "Smartphone X".
		list.getEmAdapter().getView(0, null, list).findViewById(R.id.img_pic2).performClick();
		waitText(screen(base, ProductInfoScreen.class), "Smartphone X");
	}

	@Test
	public void likeCountsUpOnceAndTheServerKeepsIt() throws Exception {
		EMBaseActivity base = launch();
		login(base);
		ProductInfoScreen info = open(base, "1010");
		TextView likes = (TextView) info.findViewById(R.id.tv_like);
		// The page starts with the server's count of 18 likes.
		assertEquals("18", likes.getText().toString());
		info.findViewById(R.id.btn_like).performClick();
		waitFor(() -> "19".equals(likes.getText().toString()));
		assertEquals("Liked", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.btn_like).performClick();
		// A second like is refused with the product's name, and the count stays at 19.
		waitFor(() -> "You already like Phone case".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("19", likes.getText().toString());

		tab(base, 3);
		PopularScreen popular = screen(base, PopularScreen.class);
		popular.findViewById(R.id.tv_like).performClick();
		EMListView list = find(popular, EMListView.class);
		// The liked tab now lists only the liked product, with the count the server kept.
		waitFor(() -> row(list, 0).equals(Arrays.asList("1010")));
		assertEquals("19", ((TextView) list.getEmAdapter().getView(0, null, list).findViewById(R.id.tv_like_1)).getText());
	}

	/** Collects the product from its page and opens My > favourites. */
	private static CollectScreen collect(EMBaseActivity base, String goodsid) {
		open(base, goodsid).findViewById(R.id.btn_collect).performClick();
		waitFor(() -> "Added to your favourites".equals(ShadowToast.getTextOfLatestToast()));
		tab(base, 4);
		screen(base, MyEmScreen.class).findViewById(R.id.tr_collect).performClick();
		return screen(base, CollectScreen.class);
	}

	@Test
	public void collectedProductShowsInFavouritesWhichOpenAndDelete() throws Exception {
		EMBaseActivity base = launch();
		login(base);
		CollectScreen collect = collect(base, "1007");
		EMListView list = list(collect);
		View row = list.getEmAdapter().getView(0, null, list);
		assertTrue(texts(row).contains("Memory foam pillow"));
		// Here the position passed is one more than the adapter index: 1 for row 0, and later 2
		// for row 1.
		list.performItemClick(row, 1, 0);
		waitText(screen(base, ProductInfoScreen.class), "Memory foam pillow");

		// The back key goes through the activity's own onKeyDown, which pops the product page and
		// returns to favourites.
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Edit turns on selection, so the next tap on the row selects it instead of opening it,
		// and a second press of edit removes the selection.
		screen(base, CollectScreen.class).findViewById(R.id.btn_edit).performClick();
		list.performItemClick(row, 1, 0);
		collect.findViewById(R.id.btn_edit).performClick();
		waitFor(() -> "Removed from your favourites".equals(ShadowToast.getTextOfLatestToast()));
		// The list reloads empty and shows "No data".
		waitText(collect, "No data");
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen(base, MyEmScreen.class).findViewById(R.id.tr_collect).performClick();
		CollectScreen empty = screen(base, CollectScreen.class);
		// Reopening confirms that the server no longer keeps the favourite.
		waitText(empty, "No data");
		// Delete with no favourites deletes nothing.
		empty.findViewById(R.id.btn_edit).performClick();
		// Entering and leaving edit mode with nothing selected must leave the screen as it is.
		empty.findViewById(R.id.btn_edit).performClick();
		assertEquals(empty, screen(base));
	}

	@Test
	public void favouritesSelectRowsOfALaterLoad() throws Exception {
		EMBaseActivity base = launch();
		login(base);
		CollectScreen collect = collect(base, "1007");
		EMListView list = list(collect);
		// The list's pull at its end; the favourites come whole again.
		((EMListAdatper) list.getEmAdapter()).getMoreData();
		// The same favourite arrives again, so the adapter now holds two items.
		waitFor(() -> list.getEmAdapter().getDataSize() == 2);
		collect.findViewById(R.id.btn_edit).performClick();
		View row = list.getEmAdapter().getView(1, null, list);
		// Row 1 comes from the later load; selecting it must mark that row's status image as
		// selected.
		list.performItemClick(row, 2, 1);
		ImageView status = (ImageView) row.findViewById(R.id.img_status);
		// Robolectric's drawable shadow records the resource id that the drawable was made from.
		assertEquals(R.drawable.img_box_select, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void askNeedsNameAndQuestionThenShowsInRelatedQuestions() throws Exception {
		EMBaseActivity base = launch();
		open(base, "1001").findViewById(R.id.btn_ask).performClick();
		AskScreen ask = screen(base, AskScreen.class);
		ask.findViewById(R.id.btn_send).performClick();
		// The name is checked first, then the question.
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.etv_name)).setText("Mia");
		ask.findViewById(R.id.btn_send).performClick();
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.etv_content)).setText("Which colours are there?");
		ask.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "Your question is sent; the answer will show here".equals(ShadowToast.getTextOfLatestToast()));

		screen(base, ProductInfoScreen.class).findViewById(R.id.btn_ask).performClick();
		screen(base, AskScreen.class).findViewById(R.id.btn_relateask).performClick();
		EMListView list = list(screen(base, RelateAskScreen.class));
		// Two related questions: the new one first, then one that is already answered.
		assertEquals(2, list.getEmAdapter().getCount());
		View cell = list.getEmAdapter().getView(0, null, list);
		// texts(cell) lists the row's texts in order; only the first and third are checked.
		assertEquals(Arrays.asList("Customer: Mia"), texts(cell).subList(0, 1));
		assertEquals("Question: Which colours are there?", texts(cell).get(2));
		// An unanswered question has no reply text, so its row has three texts.
		assertEquals(3, texts(cell).size());
		// The row, recycled for an answered question, shows its reply.
		cell = list.getEmAdapter().getView(1, cell, list);
		// The recycled row shows a fourth text, the reply.
		assertEquals("Reply: Hand wash only, please.", texts(cell).get(3));
	}

	@Test
	public void appraisalsShowWithMaskedNames() throws Exception {
		EMBaseActivity base = launch();
		open(base, "1005").findViewById(R.id.btn_check_appraise).performClick();
		EMListView list = list(screen(base, AppraiseScreen.class));
		assertEquals(2, list.getEmAdapter().getCount());
		// Reviewer names show their first three letters followed by five asterisks.
		assertEquals(Arrays.asList("dem*****", "2024-05-03", "Heavy and heats evenly."),
				texts(list.getEmAdapter().getView(0, null, list)));
		assertEquals("kit*****", texts(list.getEmAdapter().getView(1, null, list)).get(0));
	}

	@Test
	public void recycledCouponRowDropsTheNotUsableMark() {
		CouponCellView cell = new CouponCellView(RuntimeEnvironment.getApplication());
		EMCoupon coupon = new EMCoupon();
		// isDelete 1 marks the coupon as not usable, which shows tv_disable.
		coupon.isDelete = 1;
		cell.bindData(coupon);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_disable).getVisibility());
		// Cells are reused, so binding a coupon without the mark to the same view must hide it
		// again.
		cell.bindData(new EMCoupon());
		assertEquals(View.GONE, cell.findViewById(R.id.tv_disable).getVisibility());
	}
}
