/*
 * Builds one top-level community row: an icon chosen by number, a single-line title and a right
 * arrow, with a 2-pixel divider underneath. The constructor turns imgId into a drawable id and
 * stores it in imgResource. It then calls buildView, which reads that field for the left image, so
 * the mapping has to happen first. The title text size is set last, from the activity's
 * getDisplayMetrics() result.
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
import com.priromex.common.drawable.RadialLineDrawable;

public class CommunityItem extends LinearLayout{
	private BaseActivity clubActivity;
	private String title;
	/**
	 * Holds a drawable resource id, not the raw imgId number passed to the constructor.
	 */
	private int imgResource;

	public CommunityItem(BaseActivity context, String title,int imgId) {
		super(context);
		this.clubActivity = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.title = title;
		this.setGravity(Gravity.CENTER);
		// Values 1 to 7 select icon_01 to icon_07. Every other value, including 0, negatives or 9,
		// falls to icon_08. For example, imgId 3 gives icon_03 and imgId 12 gives icon_08.
		switch (imgId) {
		case 1:
			imgResource = R.drawable.icon_01;
			break;
		case 2:
			imgResource = R.drawable.icon_02;
			break;
		case 3:
			imgResource = R.drawable.icon_03;
			break;
		case 4:
			imgResource = R.drawable.icon_04;
			break;
		case 5:
			imgResource = R.drawable.icon_05;
			break;
		case 6:
			imgResource = R.drawable.icon_06;
			break;
		case 7:
			imgResource = R.drawable.icon_07;
			break;
		default:
			imgResource = R.drawable.icon_08;
			break;
		}
		// Must come after the switch; otherwise leftImage would receive imgResource's default of
		// 0.
		buildView();
	}
	
	private void buildView(){
		LinearLayout.LayoutParams llp;
		LinearLayout itemTileLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(itemTileLayout,llp);
		itemTileLayout.setOrientation(HORIZONTAL);
		itemTileLayout.setGravity(Gravity.CENTER);
		ImageView leftImage=new ImageView(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		itemTileLayout.addView(leftImage,llp);
		leftImage.setImageResource(imgResource);
		TextView titleText = new TextView(clubActivity);
		// Weight 1 gives the title the width left over after the icon and arrow, so the arrow
		// stays at the right edge.
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
		itemTileLayout.addView(titleText, llp);
		titleText.setText(title);
		// Keeps a long title on one line so every row keeps the same height.
		titleText.setSingleLine(true);
		titleText.setTextColor(clubActivity.getResources().getColor(R.color.club_community_title));
		titleText.setPadding(10, 0, 0, 0);
		LinearLayout arrowLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		itemTileLayout.addView(arrowLayout,llp);
		arrowLayout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView arrow=new ImageView(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowLayout.addView(arrow,llp);
		arrow.setImageResource(R.drawable.right_row);
		View line = new View(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2);
		this.addView(line,llp);
		line.setBackgroundDrawable(new RadialLineDrawable(Color.argb(255, 180, 180, 180),Color.argb(255, 180,180,180)));

		// No text size is set earlier in this method. This branch alone decides it: 20 when
		// getDisplayMetrics() returns 1, and 22 otherwise.
		if(clubActivity.getDisplayMetrics()==1){
			titleText.setTextSize(20);
		}else{
			titleText.setTextSize(22);
		}
	}
}
