/*
 * Adds network checks, a plain GET and a form POST to Utils' helpers.
 */
package com.sellelia.doitandroid.utils;

import android.content.Context;

import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.HttpManager;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The older network helper: com.sellelia.utils.Utils with the older names.
 */
public class NetUtil extends Utils {

	/**
	 * Both checks read Utils' code: checkNet accepts any connection, and isWifiActive accepts only
	 * code 2 (Wi-Fi).
	 */
	public static boolean checkNet(Context context) {
		return network_Identification(context) != 0;
	}

	public static boolean isWifiActive(Context context) {
		return network_Identification(context) == 2;
	}

	/** The body of a GET, null when the answer is not HTTP 200. */
	public static byte[] sendGetRequest(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect wait is limited here, to 5 seconds.
		conn.setConnectTimeout(5 * 1000);
		return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? readInputStream(conn.getInputStream()) : null;
	}

	/** POSTs the form (sent as UTF-8 whatever enc says); true on HTTP 200. */
	public static boolean sendPostRequest(String url, Map<String, String> params, String enc) {
		ReqParameters p = new ReqParameters();
		// params must not be null, since its entries are read.
		for (Map.Entry<String, String> e : params.entrySet()) {
			p.add(e.getKey(), e.getValue());
		}
		// A one-element array lets the anonymous handler set the result. HttpManager calls the
		// handler before openUrl returns, so ok[0] is settled by the return below.
		final boolean[] ok = { false };
		HttpManager.openUrl(url, "POST", p, new AsyncHttpHandler() {
			public void onComplete(String resp) {
				ok[0] = true;
			}

			public void onFail(String resp) {
			}

			public void onError() {
			}
		});
		return ok[0];
	}
}
