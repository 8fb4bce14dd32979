/*
 * Hosts the app's main screen in a FlipperLayout holding a side bar menu and one content view at a
 * time, starting with the headlines view. Every content view is built once in onCreate and reused.
 * Picking a menu entry calls that view's init (initData for settings), except for login and
 * register, and then passes it to mRoot.close. The activity listens for each view's open request
 * and, when mRoot's screen state is 0, refreshes the side bar's login state before opening it. The
 * back key opens the menu from state 0 and otherwise asks whether to quit the process.
 */
package com.sellelia.doitandroid.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.sellelia.bean.GlobalValues;
import com.sellelia.views.ChannelView;
import com.sellelia.views.CloudComputingView;
import com.sellelia.views.CommercialView;
import com.sellelia.views.CommunityView;
import com.sellelia.views.FavoritesView;
import com.sellelia.views.FlipperLayout;
import com.sellelia.views.HardwareView;
import com.sellelia.views.HeadlinesView;
import com.sellelia.views.LoginView;
import com.sellelia.views.RegisterView;
import com.sellelia.views.SettingView;
import com.sellelia.views.SideBarView;
import com.sellelia.views.SoftwareView;

public class MainActivity extends BaseActivity implements FlipperLayout.OnOpenListener {
	public static int offdown;
	/**
	 * Root view; its screen state, read with getScreenState, drives both the back key and open().
	 */
	private FlipperLayout mRoot = null;
	private SideBarView sideBarView = null;// 侧边栏显示视图

	private LoginView loginView = null;// 登陆界面
	private RegisterView registerView = null;// 注册界面

	private HeadlinesView headlinesView = null;
	private CloudComputingView cloubView = null;
	private HardwareView hardwareView = null;
	private SoftwareView softwareView = null;
	private CommercialView commercialView = null;
	private ChannelView channelView = null;
	private CommunityView communityView = null;
	private FavoritesView favoritesView = null;
	private SettingView settingView = null;

	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoot = new FlipperLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		mRoot.setLayoutParams(params);

		
		sideBarView = new SideBarView(this);// 侧边栏菜单
		loginView = new LoginView(this);// 登陆界面
		registerView = new RegisterView(this);
		headlinesView = new HeadlinesView(this);
		cloubView = new CloudComputingView(this);
		hardwareView = new HardwareView(this);
		softwareView = new SoftwareView(this);
		commercialView = new CommercialView(this);
		channelView = new ChannelView(this);
		communityView = new CommunityView(this);
		favoritesView = new FavoritesView(this);
		settingView = new SettingView(this);
	
		// Only the side bar and the headlines view are attached here; the other content views are
		// handed to mRoot.close when chosen from the menu.
		mRoot.addView(sideBarView, params);
		mRoot.addView(headlinesView, params);
		setContentView(mRoot);
		
		setListener();
		headlinesView.init();
	}
	

	private void setListener() {
		loginView.setOnOpenListener(this);
		registerView.setOnOpenListener(this);

		headlinesView.setOnOpenListener(this);
		cloubView.setOnOpenListener(this);
		hardwareView.setOnOpenListener(this);
		commercialView.setOnOpenListener(this);
		softwareView.setOnOpenListener(this);
		channelView.setOnOpenListener(this);
		communityView.setOnOpenListener(this);
		favoritesView.setOnOpenListener(this);
		settingView.setOnOpenListener(this);

		sideBarView.setOnChangeViewListener(new SideBarView.OnChangeViewListener() {
			@Override
			public void onChangeView(int id) {
				// Ids 0 to 10 each name one menu entry, and any other id does nothing. Case 2
				// passes headlinesView itself, while the others pass the result of getViews().
				switch (id) {
				case 0:
					mRoot.close(loginView.getViews());
					break;
				case 1:
					mRoot.close(registerView.getViews());
					break;
				case 2:
					headlinesView.init();
					mRoot.close(headlinesView);
					break;
				case 3:
					cloubView.init();
					mRoot.close(cloubView.getViews());
					break;
				case 4:
					hardwareView.init();
					mRoot.close(hardwareView.getViews());
					break;
				case 5:
					softwareView.init();
					mRoot.close(softwareView.getViews());
					break;

				case 6:
					commercialView.init();
					mRoot.close(commercialView.getViews());
					break;

				case 7:
					channelView.init();
					mRoot.close(channelView.getViews());
					break;
				case 8:
					communityView.init();
					mRoot.close(communityView.getViews());
					break;
				case 9:
					favoritesView.init();
					mRoot.close(favoritesView.getViews());
					break;

				case 10:
					settingView.initData();
					mRoot.close(settingView.getViews());
					break;
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// State 0 opens the menu instead of leaving; in any other state the back key shows the
			// quit dialog, and either way the key is consumed.
			if (mRoot.getScreenState() == 0) {
				mRoot.open();
			} else {
				dialog();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要退出吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						// Ends the whole process, not just this activity, so state held in
						// singletons such as GlobalValues does not outlive the quit.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void open() {
		// Acts only in state 0. The side bar shows a logged-in or logged-out state depending on
		// whether GlobalValues holds a non-empty user name.
		if (mRoot.getScreenState() == 0) {
			if (!TextUtils.isEmpty(GlobalValues.getInstance().username)) {
				sideBarView.alreadyLogin();
			} else {
				sideBarView.exitAccount();
			}
			mRoot.open();
		}
	}

}
