/*
 * Exercises the More screen, its help and about pages, the feedback form's checks and sending, and
 * the app update flow. The update tests rely on launch showing an update dialog. Accepting it
 * downloads the APK into DiscontinuityDownLoadUtil.SAVE_PATH_PHONE and starts an install intent,
 * which Robolectric records for getNextStartedActivity. A download resumes from a partial file,
 * and the version and path kept in SystemData let later prompts, forced or offline, install that
 * file directly.
 */
package com.norrilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norrilor.lib.base.io.SystemData;
import com.norrilor.lib.base.network.DiscontinuityDownLoadUtil;
import com.norrilor.lib.base.system.SystemUpdate;
import com.norrilor.lib.logic.classes.EMUpdate;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.FeekBackScreen;
import com.norrilor.ui.main.screen.HtmlScreen;
import com.norrilor.ui.main.screen.LoginScreen;
import com.norrilor.ui.main.screen.MoreScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 15: the More screen, feedback and the app update.
 */
public class MoreTest extends AppTest {

	/** Opens More from the login screen. */
	private static MoreScreen more(EMBaseActivity base) {
		// More is reached through the login screen's button, so the user must be logged out here;
		// tab 4 shows the login screen when logged out and My when logged in.
		tab(base, 4);
		screen(base, LoginScreen.class).findViewById(R.id.btn_more).performClick();
		return screen(base, MoreScreen.class);
	}

	/** The title and the page of the HTML screen on top. */
	private static String page(EMBaseActivity base) {
		// Robolectric's WebView shadow records the last URL instead of rendering it, so pages are
		// compared by title and URL.
		HtmlScreen html = screen(base, HtmlScreen.class);
		return ((TextView) html.findViewById(R.id.tv_title)).getText() + " "
				+ shadowOf((WebView) html.findViewById(R.id.wb_html)).getLastLoadedUrl();
	}

	@Test
	public void moreShowsTheVersionHelpAndAbout() throws Exception {
		EMBaseActivity base = launch();
		MoreScreen more = more(base);
		assertEquals("1.0", ((TextView) more.findViewById(R.id.tv_ver)).getText().toString());
		more.findViewById(R.id.tr_help).performClick();
		assertEquals("Help file:///android_asset/help.html", page(base));
		// Back pops the help page so More is on top again.
		back(base);
		screen(base, MoreScreen.class).findViewById(R.id.tr_about).performClick();
		assertEquals("About file:///android_asset/about.html", page(base));
		// Opening the asset proves about.html really exists in the assets, not only that its URL
		// was loaded.
		base.getAssets().open("about.html").close();

		// Once logged in, My has its own More button that leads to the same screen.
		login(base).findViewById(R.id.btn_more).performClick();
		screen(base, MoreScreen.class);
	}

	@Test
	public void feedbackNeedsEmailAndMessageThenSendsAndGoesBack() throws Exception {
		EMBaseActivity base = launch();
		more(base).findViewById(R.id.tr_feed_back).performClick();
		FeekBackScreen feedback = screen(base, FeekBackScreen.class);
		EditText email = (EditText) feedback.findViewById(R.id.etv_name);
		EditText message = (EditText) feedback.findViewById(R.id.etv_content);
		// The email is checked before the message, so the first refusal names the email.
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		email.setText("mia@example.com");
		message.setText("More colours, please");
		// Reset clears only the message; the email stays, as the next two asserts show.
		feedback.findViewById(R.id.btn_reset).performClick();
		assertEquals("", message.getText().toString());
		assertEquals("mia@example.com", email.getText().toString());
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());

