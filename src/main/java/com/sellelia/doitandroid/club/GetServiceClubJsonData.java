/*
 * Fetches forum text from the server base address.
 */
package com.sellelia.doitandroid.club;

import com.priromex.common.Util;
import com.sellelia.doitandroid.utils.NetUtil;

/**
 * Forum data from the app's server: GET of Util.getUrlBase() + relativeUrl.
 */
public class GetServiceClubJsonData {

	/** The response body (UTF-8), or null when the request fails. */
	public static String getJsonData(String relativeUrl) {
		try {
			// A non-200 answer gives a null array, and building a String from it throws, so that
			// case also ends in null.
			return new String(NetUtil.sendGetRequest(Util.getUrlBase() + relativeUrl), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
