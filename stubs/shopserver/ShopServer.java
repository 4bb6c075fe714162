// Stands in for the shop's server, which can't be had: an HTTP server on 127.0.0.1 that answers the
// app's requests (see Shop) and serves the pictures, the video, the APK and the area files.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
	private static final String FILES_DIR = "stubs/shopserver/files/";
	private static final String API_PATH = "/apiclient/";
	private static final String FILES_PATH = "/files/";
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Shop mShop;

	private ShopServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		File[] files = new File(FILES_DIR).listFiles();
		for (File f : files) {
			mFiles.put(f.getName(), readAll(new FileInputStream(f)));
		}
		mShop = new Shop("http://127.0.0.1:" + getPort() + FILES_PATH, mFiles);
		mServer.createContext(API_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		mServer.createContext(FILES_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serveFile(ex);
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/**
	 * Port 0 picks a free port. Each start loads its state afresh from the data file.
	 */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("The shop server can't start: " + e.getMessage(), e);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + API_PATH;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	private int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * A form POST of op and its parameters; the reply is the JSON object the op gives.
	 */
	private void answer(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] out = mShop.handle(form).toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, out, 0, out.length);
	}

	/**
	 * Serves a file whole, or the part a "Range: bytes=start-[end]" header asks for (206), so
	 * downloads can resume. A range that starts past the end gets 416.
	 */
	private void serveFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(FILES_PATH.length());
		byte[] data = mFiles.get(name);
		if (data == null) {
			send(ex, 404, new byte[0], 0, 0);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(name));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int start = 0;
		int end = data.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d*-\\d*")) {
			String[] r = range.substring("bytes=".length()).split("-", -1);
			if (r[0].length() == 0) {
				start = Math.max(0, data.length - Integer.parseInt(r[1]));
			} else {
				start = Integer.parseInt(r[0]);
				if (r[1].length() > 0) {
					end = Math.min(end, Integer.parseInt(r[1]));
				}
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, data, 0, 0);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		send(ex, status, data, start, end - start + 1);
	}

	private static void send(HttpExchange ex, int status, byte[] data, int offset, int length) throws IOException {
		ex.sendResponseHeaders(status, length > 0 ? length : -1);
		OutputStream os = ex.getResponseBody();
		os.write(data, offset, length);
		os.close();
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".mp4")) {
			return "video/mp4";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "text/plain; charset=utf-8";
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}
}
