/*
 * Horizontal button with an icon followed by a text label, both wrap-sized and vertically
 * centered. The constructor builds both children and installs TouchListener. setBackground stores
 * a pressed and a normal drawable and shows the normal one at once. TouchListener switches to the
 * pressed drawable on ACTION_DOWN and back to the normal one on ACTION_UP. It returns false, so
 * click handling still runs.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//******************************图文按钮*********************************
public class ImageTextButton extends LinearLayout{
	private TextView tv;
	
	private Drawable hbg;
	private Drawable bg;

	//*******构造函数*******************************************************
	public ImageTextButton(Context context,int imgres,String text) {
		super(context);
		ImageView iv = new ImageView(context);
		
		setGravity(Gravity.CENTER_VERTICAL);
		iv.setImageResource(imgres);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams imageParams = 
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(iv,imageParams);
		
		tv = new TextView(context);
		LinearLayout.LayoutParams textParams = 
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(tv,textParams);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		
		setOnTouchListener(new TouchListener());
	}
	//*******设置文本颜色*****************
	public void setTextColors(int htc,int tc){
		tv.setTextColor(tc);
	}
	
	//*******设置背景*****************
	public void setBackground(Drawable hbg,Drawable bg){
		this.hbg = hbg;
		this.bg = bg;
		
		setBackgroundDrawable(bg);
	}
	
	//*******按下时更换背景相关设置*****************
	private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Until setBackground runs, hbg and bg are null and a touch clears the background.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				setBackgroundDrawable(hbg);
			
			// Any other action, ACTION_CANCEL included, leaves the current background in place.
			if (event.getAction() == MotionEvent.ACTION_UP)
				setBackgroundDrawable(bg);
			
			return false;
		}
		
	}
}