		message.setText("More colours, please");
		feedback.findViewById(R.id.btn_send).performClick();
		// A successful send pops back to the More screen.
		screen(base, MoreScreen.class);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		// The loading dialog shown while sending must be dismissed after success as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackThatFailsClosesTheLoadingDialog() throws Exception {
		EMBaseActivity base = launch();
		more(base).findViewById(R.id.tr_feed_back).performClick();
		FeekBackScreen feedback = screen(base, FeekBackScreen.class);
		((EditText) feedback.findViewById(R.id.etv_name)).setText("mia@example.com");
		((EditText) feedback.findViewById(R.id.etv_content)).setText("More colours, please");
		// With the server stopped, the send fails; the loading dialog must still close and the
		// feedback screen must stay on top.
		server.stop();
		feedback.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(feedback, screen(base));
	}

	@Test
	public void updateResumesThePartialApkAndInstallsItThenFromTheKeptFile() throws Exception {
		// The full APK's bytes, compared later with the file that the install intent points at.
		byte[] apk = Files.readAllBytes(new File("stubs/shopserver/files/norrilor-2.apk").toPath());
		EMBaseActivity base = launch();
		// waitFor polls until the supplier gives a non-null value and returns it, here the dialog
		// that launch shows.
		AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Version 2: faster lists and a new TV guide.", shadowOf(dialog).getMessage());
		// What an earlier, broken-off download left: the rest comes by Range, behind the kept part.
		new File(DiscontinuityDownLoadUtil.SAVE_PATH_PHONE).mkdirs();
		// Ten zero bytes act as the part already downloaded; the download must keep them and fetch
		// the rest from offset 10.
		FileOutputStream partial = new FileOutputStream(DiscontinuityDownLoadUtil.SAVE_PATH_PHONE + "norrilor-2.apk");
		partial.write(new byte[10]);
		partial.close();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Downloading the update…".equals(ShadowToast.getTextOfLatestToast()));

		// The install is an ACTION_VIEW of the APK file with the package-archive MIME type.
		Intent install = waitFor(() -> shadowOf(base).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] got = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// The first 10 bytes must be the kept zeros rather than the APK's own bytes, which proves
		// a resume rather than a restart; bytes 10 onwards must equal the APK's from 10.
		assertArrayEquals(new byte[10], Arrays.copyOf(got, 10));
		assertArrayEquals(Arrays.copyOfRange(apk, 10, apk.length), Arrays.copyOfRange(got, 10, got.length));

		// A second launch shows a new dialog; it is told apart from the first by identity, because
		// until it appears the latest dialog is still the old one.
		EMBaseActivity again = launch();
		AlertDialog later = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog ? ShadowAlertDialog.getLatestAlertDialog() : null);
		later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting installs the same file URI again.
		assertEquals(install.getData(), waitFor(() -> shadowOf(again).getNextStartedActivity()).getData());
	}

	@Test
	public void forcedAndOfflineUpdatesInstallTheKeptApkAndABadUrlInstallsNothing() throws Exception {
		EMBaseActivity base = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		// Per the test's name, "1" is a bad URL; no install may start from it.
		new DiscontinuityDownLoadUtil("1", "norrilor-2.apk", new SystemUpdate(base)).startNewDownLoad();
		assertNull(shadowOf(base).getNextStartedActivity());

		// A kept version of 2 and a path tell the update check that this APK is already on hand.
		SystemData.saveCacheFileVersion(2);
		SystemData.saveCacheFilePath("/kept/norrilor-2.apk");
		EMUpdate forced = new EMUpdate();
		forced.appver = 2;
		// needupdate 1 makes the update forced, so the negative button is hidden and the prompt
		// can't be dismissed.
		forced.needupdate = 1;
		new SystemUpdate(base).checkForUpdate(forced);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install uses the kept path as it is.
		assertEquals("/kept/norrilor-2.apk", waitFor(() -> shadowOf(base).getNextStartedActivity()).getData().getPath());
		// Offline there is no update info, only the kept APK.
		new SystemUpdate(base).checkForUpdateOffLine();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("/kept/norrilor-2.apk", waitFor(() -> shadowOf(base).getNextStartedActivity()).getData().getPath());
	}

	@Test
	public void updateOnWifiLeavesTheMobileNetworksProxy() throws Exception {
		// The mobile network's carrier proxy, which can't be reached from wifi.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// A proxy at localhost port 1, which the download must stop using once the phone is on
		// wifi.
		System.setProperty("http.proxyPort", "1");
		try {
			EMBaseActivity base = launch();
			AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
			// The active network becomes a connected wifi network, and the telephony listener is
			// told that mobile data dropped.
			shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			shadowOf((TelephonyManager) base.getSystemService(Context.TELEPHONY_SERVICE)).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent install = waitFor(() -> shadowOf(base).getNextStartedActivity());
			// Only the size is compared: a full-size file shows the download got through without
			// the proxy.
			assertEquals(new File("stubs/shopserver/files/norrilor-2.apk").length(), new File(install.getData().getPath()).length());
		} finally {
			// Clearing the properties in finally keeps the proxy from leaking into later tests in
			// the same JVM.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
