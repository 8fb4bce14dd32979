/*
 * Builds one row of a community list. The row is a vertical LinearLayout whose first child is a
 * horizontal strip: the fixed icon_08 image, the title text and a right_row arrow. Under the strip
 * sits a 2-pixel divider line. Everything is built once in the constructor. The title size then
 * depends on the activity's getDisplayMetrics() result.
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

public class CommunityChildItem extends LinearLayout{
	private BaseActivity clubActivity;
	private String title;

	public CommunityChildItem(BaseActivity context, String title) {
		super(context);
		this.clubActivity = context;
		this.title = title;
		// Orientation and gravity are set before buildView adds children. The title strip and the
		// divider therefore stack top to bottom.
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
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
		leftImage.setImageResource(R.drawable.icon_08);
		TextView titleText = new TextView(clubActivity);
		// Weight 1 lets the title take all leftover width in the strip, which pushes the arrow
		// layout to the right edge.
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
		itemTileLayout.addView(titleText, llp);
		titleText.setText(title);
		titleText.setTextSize(20);
		titleText.setTextColor(clubActivity.getResources().getColor(R.color.club_community_child_title));
		titleText.setPadding(10, 0, 0, 0);
		// The arrow gets its own wrapper layout so it can be centred vertically inside the strip.
		LinearLayout arrowLayout = new LinearLayout(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		itemTileLayout.addView(arrowLayout,llp);
		arrowLayout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView arrow=new ImageView(clubActivity);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowLayout.addView(arrow,llp);
		arrow.setImageResource(R.drawable.right_row);
		View line = new View(clubActivity);
		// The divider is a bare View with a fixed height of 2 pixels and the full width. Its look
		// comes only from the background drawable set next.
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2);
		this.addView(line,llp);
		line.setBackgroundDrawable(new RadialLineDrawable(Color.argb(255, 180, 180, 180),Color.argb(255, 180,180,180)));
		
		if(clubActivity.getDisplayMetrics()==1){
			titleText.setTextSize(20);
		}else{
			titleText.setTextSize(18);
		}
	}
}
