/*
 * Gives every screen sign-in, picture-picking and device checks. The Sina and Tencent sign-ins
 * live in static fields, so they outlive any one screen and each new bind replaces them. Picking a
 * picture takes two steps: startCamera or startPicture stores a listener and opens another screen,
 * then onActivityResult decodes the answer and hands it to that listener.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.sellelia.bean.BindWeibo;
import com.sellelia.bean.Constance;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.OnPictureIntentResultListener;
import com.sellelia.utils.Utils;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.api.StatusesAPI;

/**
 * Base of the app's screens. The Sina and Tencent sign-ins are process-wide: WelComeActivity
 * restores them at start, the bind methods make new ones, ShareAcitivty shares with them.
 */
public class BaseActivity extends Activity implements GetPicture {

	/**
	 * Set by bindSinaWeibo only after a valid session; a failed bind leaves the previous token in
	 * place.
	 */
	public static Oauth2AccessToken accessToken;

	public static String sinaUID;

	public static StatusesAPI api;

	public static TAPI tapi;

	/**
	 * One shared object that bindTencentWeibo fills in place, so every holder of this reference
	 * sees the new sign-in.
	 */
	public static OAuthV2 oAuthV2 = new OAuthV2();

	protected SharedPreferences sp;

	/**
	 * Lets onActivityResult ignore answers to other requests this screen starts.
	 */
	private static final int PICTURE_REQUEST = 0x5e1;

	/** Pictures are scaled down by a power of two until no side is above this. */
	private static final int MAX_PICTURE_SIDE = 1024;

	/** Receives the answer of the camera or gallery screen started last. */
	private OnPictureIntentResultListener pictureListener;

	/** Signs in to Sina and saves the token (token, expiresTime, sinauid) for the next start. */
	public void bindSinaWeibo(final BindWeibo bindWeibo) {
		Weibo.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				if (!token.isSessionValid()) {
					bindWeibo.bindFail();
					return;
				}
				// The statics are set before the values are saved, so this process uses the new
				// token at once; the saved copies serve the next start.
				accessToken = token;
				sinaUID = values.getString("uid");
				api = new StatusesAPI(token);
				Utils.writeStringData(BaseActivity.this, Constance.SINA_TOKEN, token.getToken());
				// The expiry is saved as a decimal string, which AccessTokenKeeper parses back
				// with Long.parseLong.
				Utils.writeStringData(BaseActivity.this, Constance.SINA_EXPIRES_TIME,
						String.valueOf(token.getExpiresTime()));
				Utils.writeStringData(BaseActivity.this, Constance.SINA_UID, sinaUID);
				GlobalValues.getInstance().isBindSina = true;
				bindWeibo.bindSuccess();
			}
		});
	}

	/** Signs in to Tencent into oAuthV2 and saves the answer as QQTOKEN for the next start. */
	public void bindTencentWeibo(BindWeibo bindWeibo) {
		// authorize hands back the response directly; only a response that parses is saved, so a
		// failed bind leaves the stored one unchanged.
		String response = OAuthV2Client.authorize(oAuthV2);
		if (!OAuthV2Client.parseAccessTokenAndOpenId(response, oAuthV2)) {
			bindWeibo.bindFail();
			return;
		}
		Utils.writeStringData(this, Constance.QQ_TOKEN, response);
		GlobalValues.getInstance().isBindQQ = true;
		bindWeibo.bindSuccess();
	}

	/** Opens the camera; the photo comes to listener. False when no camera screen opens. */
	public boolean startCamera(OnPictureIntentResultListener listener) {
		return startPictureIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), listener);
	}

	/** Opens the gallery; the chosen picture comes to listener. False when no gallery opens. */
	public boolean startPicture(OnPictureIntentResultListener listener) {
		return startPictureIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), listener);
	}

	public boolean startCamera(com.priromex.common.arch.OnPictureIntentResultListener listener) {
		return startCamera(wrap(listener));
	}

	public boolean startPicture(com.priromex.common.arch.OnPictureIntentResultListener listener) {
		return startPicture(wrap(listener));
	}

	private static OnPictureIntentResultListener wrap(
			final com.priromex.common.arch.OnPictureIntentResultListener listener) {
		return new OnPictureIntentResultListener() {
			@Override
			public void onPictureIntentResult(Bitmap bitmap) {
				listener.onPictureIntentResult(bitmap);
			}

			@Override
			public void OnException(Exception ex) {
				listener.onException(ex);
			}
		};
	}

	private boolean startPictureIntent(Intent intent, OnPictureIntentResultListener listener) {
		// Stored before starting so that the answer can find it; each new start replaces it, so
		// only the latest caller hears back.
		pictureListener = listener;
		try {
			startActivityForResult(intent, PICTURE_REQUEST);
			return true;
		} catch (Exception e) {
			listener.OnException(e);
			return false;
		}
	}

	/** A picture's content Uri is decoded (scaled down); otherwise the camera's "data" bitmap. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without data, reaches neither listener method.
		if (requestCode != PICTURE_REQUEST || resultCode != RESULT_OK || data == null || pictureListener == null) {
			return;
		}
		try {
			Bitmap bitmap;
			if (data.getData() != null) {
				byte[] bytes = Utils.readInputStream(getContentResolver().openInputStream(data.getData()));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
				// allocates no pixels.
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// A 3000 by 2000 picture tries 3000, then 1500, then 750, so it decodes at a
				// sample size of 4, about 750 by 500. If the size could not be read, both sides
				// are -1, the loop never runs and the second decode hands null to the listener.
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
					options.inSampleSize *= 2;
				}
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} else {
				// Without a content Uri, the bitmap in the camera's "data" extra is used; with no
				// extras at all, the NullPointerException lands in the catch and goes to
				// OnException.
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			pictureListener.onPictureIntentResult(bitmap);
		} catch (Exception e) {
			pictureListener.OnException(e);
		}
	}

	public boolean isWifiActive() {
		return Utils.network_Identification(this) == 2;
	}

	public boolean isNetworkActive() {
		return Utils.network_Identification(this) != 0;
	}

	/** 1 on a small screen (at most 480 pixels wide), 2 on a larger one. */
	public int getDisplayMetrics() {
		// A 480-pixel-wide screen gives 1 and a 720-pixel-wide one gives 2.
		return getResources().getDisplayMetrics().widthPixels <= 480 ? 1 : 2;
	}

	/** The phone's own number, null when unknown. */
	public String getTelNumber() {
		return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
	}

	public boolean isEmail(String email) {
		return Utils.validateEmail(email);
	}
}
