package com.norrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.IPayUtil;
import com.norrilor.lib.base.network.DiscontinuityDownLoadUtil;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.SystemUtil;
import com.norrilor.lib.base.webservices.EMHttpRequestClient;
import com.norrilor.lib.logic.others.AreaManager;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.framework.EMScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.MyEmScreen;
import com.norrilor.ui.main.screen.ProductInfoScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh shop server stand-in on 127.0.0.1, with the app's process-wide
 * singletons empty, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final long TIME_OUT = 15000;
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		setStatic(AreaManager.class, "mInstance", null);
		setStatic(SystemUtil.class, "mLoadingDialog", null);
		setStatic(IPayUtil.stub.class, "sInstance", null);
		// The download folder is fixed when its class loads, so a new install starts it empty.
		File[] downloads = new File(DiscontinuityDownLoadUtil.SAVE_PATH_PHONE).listFiles();
		for (int i = 0; downloads != null && i < downloads.length; i++) {
			downloads[i].delete();
		}
		server = ShopServer.start(Integer.getInteger("norrilor.port", 0));
		System.setProperty(EMHttpRequestClient.KEY_SERVER_URL, server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Starts the app as the launcher does: the manifest's launcher activity, then the activity
	 * that the splash asks for (Android's part), which is returned.
	 */
	public static EMBaseActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> splashClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		final Activity splash = Robolectric.buildActivity(splashClass, main).setup().get();
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return (EMBaseActivity) Robolectric.buildActivity(nextClass, next).setup().get();
	}

	/**
	 * Runs the main looper until what gives something other than null or false.
	 */
	public static <T> T waitFor(Supplier<T> what) {
		long end = System.currentTimeMillis() + TIME_OUT;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = what.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The screen on top of the selected tab. */
	public static EMScreen screen(EMBaseActivity base) {
		FrameLayout con = (FrameLayout) base.findViewById(R.id.ll_screen_con);
		for (int i = con.getChildCount() - 1; i >= 0; i--) {
			if (con.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (EMScreen) con.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until a screen of this class is on top, and returns it. */
	public static <T extends EMScreen> T screen(final EMBaseActivity base, final Class<T> c) {
		return c.cast(waitFor(() -> c.isInstance(screen(base)) ? screen(base) : null));
	}

	/** Taps the tab at this index. */
	public static void tab(EMBaseActivity base, int index) {
		LinearLayout tabs = (LinearLayout) base.findViewById(R.id.ll_tab_con);
		ArrayList<View> indicators = new ArrayList<View>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).hasOnClickListeners()) {
				indicators.add(tabs.getChildAt(i));
			}
		}
		indicators.get(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views under this view, in order. */
	public static ArrayList<String> texts(View v) {
		ArrayList<String> result = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return result;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			result.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return result;
	}

	/** Waits until this text shows under the view. */
	public static void waitText(final View v, final String text) {
		waitFor(() -> texts(v).toString().contains(text));
	}

	/** Logs in on the My tab as the stand-in's user demo, and returns the My screen. */
	public static MyEmScreen login(EMBaseActivity base) {
		tab(base, 4);
		LoginScreen login = screen(base, LoginScreen.class);
		((EditText) login.findViewById(R.id.etv_name)).setText("demo");
		((EditText) login.findViewById(R.id.etv_pwd)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		return screen(base, MyEmScreen.class);
	}

	/** The first view of this class under the view, or null. */
	public static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses Back. */
	public static void back(EMBaseActivity base) {
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for this toast, then forgets it, so the same text can be waited for again. */
	public static void waitToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The texts of these text views, joined by spaces. */
	public static String text(View v, int... ids) {
		StringBuilder result = new StringBuilder();
		for (int id : ids) {
			result.append(result.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		}
		return result.toString();
	}

	/** Taps this row of the list under the view, once it shows (row 0 is the list's first row after its header). */
	public static void tapRow(View under, final int row) {
		final ListView list = find(under, ListView.class);
		waitFor(() -> list.getChildCount() > row + 1);
		list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a product's page on the selected tab, as the product cells do, once it has loaded. */
	public static ProductInfoScreen product(EMBaseActivity base, String id) {
		final ProductInfoScreen screen = new ProductInfoScreen(EMApplication.getInstance(), "screen_product_info");
		screen.setProductId(id);
		base.startScreen(screen);
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_name)).length() > 0);
		return screen;
	}
}
