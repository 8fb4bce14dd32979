/*
 * Builds one forum post row from plain strings. The first line shows the author, preceded by a
 * club_jing badge when digest is positive. The second shows the title, coloured by whether its tid
 * is found in HostoryConfigData. The third shows the time and the reply/view counts. A padded
 * 2-pixel divider closes the row. The constructor stores every field and calls recheckRead, which
 * sets color. Only then does it call buildView, which applies that colour to the title. Text sizes
 * for all four text views are chosen together at the end from getDisplayMetrics().
 */
package com.sellelia.doitandroid.item.club;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.priromex.common.HostoryConfigData;
import com.priromex.common.drawable.RadialLineDrawable;
import com.priromex.common.widget.ClipTextView;

/**
 *  帖子列表
 */
public class InvitationListItem extends LinearLayout{
	private BaseActivity clubActivity;
	private String author;
	private String title;
	private String time;
	private String views;
	private String replies;
	private int digest;
	private String tid;
	/**
	 * Title colour worked out by recheckRead; only the title uses it. The time and count texts
	 * always use club_tie_othor.
	 */
	private int color;

	public InvitationListItem(BaseActivity context,String author,String title,String time,String views,String replies,int digest,String tid) {
		super(context);
		this.clubActivity = context;
		this.author = author;
		this.title = title;
		this.time = time;
		this.views = views;
		this.replies = replies;
		this.digest = digest;
		this.tid = tid;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(10, 5, 10, 5);
		this.setBackgroundColor(Color.WHITE);
		// Must run before buildView. Otherwise color would still be 0, which Android treats as
		// fully transparent, and the title would not show.
		recheckRead();
		buildView();
	}

	private void recheckRead(){
		// A tid found in HostoryConfigData's config gives the muted club_tie_othor colour. A tid
		// not found gives black.
		if (HostoryConfigData.getInstance().containsConfig(tid)) {
			color = clubActivity.getResources().getColor(R.color.club_tie_othor);
		} else {
			color = Color.BLACK;
		}
	}
	
	private void buildView(){
		LinearLayout.LayoutParams llp;
		// 第一行
		LinearLayout authorLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		addView(authorLayout,llp);
		authorLayout.setOrientation(LinearLayout.HORIZONTAL);
		authorLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Only a digest above zero adds the badge before the author. Zero or a negative value
		// leaves the author text first in the line.
		if(digest>0){
			ImageView icon = new ImageView(clubActivity);
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			authorLayout.addView(icon,llp);
			icon.setImageResource(R.drawable.club_jing);
		}
		TextView authorText = new TextView(clubActivity);
		// Weight 1 stretches the author text over the rest of the first line.
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
		authorLayout.addView(authorText,llp);
		authorText.setText(author);
		authorText.setSingleLine(true);
		authorText.setTextColor(Color.argb(255,8, 77, 132));
		// 第二行
		ClipTextView titleText = new ClipTextView(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		this.addView(titleText,llp);
		titleText.setText(title);
		titleText.setTextColor(color);
		// 第三行
		LinearLayout downLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		addView(downLayout,llp);
		downLayout.setOrientation(LinearLayout.HORIZONTAL);
		downLayout.setPadding(0, 10, 5, 0);
		// 时间
		ClipTextView timeText = new ClipTextView(clubActivity);
		// The time text and the counts text both carry weight 1, so they share the leftover width
		// of the third line equally.
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
		downLayout.addView(timeText, llp);
		timeText.setText("时间: " + time);
		timeText.setSingleLine(true);
		timeText.setTextColor(clubActivity.getResources().getColor(R.color.club_tie_othor));
		// 回复和查看
		ClipTextView vAndRep = new ClipTextView(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
		downLayout.addView(vAndRep, llp);
		// The counts come out as replies, then views. For example, replies "3" and views "120"
		// show as "回复/查看: 3/120".
		vAndRep.setText("回复/查看: " + replies + "/" + views);
		vAndRep.setSingleLine(true);
		vAndRep.setTextColor(clubActivity.getResources().getColor(R.color.club_tie_othor));
		// 分割线
		LinearLayout lineLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		addView(lineLayout,llp);
		lineLayout.setPadding(0, 10, 0, 0);
		View line = new View(clubActivity);
		llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,2);
		lineLayout.addView(line,llp);
		line.setBackgroundDrawable(new RadialLineDrawable(Color.argb(255, 180, 180, 180),Color.argb(255, 180,180,180)));
		
		// When getDisplayMetrics() returns 1, the sizes are 14/18/12/12. Any other value gives
		// larger sizes: 16/22/18/18, in the order author, title, time, counts.
		if(clubActivity.getDisplayMetrics()==1){
			authorText.setTextSize(14);
			titleText.setTextSize(18);
			timeText.setTextSize(12);
			vAndRep.setTextSize(12);
		}else{
			authorText.setTextSize(16);
			titleText.setTextSize(22);
			timeText.setTextSize(18);
			vAndRep.setTextSize(18);
		}
	}
}
