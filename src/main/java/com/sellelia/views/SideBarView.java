/*
 * Builds the side menu: a list of section titles from a string array, framed by a header with
 * login and register buttons and a footer with settings and offline-download buttons. Taps on list
 * rows and buttons become view ids passed to the one OnChangeViewListener the host sets. The
 * offline button checks the network before starting the download service. alreadyLogin and
 * exitAccount move a user-info view into and out of the header's top layout, and the static
 * mChooesId keeps the last tapped row.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.adapter.OffDownLoadService;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.ViewUtilBean;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * SideBarView
 * </p>
 * 侧边栏列表项().<br>
 */
public class SideBarView extends LinearLayout implements View.OnClickListener {

	private View mViews = null; // 列表Views.

	private View headViews = null; // 列表头部Views.

	private View footViews = null; // 列表底部Views

	private Button loginButton = null; // 登陆Button

	private Button registerButton = null; // 注册Button

	private Button settingButton = null; // 设置Button

	private Button offlineButton = null; // 离线Button

	private TextView userNameTextView;

	private OnChangeViewListener mOnChangeViewListener = null; // 视图切换的监听获取.

	public interface OnChangeViewListener {

		/**
		 * 视图切换
		 * 
		 * @param id
		 *            view的唯一标示.
		 */
		public void onChangeView(int id);
	}

	private ListView listView = null;

	private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

	/**
	 * Shared by all instances; holds the list position last tapped, or -1 after a button tap when
	 * a listener is set.
	 */
	public static int mChooesId = -1;

	private Context context = null;

	private RelativeLayout topMainLayout = null;

	/**
	 * Inflated once in the constructor and reused, so login changes only move this view into or
	 * out of topMainLayout.
	 */
	private View loginTopView;

	private WebImageView webImageView = null;

	public SideBarView(Context context) {
		super(context);
		this.context = context;
		// Inflating with a null parent drops the root layout params from the XML; the params given
		// to addView below supply them instead.
		mViews = LayoutInflater.from(context).inflate(R.layout.activity_main,
				null);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mViews, llp);

		headViews = LayoutInflater.from(context).inflate(
				R.layout.passport_layout, null);

		loginTopView = LayoutInflater.from(context).inflate(
				R.layout.user_info_layout, null);
		footViews = LayoutInflater.from(context).inflate(R.layout.foot_layout,
				null);

