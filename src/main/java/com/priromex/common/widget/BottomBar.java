/*
 * Horizontal bar of weighted items, each an icon above a short label, drawn over a four-color
 * gradient background. addItem builds each item and stores its views, image IDs and colors as
 * properties on the item. ItemClick reads those properties back to move the highlight. curHigh
 * holds the highlighted item. The highlight moves on a click only after setStatusSwitch(true), but
 * the item's own listener runs on every click either way.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.common.arch.OnBottomBarItemClickListener;
import com.priromex.common.drawable.FourColorRectDrawable;
import com.priromex.common.drawable.FourColorRoundRectDrawable;

public class BottomBar extends LinearLayout{
	private int textheight;
	private int imgheight;
	private Context context;
	private PropertyLinearLayout curHigh;
	private Drawable itemHighLightBackground;
	private boolean statusSwitch;
	
	/**
	 * textheight and imgheight are the fixed heights, in pixels, of the label row and the icon row
	 * inside every item.
	 */
	public BottomBar(Context context,int textheight,int imgheight) {
		super(context);
		this.textheight = textheight;
		this.imgheight = imgheight;
		this.context = context;
		// One drawable instance serves whichever item is highlighted. The click handler takes it
		// off the old item before putting it on the new one.
		itemHighLightBackground = 
			new FourColorRoundRectDrawable(
					Color.argb(255, 211, 213, 217),
					Color.argb(255, 211, 213, 217),
					Color.argb(255, 211, 213, 217),
					Color.argb(255, 211, 213, 217),
					0.5f
			);
		
		setOrientation(HORIZONTAL);
		setBackgroundDrawable(
			new FourColorRectDrawable(
				Color.argb(255, 218, 222, 224), 
				Color.argb(255, 204, 206, 208),
				Color.argb(255, 204, 206, 208), 
				Color.argb(255, 188, 190, 192),
				0.5f
			)
		);   
	}
	
	public void setStatusSwitch(boolean statusSwitch){
		this.statusSwitch = statusSwitch;
	}
	
	/**
	 * Fixed-width spacer with no weight, so it takes no share of the bar's leftover width.
	 */
	public void addPadding(int width){
		View paddingview = new View(context);
		LayoutParams paddingParams = new LayoutParams
		(width, LayoutParams.FILL_PARENT);
		addView(paddingview, paddingParams);
	}
	
	public void addPadding(int width,float weight){
		View paddingview = new View(context);
		LayoutParams paddingParams = new LayoutParams
		(width, LayoutParams.FILL_PARENT,weight);
		addView(paddingview, paddingParams);
	}
	
	/**
	 * Uses the same size and weight as an item, so the spacer takes up an item-sized slot.
	 */
	public void addItemPadding(){
		View paddingview = new View(context);
		LayoutParams paddingParams = new LayoutParams
		(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1.0f);
		addView(paddingview, paddingParams);
	}
	
	public void addItem(String text,int unclickimgid,int clickimgid,int textcolor,int htextcolor,boolean highlight,OnBottomBarItemClickListener iclistener){
		PropertyLinearLayout item = new PropertyLinearLayout(context);
		LayoutParams itemParams = new LayoutParams
		(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1.0f);
		addView(item, itemParams);
		item.setOrientation(VERTICAL);
		item.setOnClickListener(new ItemClick(iclistener));
		item.setGravity(Gravity.CENTER);
		
		ImageView iv = new ImageView(context);
		// Icon and label rows both carry weight 1.0 on top of their fixed heights. Any item height
		// beyond imgheight plus textheight is split evenly between them.
		LayoutParams imageParams = new LayoutParams(LayoutParams.FILL_PARENT, imgheight,1.0f);
		item.addView(iv, imageParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		TextView tv = new TextView(context);
		tv.setTextSize(10.0f);
		LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, textheight,1.0f);
		item.addView(tv, textParams);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);

		// If several items are added with highlight true, only the last one becomes curHigh.
		if (highlight){
			iv.setImageResource(clickimgid);
			item.setBackgroundDrawable(this.itemHighLightBackground);
			tv.setTextColor(htextcolor);
			curHigh = item;
		}else{
			iv.setImageResource(unclickimgid);
			tv.setTextColor(textcolor); 
		}
		
		// ItemClick reads these six keys. The int values are boxed to Integer here and unboxed by
		// its casts.
		item.setProperty("image", iv);
		item.setProperty("text", tv);
		item.setProperty("clickimage", clickimgid);
		item.setProperty("unclickimage", unclickimgid);
		item.setProperty("textcolor",textcolor);
		item.setProperty("htextcolor", htextcolor);
	}
	
	private class ItemClick implements OnClickListener{
		private OnBottomBarItemClickListener itemclicklistener;
		
		public ItemClick(OnBottomBarItemClickListener itemclicklistener){
			this.itemclicklistener = itemclicklistener;
		}
		
		@Override
		public void onClick(View v) {
			// While the switch is off, an item's look never changes after addItem.
			if (statusSwitch){
				// curHigh is null until an item is added highlighted or a click has happened with
				// the switch on.
				if (null != curHigh){
					curHigh.setBackgroundDrawable(null);
					
					int unclickimgid = 
						(Integer)(curHigh.getProperty("unclickimage"));
					int textcolor = 
						(Integer)(curHigh.getProperty("textcolor"));
					
					ImageView iv = 
						(ImageView)(curHigh.getProperty("image"));
					TextView tv = 
						(TextView)(curHigh.getProperty("text"));
					
					iv.setImageResource(unclickimgid);
					tv.setTextColor(textcolor);
				}
				
				// v is always the item, because this listener is only set on items. Clicking the
				// highlighted item resets it and then highlights it again, so it ends up
				// unchanged.
				PropertyLinearLayout item = (PropertyLinearLayout)v;
		
				item.setBackgroundDrawable(itemHighLightBackground);
				
				ImageView iv = 
					(ImageView)(item.getProperty("image"));
				TextView tv = 
					(TextView)(item.getProperty("text"));
			
				int clickimgid = 
					(Integer)(item.getProperty("clickimage"));
			
				int htextcolor = 
					(Integer)(item.getProperty("htextcolor"));
				
				tv.setTextColor(htextcolor);
				
				iv.setImageResource(clickimgid);
				
				curHigh = item;
			}
			
			// Runs after any highlight change, whether or not the switch is on.
			itemclicklistener.onClick(v);
		}
		
	}
}
