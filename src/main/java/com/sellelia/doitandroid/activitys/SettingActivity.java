/*
 * Settings screen with two on/off toggles stored in default shared preferences under allow_push
 * and allow_download_pic, plus back and check-update buttons. Each toggle's state is loaded in
 * onCreate and shown as a yes or no background. On click, the toggle is flipped, redrawn and
 * committed at once. MyApplication reads the same two keys when it starts.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class SettingActivity extends Activity {

	private ImageButton back, yesno, pushyesno;
	private View check_update;
	private SharedPreferences prefs;
	/**
	 * One editor is kept for the activity's lifetime and reused by both toggle listeners.
	 */
	private SharedPreferences.Editor editor;
	private boolean allow_download_pic = false;
	private boolean allow_push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		back = (ImageButton) findViewById(R.id.back);
		yesno = (ImageButton) findViewById(R.id.set_yes_no);
		pushyesno = (ImageButton) findViewById(R.id.push_yes_no);
		check_update = findViewById(R.id.check_update);

		// Both keys default to false when absent, so a fresh install shows both toggles off.
		allow_download_pic = prefs.getBoolean("allow_download_pic", false);
		allow_push = prefs.getBoolean("allow_push", false);
		if (allow_download_pic) {
			allow_download_pic = true;
			yesno.setBackgroundResource(R.drawable.yes_bg);
		} else {
			allow_download_pic = false;
			yesno.setBackgroundResource(R.drawable.no_bg);
		}
		if (allow_push) {
			allow_push = true;
			pushyesno.setBackgroundResource(R.drawable.yes_bg);
		} else {
			allow_push = false;
			pushyesno.setBackgroundResource(R.drawable.no_bg);
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		check_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SettingActivity.this,
						UpdateActivity.class);
				startActivity(it);
			}
		});

		pushyesno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field, the drawable and the stored value are changed together so they stay
				// in step, and commit writes synchronously before the click returns.
				if (allow_push) {
					allow_push = false;
					pushyesno.setBackgroundResource(R.drawable.no_bg);
					editor.putBoolean("allow_push", allow_push);
					editor.commit();
				} else {
					allow_push = true;
					pushyesno.setBackgroundResource(R.drawable.yes_bg);
					editor.putBoolean("allow_push", allow_push);
					editor.commit();
				}
			}
		});

		yesno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the push toggle, applied to the picture-download key.
				if (allow_download_pic) {
					allow_download_pic = false;
					yesno.setBackgroundResource(R.drawable.no_bg);
					editor.putBoolean("allow_download_pic",
							allow_download_pic);
					editor.commit();
				} else {
					allow_download_pic = true;
					yesno.setBackgroundResource(R.drawable.yes_bg);
					editor.putBoolean("allow_download_pic",
							allow_download_pic);
					editor.commit();
				}
			}
		});
	}
}
