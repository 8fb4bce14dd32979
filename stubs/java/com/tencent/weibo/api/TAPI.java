// Stand-in for the Tencent Weibo SDK (com.tencent.weibo), written from the app's calls.
package com.tencent.weibo.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

/**
 * Answers at once, on the calling thread, with JSON whose "msg" is "ok" on success. No host is
 * contacted.
 */
public class TAPI {

	public TAPI(String oauthVersion) {
	}

	/**
	 * format and clientIp are ignored, so the answer is always JSON, while the real API answers in
	 * XML when format asks for it.
	 */
	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws IOException {
		return post(oAuth, content, null);
	}

	/** A picture path that is not a file throws FileNotFoundException. */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientIp, String picPath)
			throws IOException {
		return post(oAuth, content, picPath);
	}

	/**
	 * Without a token made by OAuthV2Client and an open id, the answer's "msg" is "invalid access
	 * token". Otherwise "ok", with the new item's id, text and picture size under "data".
	 */
	private String post(OAuthV2 oAuth, String content, String picPath) throws IOException {
		if (oAuth == null || !oAuth.getAccessToken().startsWith(OAuthV2Client.TOKEN_PREFIX)
				|| oAuth.getOpenid().length() == 0) {
			return "{\"msg\":\"invalid access token\"}";
		}
		String pic = "";
		if (picPath != null) {
			File file = new File(picPath);
			if (!file.isFile()) {
				throw new FileNotFoundException(picPath);
			}
			pic = ",\"pic_size\":" + file.length();
		}
		return "{\"msg\":\"ok\",\"data\":{\"id\":\"" + System.currentTimeMillis() + "\",\"text\":"
				+ JSONObject.quote(content) + pic + "}}";
	}
}
