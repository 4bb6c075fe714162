/*
 * Drives RequestManager's calls against the server held by the inherited AppTest base, and checks
 * what reaches the listeners and on which thread. One Answer object serves as list, object and
 * string listener at once: it records the data, or the error code and message, along with whether
 * the callback ran on the main looper, and await() waits for either before asserting the
 * main-thread part. The tests cover list, object and DES-encoded replies, the RSA block limit, the
 * error paths, favourites after a login, picture loading and the splash's calls read back through
 * Robolectric's ShadowLog.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ImageView;

import com.norrilor.lib.base.system.Base64;
import com.norrilor.lib.base.system.EMApplication;
import com.norrilor.lib.base.system.Rsa;
import com.norrilor.lib.base.webservices.EMDefaultRunnable;
import com.norrilor.lib.base.webservices.EMHttpRequestClient;
import com.norrilor.lib.intf.IWebServicesUtil;
import com.norrilor.lib.intf.OnBasicDataLoadListener;
import com.norrilor.lib.intf.OnListDataLoadListener;
import com.norrilor.lib.logic.classes.EMArea;
import com.norrilor.lib.logic.classes.EMCategory;
import com.norrilor.lib.logic.classes.EMProduct;
import com.norrilor.lib.logic.classes.EMUser;
import com.norrilor.lib.logic.classes.ProductListRequestConfig;
import com.norrilor.lib.logic.others.AreaManager;
import com.norrilor.lib.logic.webservices.BasicInfoRequest;
import com.norrilor.lib.logic.webservices.ImageViewManger;
import com.norrilor.lib.logic.webservices.ListInfoRequest;
import com.norrilor.lib.logic.webservices.OnStringDataLoadListener;
import com.norrilor.lib.logic.webservices.RequestManager;

import java.util.ArrayList;

import javax.crypto.IllegalBlockSizeException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 3: the request path through RequestManager to the shop server stand-in and back to the
 * listeners on the main thread, and the splash's calls.
 */
public class RequestTest extends AppTest {

	/** Keeps what a listener was given, and whether that came on the main thread. */
	private static class Answer<T> implements OnListDataLoadListener<T>, OnBasicDataLoadListener<T>,
			OnStringDataLoadListener {
		/**
		 * The list, object or string of a successful call; it stays null after an error, so
		 * callers of await() then read code and msg.
		 */
		Object data;
		/**
		 * Integer rather than int, so that null means no error arrived; await() watches it against
		 * null.
		 */
		Integer code;
		String msg;
		boolean onMain;

		/**
		 * onMain is written before code and data, the two fields await() watches, so it is already
		 * set once either of them shows.
		 */
		private void set(Object d, Integer c, String m) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			code = c;
			msg = m;
			data = d;
		}

		public void onListDataLoaded(ArrayList<T> d) {
			set(d, null, null);
		}

		public void onListDataLoadErrorHappened(int c, String m) {
			set(null, c, m);
		}

		public void onBaseDataLoaded(T d) {
			set(d, null, null);
		}

		public void onBaseDataLoadErrorHappened(int c, String m) {
			set(null, c, m);
		}

		public void onStringDataLoaded(String d) {
			set(d, null, null);
		}

		public void onStringDataLoadErrorHappened(int c, String m) {
			set(null, c, m);
		}

