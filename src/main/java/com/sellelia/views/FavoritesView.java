/*
 * Shows the user's saved items in a list, filtered by a news or post toggle at the top, and opens
 * the matching detail screen when a row is tapped. The constructor inflates the layout and wires
 * the buttons and the list. init or a toggle press then calls collectionSort, which loads saved
 * items of one type from DoitApplication into both the list field and the adapter. The row click
 * handler reads that same list field by position, so rows and list entries have to stay in step.
 * The menu button only forwards to the OnOpenListener set from outside.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.adapter.FavoriteListAdapter;
import com.sellelia.bean.Collection;
import com.sellelia.bean.Invitation;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.InvitationDetailActivity;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;

import java.util.List;

/**
 * @ClassName: FavoritesView
 * @Description: 收藏页面
 */

public class FavoritesView implements View.OnClickListener {

	private ListView favoritesListView;
	private View mViews = null;
	private Button changeButton;
	private TextView titleTextView;
	private Button newsButton;
	private Button tipButton;

	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	private FavoriteListAdapter adapter;

	/**
	 * Holds the items last loaded by collectionSort; row clicks index into it directly, so it must
	 * match what the adapter shows.
	 */
	private List<Collection> list = null;
	
	private Context context;
	public FavoritesView(Context context) {
		super();
		this.context = context ; 
		// Inflating without a parent leaves mViews detached; it is handed out through getViews.
		mViews = LayoutInflater.from(context).inflate(
				R.layout.favorites_layout, null);
		
		findViewById();
	}

	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);

		newsButton = (Button) mViews.findViewById(R.id.news_sort_Button);
		newsButton.setOnClickListener(this);

		tipButton = (Button) mViews.findViewById(R.id.tip_sort_Button);
		tipButton.setOnClickListener(this);

		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("收藏");

		favoritesListView = (ListView) mViews
				.findViewById(R.id.favorites_ListView);

		adapter = new FavoriteListAdapter(context);
		favoritesListView.setAdapter(adapter);
		favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position maps one to one onto list, since no header row is added to this list
				// view.
				Collection c = list.get(position);
				Intent intent = new Intent();

				// Type 1 marks a saved news article; every other type is opened as a post
				// (Invitation).
				if (c.getType() == 1) {
					NewsItemBean tempNewsItemBean = new NewsItemBean();

					tempNewsItemBean.id = c.getCid();
					tempNewsItemBean.title = c.getTitle();
					tempNewsItemBean.summary = c.getSummary();

					Bundle mBundle = new Bundle();
					mBundle.putParcelable("newsItemBean", tempNewsItemBean);

					intent.putExtras(mBundle);
					intent.setClass(context, NewsDetailActivity.class);

				} else {
					Invitation tempInvitationItemBean = new Invitation();

					// The saved item's cid, summary, title and time become the post's tid, author,
					// subject and dateline.
					tempInvitationItemBean.setTid(c.getCid());
					tempInvitationItemBean.setAuthor(c.getSummary());
					tempInvitationItemBean.setSubejct(c.getTitle());
					tempInvitationItemBean.setDateline(c.getTime());
					
					Bundle bundle = new Bundle();
					bundle.putParcelable("invitationItemBean", tempInvitationItemBean);

					intent.putExtras(bundle);
					
					intent.setClass(context, InvitationDetailActivity.class);
				}

				context.startActivity(intent);
			}

		});
	}

	public void init(){
		collectionSort(1);
	}
	
	/**
	 * @Method Name: collectionSort
	 * @Description: 筛选查询收藏Item
	 * @param type 1：新闻 2：帖子
	 * 
	 */

	private void collectionSort(int type) {

		if (list != null) {
			list.clear();
		}
		
		// Loads the saved items of the requested type (1 from init or the news button, 2 from the
		// post button) into list, replacing the previous selection.
		list = DoitApplication.getColletionByPage(0, 10 , type);

		// A null or empty result empties the adapter and shows a toast.
		if (list != null && list.size() != 0) {
			adapter.addCollectionList(list);
		} else {
			adapter.addCollectionList(list);
			Toast.makeText(context, "当前没有收藏", Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	public View getViews() {
		return mViews;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_sort_Button:
			// The pressed sort button gets blue text and the other goes back to black, both with
			// backgrounds cleared, before the list reloads for that type.
			newsButton.setBackgroundDrawable(null);
			newsButton.setTextColor(context.getResources().getColor(R.color.text_blue_color));

			tipButton.setBackgroundDrawable(null);
			tipButton.setTextColor(Color.BLACK);

			collectionSort(1);

			break;
		case R.id.tip_sort_Button:
			tipButton.setBackgroundDrawable(null);
			tipButton.setTextColor(context.getResources().getColor(R.color.text_blue_color));

			newsButton.setBackgroundDrawable(null);
			newsButton.setTextColor(Color.BLACK);

			collectionSort(2);

			break;
		case R.id.changeButton:
			if (this.mOnOpenListener != null) {
				this.mOnOpenListener.open();
			}
			break;
		}
	}
}
