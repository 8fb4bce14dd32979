/*
 * Compares the server's latest version number with the installed version code on a new thread and
 * shows the result on the UI thread, offering the download button when the server's number is
 * higher. The download button opens the address in a viewer and closes this screen; the back
 * button only closes it.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelia.doitandroid.utils.WelUrlManager;

/**
 * Check for update: the server's latest version against this app's version code; a newer one
 * offers the download address.
 */
public class UpdateActivity extends Activity {
	private TextView message;
	private Button download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_activity);
		message = (TextView) findViewById(R.id.update_message);
		download = (Button) findViewById(R.id.update_download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WelUrlManager.DOWNLOAD_URL)));
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new Thread() {
			public void run() {
				// -1 remains when either lookup throws, and the UI step reads that as a failed
				// check. For example, current 10 and latest 12 shows the download offer, while
				// latest 10 reports up to date.
				int latest = -1;
				int current = 0;
				try {
					current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					latest = WelUrlManager.getLatestVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int latestVersion = latest, currentVersion = current;
				runOnUiThread(new Runnable() {
					public void run() {
						if (latestVersion < 0) {
							message.setText("检查更新失败，请稍后再试");
						} else if (latestVersion > currentVersion) {
							message.setText("发现新版本，是否下载？");
							download.setVisibility(View.VISIBLE);
						} else {
							message.setText("当前已是最新版本");
						}
					}
				});
			}
		}.start();
	}
}
