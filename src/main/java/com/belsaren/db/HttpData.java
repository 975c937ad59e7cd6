/*
 * postData sends a text body by POST and returns the reply as a UTF-8 string, or
 * BasicString.wrong_msg_string when anything fails. readAll drains a stream into bytes and is
 * shared with HttpWeather.
 */
package com.belsaren.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

public class HttpData {

	public String postData(String data, String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			byte[] body = data.getBytes("UTF-8");
			// The fixed length counts UTF-8 bytes, not characters: 院校 is 2 characters but 6 bytes.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any non-200 status, like any exception below, returns BasicString.wrong_msg_string,
			// so callers detect failure by comparing the reply with it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return BasicString.wrong_msg_string;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return BasicString.wrong_msg_string;
		} finally {
			// This runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at end of stream and may fill fewer than 4096 bytes, so only n bytes are
		// copied each time.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
