/*
 * Shows one forum board: a header with the board's name, counts, description and moderators, and
 * below it a paged list of its topics. Tapping a topic opens its detail screen, and the right
 * button opens the posting screen when a user name is set. Loading is chained: onRefresh runs
 * PlateInfoTask, and only a successful detail result lets it start PlateListTask, so a failed
 * header request also skips the topic list. Both tasks send GET requests through HttpManager with
 * handler objects that parse the JSON. The list handler writes into mainList and pageIndex, which
 * the activity, onMore and the tasks all share, and PlateListTask then passes mainList to the
 * adapter.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.adapter.ListItemAdapter;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.Invitation;
import com.sellelia.bean.PlateInfo;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.HttpManager;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.views.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationListActivity extends Activity implements
		View.OnClickListener,ScrollOverListView.OnPullDownListener {

	private Button back_Button;// 返回按钮
	private TextView pub_topbar_title;// 头部标题

	private ScrollOverListView listView;
	private Button sendTipButton;// 发送帖子

	/**
	 * Read from the "bkid" extra in onCreate and sent as "fid" in both requests and in the extras
	 * of both screens this activity opens; nothing checks for a missing extra.
	 */
	private String bkid;// 板块ID
	private String title;// 板块名称

	/**
	 * A 1-based page number sent as "page". onRefresh sets it to 1, onMore raises it, and
	 * ReqPlateListHandler.onError lowers it after a failed request but never below 1. A value of 1
	 * also tells the list handler to clear mainList before adding results.
	 */
	private int pageIndex = 1;// 当前页
	private int pageSize = 20;

	private ListItemAdapter adapter;// 数据适配器

	/**
	 * Filled only by ReqPlateListHandler and passed whole to the adapter after each list request;
	 * item clicks index into it, so its order must match the rows shown.
	 */
	private List<Invitation> mainList = new ArrayList<Invitation>();// 数据集合

	private View headView;// 列表头部

	private TextView plateName;// 版块名称
	private TextView plateThime;// 主题数量
	private TextView plateReplay;// 回复数量
	private TextView discrition;// 版块介绍
	private TextView moderator;// 版主

	/**
	 * At most one task of each kind is kept; starting a new one first cancels the previous one
	 * with cancel(true).
	 */
	private PlateInfoTask plateInfoTask = null;
	private PlateListTask plateListTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_list);

		Intent intent = getIntent();
		bkid = intent.getStringExtra("bkid");
		title = intent.getStringExtra("title");

		initViews();
		setOnListener();
		// Starts the first load the same way a pull-down does.
		onRefresh();
	}

	public void initViews() {
		back_Button = (Button) findViewById(R.id.back_Button);
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);

		pub_topbar_title.setText(title);

		listView = (ScrollOverListView) findViewById(R.id.listView);
		sendTipButton = (Button) findViewById(R.id.right_button);

		headView = LayoutInflater.from(this).inflate(R.layout.plateinfo_item,
				null);
		// Added as a non-selectable header, so it takes list position 0 and shifts every topic row
		// down.
		listView.addHeaderView(headView, null, false);

		plateName = (TextView) headView.findViewById(R.id.plate_Name);
		plateThime = (TextView) headView.findViewById(R.id.plate_thime_count);
		plateReplay = (TextView) headView.findViewById(R.id.plate_replay_count);
		discrition = (TextView) headView.findViewById(R.id.plate_introduce);
		moderator = (TextView) headView.findViewById(R.id.plate_moderator);
	}

	public void setOnListener() {
		back_Button.setOnClickListener(this);
		sendTipButton.setOnClickListener(this);
		listView.setOnPullDownListener(this);
		
		adapter = new ListItemAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 将所选帖子的数据传递至下一个界面
				Invitation invitation = mainList.get(position - 2);
				Intent intent = new Intent();
				intent.setClass(InvitationListActivity.this,
						InvitationDetailActivity.class);
				intent.putExtra("fid", bkid);

				Bundle bundle = new Bundle();
				bundle.putParcelable("invitationItemBean", invitation);
				intent.putExtras(bundle);
				InvitationListActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Fills the header from the board detail; a null info shows a format-error toast and leaves
	 * the header as it was, and an empty description or moderator list hides that row instead of
	 * showing blank text.
	 */
	private void showPlateInfo(PlateInfo info) {
		if (info == null) {
			Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(info.getName())) {
				plateName.setText("");

			} else {
				plateName.setText(info.getName());

			}
			if (TextUtils.isEmpty(info.getDescription())) {
				discrition.setVisibility(View.GONE);
			} else {
				discrition.setText(info.getDescription());

			}

			if (TextUtils.isEmpty(info.getModerators())) {
				moderator.setVisibility(View.GONE);
			} else {
				moderator.setText("版主: " + info.getModerators());

			}

			plateThime.setText(info.getThreads());
			plateReplay.setText(info.getPosts());

		}
	}

	/**
	 * Replaces any running list request so only the newest page request is in flight; pageIndex is
	 * read when the task's doInBackground runs, not when the task is created.
	 */
	private void reqPlateList() {
		if (plateListTask != null) {
			plateListTask.cancel(true);
			plateListTask = null;
		}
		plateListTask = new PlateListTask();
		plateListTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_Button:
			finish();
			break;
		case R.id.right_button:
			// 调用发帖界面,登陆之后才可以进入
			if(TextUtils.isEmpty(GlobalValues.getInstance().username)){
				Toast.makeText(this, "当前暂未登录,请登录后进行操作", Toast.LENGTH_SHORT).show();
			}else{
				// The board id and title travel to SendTipActivity as "fid" and "bkName".
				Intent intent = new Intent();
				intent.putExtra("fid", bkid);
				intent.putExtra("bkName", title);
				intent.setClass(this, SendTipActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resets to the first page before refetching the board detail; because the list request is
		// only issued from PlateInfoTask.onPostExecute, a refresh reloads both the header and page
		// 1.
		pageIndex = 1;
		if (plateInfoTask != null) {
			plateInfoTask.cancel(true);
			plateInfoTask = null;
		}
		plateInfoTask = new PlateInfoTask();
		plateInfoTask.execute();
	}

	/**
	 * The page number goes up before the request is sent; ReqPlateListHandler lowers it again if
	 * that request fails.
	 */
	@Override
	public void onMore() {
		pageIndex++;
		reqPlateList();
	}
	
	private class PlateInfoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Starts as an empty PlateInfo that the handler fills in place; after the request the
		 * field is replaced by handler.plateInfo, which is null when the request failed or the
		 * JSON lacked a required key.
		 */
		private PlateInfo plateInfo = new PlateInfo();

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = "http://mapi.newsportal.example/api/bbs.forum.detail.do";

			ReqParameters parameters = new ReqParameters();
			parameters.add("fid", bkid);
			parameters.add("digest", "");
			ReqPlateInfoHandler handler = new ReqPlateInfoHandler(plateInfo);
			HttpManager.openUrl(baseURL, "GET", parameters, handler);
			plateInfo = handler.plateInfo;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The pull state is reset whether or not the detail request worked.
			listView.resetListView();

			if (null != plateInfo) {
				showPlateInfo(plateInfo);
				// Only a successful detail load leads to the topic list request.
				reqPlateList();
			} else {
				Toast.makeText(InvitationListActivity.this, "网络正忙,请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class PlateListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = "http://mapi.newsportal.example/api/bbs.topic.list.do";

			ReqParameters parameters = new ReqParameters();
			parameters.add("fid", bkid);
			parameters.add("page", pageIndex);
			parameters.add("requestNum", pageSize);
			parameters.add("digest", "");
			HttpManager.openUrl(baseURL, "GET", parameters,
					new ReqPlateListHandler());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hands over the whole mainList, not just the new page, each time a list request
			// finishes, including after a failed one.
			listView.resetListView();
			adapter.addInvitationList(mainList);
		}
	}

	private class ReqPlateInfoHandler implements AsyncHttpHandler {
		private PlateInfo plateInfo = null;

		public ReqPlateInfoHandler(PlateInfo plateInfo) {
			this.plateInfo = plateInfo;
		}

		@Override
		public void onComplete(String resp) {

			try {
				JSONObject jsonObject = new JSONObject(resp);
				// Each getString throws JSONException for a missing key, and the outer catch then
				// turns the whole result to null.
				plateInfo.setThreads(jsonObject.getString("threads"));
				plateInfo.setRowCount(jsonObject.getString("rowCount"));
				plateInfo.setDescription(jsonObject.getString("description"));

				try {
					// pageSize and pageNum fall back to -1 when missing or not integers, so those
					// two keys alone never make the result null.
					plateInfo.setPageSize(Integer.parseInt(jsonObject
							.getString("pageSize")));
				} catch (Exception e) {
					plateInfo.setPageSize(-1);
				}
				plateInfo.setPosts(jsonObject.getString("posts"));
				plateInfo.setModerators(jsonObject.getString("moderators"));
				plateInfo.setName(jsonObject.getString("name"));

				try {
					plateInfo.setPageNum(Integer.parseInt(jsonObject
							.getString("pageNum")));
				} catch (Exception e) {
					plateInfo.setPageNum(-1);
				}

			} catch (JSONException e) {
				plateInfo = null;
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String resp) {
			// A failure or error also makes the result null, which onPostExecute reports with a
			// busy-network toast.
			plateInfo = null;
		}

		@Override
		public void onError() {
			plateInfo = null;

		}
	}

	private class ReqPlateListHandler implements AsyncHttpHandler {
		/**
		 * Stays null when the array is empty or cannot be parsed, so nothing is appended; a new
		 * handler is built per request, so no page carries over into the next.
		 */
		private List<Invitation> tempList = null;

		public ReqPlateListHandler() {

		}

		@Override
		public void onComplete(String resp) {
			// Page 1 clears the list before parsing, so a refresh whose response cannot be parsed
			// leaves the list empty rather than stale.
			if (1 == pageIndex) {
				mainList.clear();
			}

			try {
				JSONArray jsonArray = new JSONArray(resp);
				if (jsonArray.length() > 0) {
					tempList = new ArrayList<Invitation>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						Invitation model = new Invitation();
						model.setTid(jsonObject.getString("tid"));
						model.setReplies(jsonObject.getString("replies"));
						try {
							model.setAttachment(Integer.parseInt(jsonObject
									.getString("attachment")));
						} catch (Exception e) {
							model.setAttachment(-1);
						}
						model.setDateline(jsonObject.getString("dateline"));
						model.setViews(jsonObject.getString("views"));
						model.setSubejct(jsonObject.getString("subejct"));

						try {
							model.setDigest(Integer.parseInt(jsonObject
									.getString("digest")));
						} catch (Exception e) {
							model.setDigest(-1);
						}
						model.setAuthor(jsonObject.getString("author"));

						tempList.add(model);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSONException partway through the array still leaves the topics parsed before it
			// in tempList, and they are appended: if the third of five objects lacks "tid", the
			// first two are added.
			if (tempList != null && tempList.size() > 0) {
				mainList.addAll(tempList);
			}
		}

		/**
		 * Failures leave mainList unchanged and step a page past the first back, so the next
		 * "more" asks for it again.
		 */
		@Override
		public void onFail(String resp) {
			onError();
		}

		@Override
		public void onError() {
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

}