		/**
		 * Waits through the inherited waitFor until a success or an error has arrived, then
		 * requires that the callback ran on the main looper.
		 */
		Object await() {
			waitFor(() -> data != null || code != null);
			assertTrue(onMain);
			return data;
		}
	}

	@Test
	public void listComesBack() {
		Answer<EMCategory> answer = new Answer<EMCategory>();
		// The method name is spelled as RequestManager declares it.
		RequestManager.getCatergoryInfo(answer);
		@SuppressWarnings("unchecked")
		ArrayList<EMCategory> categories = (ArrayList<EMCategory>) answer.await();
		assertEquals(3, categories.size());
		assertEquals("Women", categories.get(0).child.get(0).name);
	}

	@Test
	public void objectComesBack() {
		Answer<EMProduct> answer = new Answer<EMProduct>();
		RequestManager.getProductInfo(answer, "1009");
		EMProduct product = (EMProduct) answer.await();
		assertEquals("Smartphone X", product.name);
		assertEquals(1999f, product.priceNorrilor, 0);
		// The server URL ends in "apiclient/"; stripping that leaves the server's root, under
		// which the picture URLs must start.
		assertTrue(product.picUrls.get(0).startsWith(server.getUrl().replace("apiclient/", "")));
	}

	@Test
	public void desRequestAndReply() {
		Answer<EMUser> answer = new Answer<EMUser>();
		RequestManager.login(answer, "demo", "demo123");
		EMUser user = (EMUser) answer.await();
		assertEquals("10001", user.uid);
		// Reading uid and dynamicKey at all shows the DES-encoded login reply was decoded into the
		// user.
		assertTrue(user.dynamicKey.length() > 0);
	}

	@Test
	public void rsaEncryptsWithThePublicKeyOrThrowsTheCipherError() {
		// A 1024-bit key gives 128 bytes of cipher text for input that fits one block; encrypt
		// returns it Base64-encoded. The next assertion requires the cipher's
		// IllegalBlockSizeException to arrive wrapped as the cause of a RuntimeException.
		assertEquals(128, Base64.decode(Rsa.encrypt("demo123")).length);
		// One block of the 1024-bit key holds at most 117 bytes.
		assertTrue(assertThrows(RuntimeException.class, () -> Rsa.encrypt(new String(new char[118]))).getCause() instanceof IllegalBlockSizeException);
	}

	@Test
	public void failuresReachTheListener() {
		Answer<EMProduct> none = new Answer<EMProduct>();
		ProductListRequestConfig config = new ProductListRequestConfig();
		// A search word that no product name contains gives an empty list, which reaches the
		// listener as the no-data code.
		config.key = "no such thing";
		RequestManager.getProductList(none, config, 1, 10);
		none.await();
		// code is an Integer; the int cast makes assertEquals compare numbers, not objects.
		assertEquals(RequestManager.ERROR_CODE_NO_DATA, (int) none.code);
		Answer<EMUser> refused = new Answer<EMUser>();
		RequestManager.login(refused, "demo", "wrong");
		refused.await();
		assertEquals("Wrong user name or password", refused.msg);
		// A refused login gets a code that is neither success (0) nor no-data, with the server's
		// message passed on unchanged.
		assertTrue(refused.code != 0 && refused.code != RequestManager.ERROR_CODE_NO_DATA);
		// A reply that carries no "info": the device registration's.
		Answer<EMUser> noObject = new Answer<EMUser>();
		// Both this request and the list one below are queued directly on the web service, not
		// through RequestManager; each expects an "info" field, and its absence comes back as
		// ERROR_CODE_NETWORK.
		BasicInfoRequest<EMUser> basic = new BasicInfoRequest<EMUser>("policy_clientinfo");
		basic.setResponseDataFormat("info", EMUser.class);
		basic.setOnBasicDataLoadListener(noObject);
		IWebServicesUtil.stub.getInstance().addRequestTast(basic);
		noObject.await();
		assertEquals(EMDefaultRunnable.ERROR_CODE_NETWORK, (int) noObject.code);
		Answer<EMUser> noList = new Answer<EMUser>();
		ListInfoRequest<EMUser> list = new ListInfoRequest<EMUser>("policy_clientinfo");
		list.setResponseDataFormat("info", EMUser.class);
		list.setOnListDataLoadListener(noList);
		IWebServicesUtil.stub.getInstance().addRequestTast(list);
		noList.await();
		assertEquals(EMDefaultRunnable.ERROR_CODE_NETWORK, (int) noList.code);
		// Replacing "apiclient" with "nothing" points the client at a path the server does not
		// answer, so the 404 status must show in the message.
		System.setProperty(EMHttpRequestClient.KEY_SERVER_URL, server.getUrl().replace("apiclient", "nothing"));
		Answer<String> lost = new Answer<String>();
		RequestManager.sumbitDevInfo(lost);
		lost.await();
		assertTrue(lost.code != RequestManager.ERROR_CODE_NO_DATA && lost.msg.contains("404"));
	}

	@Test
	public void oneProductGoesIntoTheFavourites() {
		Answer<EMUser> user = new Answer<EMUser>();
		RequestManager.login(user, "demo", "demo123");
		// collectProduct acts for the current user, so the logged-in user is set on the
		// application first.
		EMApplication.getInstance().setCurrentUser((EMUser) user.await());
		Answer<String> added = new Answer<String>();
		RequestManager.collectProduct(added, "1007");
		// A string listener receives the server's message text as its data.
		assertEquals("Added to your favourites", added.await());
		Answer<EMProduct> favourites = new Answer<EMProduct>();
		RequestManager.getCollectList(favourites);
		@SuppressWarnings("unchecked")
		ArrayList<EMProduct> products = (ArrayList<EMProduct>) favourites.await();
		assertEquals("1007", products.get(0).goodsid);
	}

	@Test
	public void pictureLoadsWithoutACache() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The null second argument is the case the test name calls "without a cache".
		new ImageViewManger(view, null).binderData(0, server.getUrl().replace("apiclient/", "files/p1001.png"));
		waitFor(() -> view.getDrawable());
	}

	@Test
	public void splashCallsReachTheServer() throws Exception {
		launch();
		// Asserted without waiting, so this line must already have been logged by the time
		// launch() returns.
		assertTrue(logged("TEST", "TEST DES DECODE:sampleuser中文"));
		// Device registration arrives later than the launch, hence the wait on its log line.
		waitFor(() -> logged("EMHttpRequestClient", "Device registered"));
		ArrayList<EMArea> provinces = waitFor(() -> AreaManager.getInstance().getProvinces());
		assertEquals("Beijing", provinces.get(0).name);
		assertEquals("Shenzhen", AreaManager.getInstance().getCity("44").get(1).name);
	}

	/**
	 * True if any message logged under the tag contains the text; a substring match, not an
	 * equality check.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
