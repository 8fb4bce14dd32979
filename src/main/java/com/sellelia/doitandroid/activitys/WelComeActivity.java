/*
 * Shows a splash screen that first restores saved login state and settings into inherited fields
 * and the GlobalValues singleton. A worker thread then waits one second and opens the next screen.
 * On a first install it adds a home-screen shortcut if none exists. It compares the saved version
 * string with the current version code to choose between MainActivity and GuideActivity.
 */
package com.sellelia.doitandroid.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.sellelia.bean.AccessTokenKeeper;
import com.sellelia.bean.GlobalValues;
import com.sellelia.utils.Utils;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.util.Utility;

/**
 * 欢迎页
 */
public class WelComeActivity extends BaseActivity implements Runnable {

	private LinearLayout mainLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page_layout);

		mainLayout = (LinearLayout) findViewById(R.id.main_Layout);
		// run() reads isFirstInstall, which is set at the end of initNativeData, so the thread
		// starts after it.
		initNativeData();
		new Thread(this).start();
	}

	/**
	 * 获取保存在本地的数据
	 */
	private void initNativeData() {
		accessToken = AccessTokenKeeper.readAccessToken(this);
		// Sina counts as bound only when the saved session is valid and a "token" value is also
		// stored.
		if (accessToken.isSessionValid() && !TextUtils.isEmpty(Utils.readStringData(this, "token"))) {
			GlobalValues.getInstance().isBindSina = true;
			sinaUID = Utils.readStringData(this, "sinauid");
			Weibo.isWifi = Utility.isWifi(this);
			try {
				// Loads and initializes the WeiboAPI class before the StatusesAPI is built; a
				// missing class is only logged.
				Class.forName("com.weibo.sdk.android.api.WeiboAPI");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			api = new StatusesAPI(accessToken);
		}else {
			GlobalValues.getInstance().isBindSina = false;
		}
		String QQAccessToken = Utils.readStringData(this, "QQTOKEN");
		if (!TextUtils.isEmpty(QQAccessToken)) {
			// Fills the inherited oAuthV2 from the saved Tencent token string.
			OAuthV2Client.parseAccessTokenAndOpenId(QQAccessToken, oAuthV2);
			GlobalValues.getInstance().isBindQQ = true;
		}else{
			GlobalValues.getInstance().isBindQQ = false;
		}
		GlobalValues.getInstance().isShowImage = Utils.readBooleanData(this,
				"ISSHOWIMAGE");
		GlobalValues.getInstance().username = Utils.readStringData(this,"LOGINUSERNAME");
		GlobalValues.getInstance().headerimg = Utils.readStringData(this,"IMAGEURL");
		GlobalValues.getInstance().isFirstInstall = Utils.readBooleanDataDefaultTrue(this,"isfirstinstall");
	
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
			if(GlobalValues.getInstance().isFirstInstall){
				if(!Utils.hasShortcut(this)){
					Utils.addShortcut(this);
				}
				// Cleared whether or not a shortcut was added, so the check runs only on the first
				// launch.
				Utils.writeBooleanData(this, "isfirstinstall", false);
			}
			
			int currentVersion = Utils.getlocalVerCode(this);
			String preVersion = Utils.readStringData(this, "current_app_plate");
			// E.g. a stored "3" and a current code of 4 compare "3" with "4", so the guide shows
			// and "4" is saved; the next launch goes to MainActivity.
			if (preVersion.equals(currentVersion + "")) {// 版本号一样
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, GuideActivity.class);
				startActivity(intent);
				// 版本号不一样，重新写入保存
				Utils.writeStringData(this, "current_app_plate",
						currentVersion + "");
			}
			// The splash closes after either start, so Back does not return to it.
			finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
