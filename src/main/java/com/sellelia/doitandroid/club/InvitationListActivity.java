/*
 * Shows one forum board's topics, one page at a time, with a header that holds the board's
 * details; the board id and title come from the launching intent. Loading is a two-step chain run
 * through the TaskManager opm. GetPlateInfo fetches the board details, and its onFinally always
 * queues GetList in the same mode, which fetches a page of topics and renders it through
 * setLoadView. The page buttons, the menu reload and the all/digest toggles share pageIndex,
 * isAllBTN, plateInfo and isLoading. Tasks are registered by name, and paging and posting only act
 * when no "getInvitationListInfo" task is pending.
 */
package com.sellelia.doitandroid.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Invitation;
import com.sellelia.doitandroid.pojo.PlateInfo;
import com.priromex.common.HostoryConfigData;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;
import com.priromex.common.widget.ListItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationListActivity extends BaseActivity {

	/**
	 * Board id from the "bkid" extra; it is sent as fid in every request and passed on to the
	 * detail and posting screens.
	 */
	private String bkid;

	private TextView titleTextView;

	private Button left_Button;

	private TextView plateName;

	private TextView plateThime;

	private TextView plateReplay;

	private TextView discrition;

	private TextView moderator;

	private TextView page;

	private ImageView allbtn;

	private ImageView invitationimg;

	private ListView listView;

	private LinearLayout headView;

	private LinearLayout progress;

	private TaskManager opm = new TaskManager();

	private ListItemAdapter adapter;

	/**
	 * Title from the intent extra; shown in the title bar and forwarded to the detail screen as
	 * "toptitle".
	 */
	private String title;

	/**
	 * Set true once a page has been rendered or a mode switch has started; onResume skips its
	 * reload while true, so returning from another screen keeps the current page.
	 */
	private boolean isLoading = false;

	/**
	 * Written by GetPlateInfo off the UI thread and null until one detail response parses. Its
	 * pageSize is treated as the page count: it is the upper bound in nextEvent and the right side
	 * of the "n/m" label.
	 */
	private PlateInfo plateInfo = null;

	/**
	 * One-based page number sent as the page parameter; read when a GetList task builds its URL.
	 */
	private int pageIndex = 1;

	/**
	 * Number of topics requested per page, sent as requestNum.
	 */
	private int pageSize = 20;

	/**
	 * True lists all topics (GetList type 1, empty digest); false lists only digest=1 topics (type
	 * 2).
	 */
	private boolean isAllBTN = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.invitation_list);
		this.findViewById(R.id.club_bar).setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		this.bkid = intent.getStringExtra("bkid");
		this.title = intent.getStringExtra("title");

		this.titleTextView = (TextView) this.findViewById(R.id.top_title_tx);
		this.titleTextView.setText(title);

		this.left_Button = (Button) this.findViewById(R.id.left_Button);
		this.left_Button.setText("发 帖");

		// The left and right bar buttons share one handler that opens the posting screen.
		this.left_Button.setOnClickListener(new SendClick());
		this.findViewById(R.id.right_button).setOnClickListener(new SendClick());

		this.progress = (LinearLayout) this.findViewById(R.id.progress04);

		this.page = (TextView) this.findViewById(R.id.show_page_TextView);
		this.listView = (ListView) this.findViewById(R.id.listView);
		// Inflated without a parent and added as a list header before setAdapter, the order older
		// ListView versions require for header views.
		this.headView = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.plateinfo_item, null);
		this.plateName = (TextView) this.headView
				.findViewById(R.id.plate_Name);
		this.plateThime = (TextView) this.headView
				.findViewById(R.id.plate_thime_count);
		this.plateReplay = (TextView) this.headView
				.findViewById(R.id.plate_replay_count);
		this.discrition = (TextView) this.headView
				.findViewById(R.id.plate_introduce);
		this.moderator = (TextView) this.headView
				.findViewById(R.id.plate_moderator);

		this.listView.addHeaderView(headView);

		this.adapter = new ListItemAdapter(this);
		this.listView.setAdapter(this.adapter);

		this.allbtn = (ImageView) this.findViewById(R.id.allbtn);
		this.allbtn.setOnClickListener(new AllbtnClick());

		this.invitationimg = (ImageView) this.findViewById(R.id.invitationbtn);
		this.invitationimg.setOnClickListener(new InvitationClick());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Menu item 2 reloads the current page in the current mode; pageIndex is not reset.
		case 2:
			this.progress.setVisibility(View.VISIBLE);
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
			if (this.isAllBTN) {
				ManagedTask task = new ManagedTask(InvitationListActivity.this,
						opm);
				GetList getList = new GetList(1);
				task.setTaskListener(getList);
				opm.addOperationTask("getInvitationListInfo", task);
			} else {
				ManagedTask task = new ManagedTask(InvitationListActivity.this,
						opm);
				GetList getList = new GetList(2);
				task.setTaskListener(getList);
				opm.addOperationTask("getInvitationListInfo", task);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first start and on every return, but only loads while isLoading is false.
		if (super.isNetworkActive()) {
			if (!this.isLoading) {
				ManagedTask task = new ManagedTask(
						InvitationListActivity.this, opm);
				GetPlateInfo getPlateInfo = new GetPlateInfo(1);
				task.setTaskListener(getPlateInfo);
				opm.addOperationTask("getPlateInfo", task);
			}
		} else {
			Toast
					.makeText(InvitationListActivity.this,
							"当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Inflates one row per topic and appends it to the adapter; the caller must call
	 * notifyDataSetChanged afterwards. A digest above 0 adds the marker icon, while the parse
	 * fallback of -1 leaves it off. Each row's click handler captures that topic's tid and
	 * subject.
	 */
	private void setLoadView(List<Invitation> list) {
		Iterator<Invitation> it = list.iterator();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		while (it.hasNext()) {
			Invitation invitation = it.next();
			View view = inflater.inflate(R.layout.plate_list_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.tip_type);
			if (invitation.getDigest() > 0) {
				imageView.setImageResource(R.drawable.club_jing);
			}
			TextView textView = (TextView) view
					.findViewById(R.id.send_tip_name);
			textView.setText(invitation.getAuthor());

			textView = (TextView) view.findViewById(R.id.tip_title);
			textView.setText(invitation.getSubejct());

			textView = (TextView) view.findViewById(R.id.tip_time);
			textView.setText(invitation.getDateline());

			textView = (TextView) view.findViewById(R.id.tip_replay_count);
			textView.setText(invitation.getReplies());

			textView = (TextView) view.findViewById(R.id.tip_views_count);
			textView.setText(invitation.getViews());

			this.adapter.addView(view);
			view.setOnClickListener(new ListItemOnclick(invitation.getTid(),
					invitation.getSubejct()));
		}
		this.isLoading = true;
	}

	/**
	 * Only acts when no list task is pending and the page is above 1. The adapter is cleared
	 * first, then the page is decremented and reloaded in the current mode.
	 */
	public void previousEvent(View view) {

		ManagedTask task = opm.getTask("getInvitationListInfo");

		if (task == null || task.isCancelled() || task.isFinished()) {
			if (this.pageIndex > 1) {
				this.progress.setVisibility(View.VISIBLE);
				this.adapter.clear();
				this.adapter.notifyDataSetChanged();
				this.pageIndex--;

				ManagedTask mtask = new ManagedTask(InvitationListActivity.this,
						opm);
				GetList getList;
				if (this.isAllBTN) {
					getList = new GetList(1);
				} else {
					getList = new GetList(2);
				}
				mtask.setTaskListener(getList);
				opm.addOperationTask("getInvitationListInfo", mtask);
			}
		}
	}

	/**
	 * Needs plateInfo for the page count. For example, with pageSize 5, page 4 moves to 5 and page
	 * 5 does nothing. A pageSize parse fallback of -1 never allows a next page.
	 */
	public void nextEvent(View view) {
		if (this.plateInfo != null) {
			ManagedTask task = opm.getTask("getInvitationListInfo");

			if (task == null || task.isCancelled() || task.isFinished()) {
				if (this.plateInfo.getPageSize() > this.pageIndex) {
					this.progress.setVisibility(View.VISIBLE);
					this.adapter.clear();
					this.adapter.notifyDataSetChanged();
					this.pageIndex++;
					ManagedTask mtask = new ManagedTask(InvitationListActivity.this,
							opm);
					GetList getList;
					if (this.isAllBTN) {
						getList = new GetList(1);
					} else {
						getList = new GetList(2);
					}
					mtask.setTaskListener(getList);
					opm.addOperationTask("getInvitationListInfo", mtask);

				}
			}
		}
	}

	public void backEvent(View view) {
		this.finish();
	}

	/*
	 * type = 1 表示全部 type = 2 表示精华
	 */
	private class GetList implements TaskListener {

		/**
		 * Stays null when the response is an empty array or cannot be parsed as a JSON array;
		 * onPostExecute relies on that to show the busy message.
		 */
		private List<Invitation> list = null;

		private String url = null;

		/**
		 * 1 requests all topics and any other value requests digest topics, matching the isAllBTN
		 * modes.
		 */
		private int type = 1;

		public GetList(int type) {
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			// The URL is built when the task starts, so it reads pageIndex after the caller has
			// changed it. For example, bkid "12", page 2, size 20 and type 2 give
			// "bbs.topic.list.do?fid=12&page=2&requestNum=20&digest=1".
			if (this.type == 1) {
				this.url = "bbs.topic.list.do?fid="
						+ InvitationListActivity.this.bkid
						+ "&page="
						+ InvitationListActivity.this.pageIndex
						+ "&requestNum="
						+ InvitationListActivity.this.pageSize + "&digest=";
			} else {
				this.url = "bbs.topic.list.do?fid="
						+ InvitationListActivity.this.bkid
						+ "&page="
						+ InvitationListActivity.this.pageIndex
						+ "&requestNum="
						+ InvitationListActivity.this.pageSize + "&digest=1";
			}
		}

		@Override
		public void doInBackground() {
			// Each object is read with getString, so a missing key throws JSONException and stops
			// the loop. Topics parsed before that stay in list and are still shown.
			String jsonData = GetServiceClubJsonData.getJsonData(url);

			try {
				JSONArray array = new JSONArray(jsonData);
				if (array.length() > 0) {
					this.list = new ArrayList<Invitation>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Invitation invitation = new Invitation();
						invitation.setTid(obj.getString("tid"));
						invitation.setReplies(obj.getString("replies"));
						// A non-numeric attachment or digest value is stored as -1 instead of
						// aborting the item.
						try {
							invitation.setAttachment(Integer.parseInt(obj
									.getString("attachment")));
						} catch (Exception e) {
							invitation.setAttachment(-1);
						}
						invitation.setDateline(obj.getString("dateline"));
						invitation.setViews(obj.getString("views"));
						invitation.setSubejct(obj.getString("subejct"));
						try {
							invitation.setDigest(Integer.parseInt(obj
									.getString("digest")));
						} catch (Exception e) {
							invitation.setDigest(-1);
						}
						invitation.setAuthor(obj.getString("author"));

						this.list.add(invitation);
					}
				} else {
					// doInBackground does not run on the UI thread, so the toast is posted there.
					// list stays null, so onPostExecute also shows its busy message.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InvitationListActivity.this, "没有数据...",
									1000).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute() {
			// Renders only a non-empty result; failures fall through to the busy message, but the
			// page label is still refreshed.
			if (this.list != null && this.list.size() > 0) {
				setLoadView(this.list);
			} else {
				Toast.makeText(InvitationListActivity.this, "网络正忙,请稍候再试...",
						1000).show();
			}
			// Shows "current/total"; for example, page 3 of 7 shows "3/7".
			if (InvitationListActivity.this.plateInfo != null) {
				InvitationListActivity.this.page
						.setText(InvitationListActivity.this.pageIndex
								+ "/"
								+ InvitationListActivity.this.plateInfo
										.getPageSize());
			}
			InvitationListActivity.this.adapter.notifyDataSetChanged();
			InvitationListActivity.this.adapter.notifyDataSetChanged();
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onFinally() {
			// Hides the spinner once the task is over, whatever the outcome.
			InvitationListActivity.this.progress.setVisibility(View.GONE);
		}

	}

	private class GetPlateInfo implements TaskListener {

		private String jsonData = null;

		private String url = null;

		/**
		 * Chooses the digest parameter of the detail request and is handed on to the GetList
		 * chained from onFinally.
		 */
		private int index = 1; // 1 表示全部 2 表示精华

		public GetPlateInfo(int index) {
			this.index = index;
		}

		@Override
		public void onPreExecute() {
			// For example, bkid "12" with index 2 gives "bbs.forum.detail.do?fid=12&digest=1"; any
			// other index leaves digest empty.
			switch (index) {
			case 2:
				url = "bbs.forum.detail.do?fid="
						+ InvitationListActivity.this.bkid + "&digest=1";
				break;
			default:
				url = "bbs.forum.detail.do?fid="
						+ InvitationListActivity.this.bkid + "&digest=";
				break;

			}
		}

		@Override
		public void doInBackground() {
			jsonData = GetServiceClubJsonData.getJsonData(url);
			try {
				// If the body is not a JSON object, plateInfo keeps its previous value. Otherwise
				// a fresh object replaces it before the fields are read, so a later missing key
				// leaves a partly filled, non-null plateInfo.
				JSONObject json = new JSONObject(jsonData);
				InvitationListActivity.this.plateInfo = new PlateInfo();
				InvitationListActivity.this.plateInfo.setThreads(json
						.getString("threads"));
				InvitationListActivity.this.plateInfo.setRowCount(json
						.getString("rowCount"));
				InvitationListActivity.this.plateInfo.setDescription(json
						.getString("description"));
				try {
					// A non-numeric pageSize or pageNum becomes -1.
					InvitationListActivity.this.plateInfo.setPageSize(Integer
							.parseInt(json.getString("pageSize")));
				} catch (Exception e) {
					InvitationListActivity.this.plateInfo.setPageSize(-1);
				}

				InvitationListActivity.this.plateInfo.setPosts(json
						.getString("posts"));
				InvitationListActivity.this.plateInfo.setModerators(json
						.getString("moderators"));
				InvitationListActivity.this.plateInfo.setName(json
						.getString("name"));
				try {
					InvitationListActivity.this.plateInfo.setPageNum(Integer
							.parseInt(json.getString("pageNum")));
				} catch (Exception e) {
					InvitationListActivity.this.plateInfo.setPageNum(-1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPostExecute() {
			// plateInfo is null only when no detail response has ever parsed as an object; the
			// header then keeps its earlier text.
			if (InvitationListActivity.this.plateInfo == null) {
				Toast.makeText(InvitationListActivity.this, "网络正忙,请稍候再试...",
						1000).show();
				return;
			}
			InvitationListActivity.this.plateName
					.setText(InvitationListActivity.this.plateInfo.getName());
			InvitationListActivity.this.plateThime
					.setText(InvitationListActivity.this.plateInfo.getThreads());
			InvitationListActivity.this.plateReplay
					.setText(InvitationListActivity.this.plateInfo.getPosts());
			InvitationListActivity.this.discrition
					.setText(InvitationListActivity.this.plateInfo
							.getDescription());
			InvitationListActivity.this.moderator.setText("版主: "
					+ InvitationListActivity.this.plateInfo.getModerators());

		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onFinally() {
			// Chains the list load with the same index, whether the detail fetch succeeded or not,
			// so each detail load is followed by a page load.
			ManagedTask task = new ManagedTask(InvitationListActivity.this, opm);
			GetList getList = new GetList(this.index);
			task.setTaskListener(getList);
			opm.addOperationTask("getInvitationListInfo", task);
		}

	}

	private class ListItemOnclick implements View.OnClickListener {

		private String tid;

		private String title;

		public ListItemOnclick(String tid, String title) {
			this.tid = tid;
			this.title = title;
		}

		@Override
		public void onClick(View arg0) {
			// Stores the click time in milliseconds under the topic's tid before opening the
			// detail screen.
			HostoryConfigData.getInstance().setConfig(tid,
					Long.toString(System.currentTimeMillis()));
			Intent intent = new Intent();

			// The detail screen receives the topic id, board id, topic subject and board title.
			intent.putExtra("tid", this.tid);
			intent.putExtra("fid", InvitationListActivity.this.bkid);
			intent.putExtra("title", this.title);

			intent.putExtra("toptitle", InvitationListActivity.this.title);
			intent.setClass(InvitationListActivity.this,
					InvitationContentActivity.class);
			InvitationListActivity.this.startActivity(intent);

			// Pending loads are cancelled once the detail screen is started, so they do not
			// complete in the background.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
		}
	}

	private class AllbtnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Only acts when digest mode is active. It resets to page 1, clears the list, swaps
			// the icon states and reloads the board details, whose onFinally then loads page 1 of
			// all topics.
			if (!InvitationListActivity.this.isAllBTN) {
				if (InvitationListActivity.this.isNetworkActive()) {
					InvitationListActivity.this.progress
							.setVisibility(View.VISIBLE);
					InvitationListActivity.this.pageIndex = 1;
					InvitationListActivity.this.adapter.clear();
					InvitationListActivity.this.adapter.notifyDataSetChanged();
					// Set before the load starts so that an onResume arriving mid-switch does not
					// queue a second load.
					InvitationListActivity.this.isLoading = true;
					InvitationListActivity.this.isAllBTN = true;
					InvitationListActivity.this.allbtn
							.setImageResource(R.drawable.club_all_sel);
					InvitationListActivity.this.invitationimg
							.setImageResource(R.drawable.club_selection_unsel);

					ManagedTask task = new ManagedTask(
							InvitationListActivity.this, opm);
					GetPlateInfo getPlateInfo = new GetPlateInfo(1);
					task.setTaskListener(getPlateInfo);
					opm.addOperationTask("getPlateInfo", task);
				} else {
					Toast
							.makeText(InvitationListActivity.this,
									"当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class InvitationClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Mirror of AllbtnClick: only acts in all-topics mode, switches to digest mode at page
			// 1 and chains a digest list load through GetPlateInfo(2).
			if (InvitationListActivity.this.isAllBTN) {
				if (InvitationListActivity.this.isNetworkActive()) {
					InvitationListActivity.this.progress
							.setVisibility(View.VISIBLE);
					InvitationListActivity.this.pageIndex = 1;
					InvitationListActivity.this.adapter.clear();
					InvitationListActivity.this.adapter.notifyDataSetChanged();
					InvitationListActivity.this.isLoading = true;
					InvitationListActivity.this.isAllBTN = false;
					InvitationListActivity.this.invitationimg
							.setImageResource(R.drawable.club_selection_sel);
					InvitationListActivity.this.allbtn
							.setImageResource(R.drawable.club_all_unsel);

					ManagedTask task = new ManagedTask(
							InvitationListActivity.this, opm);
					GetPlateInfo getPlateInfo = new GetPlateInfo(2);
					task.setTaskListener(getPlateInfo);
					opm.addOperationTask("getPlateInfo", task);
				} else {
					Toast
							.makeText(InvitationListActivity.this,
									"当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private class SendClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			ManagedTask task = InvitationListActivity.this.opm
					.getTask("getInvitationListInfo");

			// The posting screen opens only when no list load is pending; while one runs, clicks
			// are ignored.
			if (task == null || task.isCancelled() || task.isFinished()) {
				Intent intent = new Intent();
				intent.putExtra("fid", InvitationListActivity.this.bkid);
				intent.setClass(InvitationListActivity.this,
						SendTipActivity.class);
				InvitationListActivity.this.startActivity(intent);
			}
		}

	}
}
