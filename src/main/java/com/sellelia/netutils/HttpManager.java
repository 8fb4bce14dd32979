/*
 * Sends one request with HttpURLConnection and reports the full body through a single handler
 * call.
 */
package com.sellelia.netutils;

import com.sellelia.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP: the handler is called on the calling thread before openUrl returns.
 */
public class HttpManager {

	/**
	 * GET sends the parameters in the query string, POST as a form body. onComplete with the body
	 * on HTTP 200, onFail with the body on any other status, onError when the request fails.
	 */
	public static void openUrl(String url, String method, ReqParameters params, AsyncHttpHandler handler) {
		int code;
		String body;
		try {
			String query = params == null ? "" : params.encodeUrl();
			boolean post = "POST".equalsIgnoreCase(method);
			if (!post && query.length() > 0) {
				// For example, url a?x=1 with parameter k=v becomes a?x=1&k=v; without a question
				// mark, the query is joined with one.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			code = conn.getResponseCode();
			// getInputStream throws for status 400 and above, so those responses read the error
			// stream, which may be null and then gives an empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			body = in == null ? "" : new String(Utils.readInputStream(in), "UTF-8");
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			handler.onError();
			return;
		}
		// The handler is called outside the try, so an exception from it reaches the caller rather
		// than onError. Every status except 200, such as 201, goes to onFail.
		if (code == 200) {
			handler.onComplete(body);
		} else {
			handler.onFail(body);
		}
	}
}