		// Order matters: initArray fills arrayList before init hands it to the adapter, and
		// findViewById must come before init and setListener because both use listView and the
		// buttons it looks up.
		initArray();
		findViewById();
		init();
		setListener();
	}

	/**
	 * 登陆时修改登陆上方显示位置和用户名
	 */
	public void alreadyLogin() {

		// Removing first stops a second alreadyLogin call from adding a view that already has a
		// parent, which ViewGroup.addView rejects with an exception; removing a view that is not a
		// child does nothing.
		if (null != loginTopView) {
			topMainLayout.removeView(loginTopView);
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		topMainLayout.addView(loginTopView, rlp);
		if (null != webImageView) {
			// headerimg and username come from the GlobalValues singleton, so they must be set
			// before this call; the user default icon is passed along with the image URL.
			webImageView.setImageWithURL(context,
					GlobalValues.getInstance().headerimg,
					R.drawable.user_default_icon);
		}

		if (null != userNameTextView) {
			userNameTextView.setText(GlobalValues.getInstance().username
					+ " 欢迎您");
		}
	}

	/**
	 * 用户退出账号时设置内容
	 */
	public void exitAccount() {
		// Only detaches the user-info view; the name and image already set on it stay until the
		// next alreadyLogin overwrites them.
		if (null != loginTopView) {
			topMainLayout.removeView(loginTopView);
		}
	}

	private void init() {
		// Each row shows the "titleText" value of one map from arrayList in title_TextView.
		SimpleAdapter adapter = new SimpleAdapter(context, arrayList,
				R.layout.sidebar_listview_item, new String[] { "titleText" },
				new int[] { R.id.title_TextView });
		listView.setAdapter(adapter);
	}

	/**
	 * 同一listview的事件监听.
	 */
	private void setListener() {
		if (null != loginButton && null != registerButton) {
			loginButton.setOnClickListener(this);
			registerButton.setOnClickListener(this);
		}

		settingButton.setOnClickListener(this);
		offlineButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header as 0, so position 1 is the first string of
				// sidebar_arr; positions with no case below, including the header, change no view.
				mChooesId = position;
				switch (position) {

				case 1:
					mOnChangeViewListener.onChangeView(ViewUtilBean.HEADLINES);
					break;
				case 2:
					mOnChangeViewListener.onChangeView(ViewUtilBean.CLOUDCOMPUTING);
					break;

				case 3:
					mOnChangeViewListener.onChangeView(ViewUtilBean.HARDWARE);
					break;
				case 4:
					mOnChangeViewListener.onChangeView(ViewUtilBean.SOFTWARE);
					break;
				case 5:
					mOnChangeViewListener.onChangeView(ViewUtilBean.COMMERCIAL);
					break;
				case 6:
					mOnChangeViewListener.onChangeView(ViewUtilBean.CHANNEL);
					break;
				case 7:
					mOnChangeViewListener.onChangeView(ViewUtilBean.COMMUNITY);
					break;
				case 8:
					mOnChangeViewListener.onChangeView(ViewUtilBean.FAVORITES);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * FindViewById.
	 */
	private void findViewById() {
		listView = (ListView) mViews.findViewById(R.id.sidebar_ListView);

		loginButton = (Button) headViews.findViewById(R.id.login_Button);

		registerButton = (Button) headViews.findViewById(R.id.register_Button);

		settingButton = (Button) footViews.findViewById(R.id.setting_Button);

		offlineButton = (Button) footViews.findViewById(R.id.offline_Button);

		// On older Android versions headers and footers had to be added before setAdapter, which
		// init calls later.
		listView.addHeaderView(headViews);
		listView.addFooterView(footViews);
		// topMainLayout sits inside the header, so the user-info view put into it by alreadyLogin
		// appears above the list rows.
		topMainLayout = (RelativeLayout) headViews
				.findViewById(R.id.listView_topLayout);

		webImageView = (WebImageView) loginTopView
				.findViewById(R.id.user_icon_ImageView);

		userNameTextView = (TextView) loginTopView
				.findViewById(R.id.userName_TextView);
	}

	/**
	 * 获取View
	 * 
	 * @return
	 */
	public View getViews() {
		return mViews;
	}

	/**
	 * 设置监听.
	 * 
	 * @param onChangeViewListener
	 */
	public void setOnChangeViewListener(
			OnChangeViewListener onChangeViewListener) {
		this.mOnChangeViewListener = onChangeViewListener;
	}

	@Override
	public void onClick(View v) {
		if (mOnChangeViewListener != null) {

			// A button tap selects no list row, so the stored row is cleared; with no listener
			// set, taps do nothing at all.
			mChooesId = -1;

			switch (v.getId()) {
			case R.id.setting_Button:
				mOnChangeViewListener.onChangeView(ViewUtilBean.SETTING);
				break;
			case R.id.offline_Button:
				offlineDown();
				break;
			case R.id.register_Button:
				mOnChangeViewListener.onChangeView(ViewUtilBean.REGISTER);
				break;
			case R.id.login_Button:
				mOnChangeViewListener.onChangeView(ViewUtilBean.LOGIN);
				break;

			default:
				break;
			}

		}
	}

	private synchronized void offlineDown() {
		// The flag is set before the network check, so it is true even when no download starts
		// here.
		OffDownLoadService.isDownLoad = true;
		// Any type other than 0 or 1 starts the download with no prompt.
		int netType = Utils.network_Identification(context);
		switch (netType) {
		case 0: // 没有网络.
			Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
			break;
		case 1: // 手机网络.
			// On a mobile connection the user must confirm first; the confirm button starts the
			// service and cancel does nothing.
			CustomAlert.showAlert(context, "当前连接为手机网络,确定要下载吗？", "离线下载", "确定", "取消",
					true, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startOffLineDownService();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;
		default:
			startOffLineDownService();
			break;
		}
	}

	private void startOffLineDownService() {
		Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, OffDownLoadService.class);
		// Starting a service that is already running creates no second instance; the intent is
		// delivered to the running one.
		context.startService(intent);
	}

	/**
	 * 初始化列表内容.
	 */
	private void initArray() {
		String[] strArray = context.getResources().getStringArray(
				R.array.sidebar_arr);
		// One single-key map per string, in array order, which ties list positions 1 onward to the
		// cases in setListener.
		for (int i = 0; i < strArray.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("titleText", strArray[i]);
			arrayList.add(map);
		}
	}
}
