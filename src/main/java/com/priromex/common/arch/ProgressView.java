/*
 * A LinearLayout that holds an indeterminate SizeableProgressBar and an optional text label,
 * placed into an XYLayout at a chosen position. The setters only store values. show reads them to
 * build the children and adds this view to the container, and close hides it and removes it again.
 */
package com.priromex.common.arch;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressView extends LinearLayout {
	private SizeableProgressBar pb;
	private TextView tv;
	private int xpos = XYLayout.LayoutParams.CENTER;
	private int ypos = XYLayout.LayoutParams.CENTER;
	private int width = 30;
	private int height = 30;
	
	private String text;
	private Activity appInstance;
	private XYLayout container;
	
	public ProgressView(Activity appInstance,XYLayout container) {
		 super(appInstance);
		 this.appInstance = appInstance;
		 this.container = container;
		 setGravity(Gravity.CENTER);
		 
		 // Stays invisible until show adds it to the container.
		 setVisibility(View.INVISIBLE);
		 
	}
	
	public void setProgressPosition(int xpos, int ypos){
		this.xpos = xpos;
		this.ypos = ypos;
	}
	
	public void setProgressSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public void close(){
		
		setVisibility(View.GONE);
		
		container.removeView(this);
		container.requestLayout();
	}
	
	public void show(){		
			// Children are built on the first show only, so a later show reuses them and ignores
			// any changed size or text.
			if (pb == null) {
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				pb = new SizeableProgressBar(appInstance);
				pb.setSize(width, height);
				pb.setIndeterminate(true);
				addView(pb,lp);
			}
			
			if (text != null) {
				if (tv == null) {
					tv = new TextView(appInstance);
					tv.setText(text);
					
					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					addView(tv,lp);
				}
			}
		
		// Adds this view on every call; adding a view that already has a parent throws, so each
		// later show must follow a close.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, xpos, ypos);
		container.addView(this, lp);	
		setVisibility(View.VISIBLE);
		bringToFront();
	}
}
