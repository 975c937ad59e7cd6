/*
 * Fetches a URL with GET and returns the body bytes, or an empty array on a non-200 status or any
 * error, with 10-second connect and read timeouts.
 */
package com.belsaren.db;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpWeather {

	public byte[] connServerResultPic(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			return HttpData.readAll(conn.getInputStream());
		} catch (Exception e) {
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
