package com.norrilor.lib.base.webservices;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the shop server: a form POST of the op name and its parameters.
 */
public class EMHttpRequestClient {
	private static final String TAG = "EMHttpRequestClient";
	/**
	 * The server's address is the system property norrilor.server, this host when it is not set.
	 */
	public static final String KEY_SERVER_URL = "norrilor.server";
	private static final String DEFAULT_SERVER_URL = "http://203.0.113.10/apiclient/";
	private static final int TIME_OUT = 10 * 1000;
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public EMHttpRequestClient(String op) {
		addParam("op", op);
	}

	public static String getServerUrl() {
		return System.getProperty(KEY_SERVER_URL, DEFAULT_SERVER_URL);
	}

	/**
	 * A null value is left out of the form.
	 */
	public void addParam(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * Sends the form and returns the reply's text.
	 */
	public String execute() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		Log.v(TAG, "request:" + form);
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			String reply = bos.toString("UTF-8");
			Log.v(TAG, "reply:" + reply);
			return reply;
		} finally {
			conn.disconnect();
		}
	}
}
