/*
 * Overlay that covers the given container with a half-transparent black layer and holds a centered
 * rounded panel. Plain items and radio options stack vertically in the panel, each followed by a
 * 20-pixel gap. The constructor adds the overlay to the container hidden. show makes it visible
 * and brings it to the front; close hides it and removes it from the container. Choosing a radio
 * option unchecks all the others, checks it, closes the dialog and then calls the caller's
 * listener. Plain items only call their own listener.
 */
package com.priromex.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.priromex.common.arch.XYLayout;
import com.priromex.common.drawable.FourColorRoundRectDrawable;
import com.priromex.common.drawable.RoundRectDrawable;

import java.util.ArrayList;

public class Dialog extends XYLayout{
	private int clientWidth;
	private ViewGroup container;
	private LinearLayout cntview;
	private Activity appInstance;
	private ArrayList<RadioButton> radioButtons;

	private boolean isvisual;
	
	public Dialog(Activity appInstance,ViewGroup container) {
		super(appInstance);
		this.appInstance = appInstance;
		this.container = container;
		isvisual = false;
	    // The panel width is derived from this value. For example, a client width of 480 gives a
	    // 450-pixel panel.
	    clientWidth = GlobalData.getClientWidth();

	    setBackgroundColor(Color.argb(127, 0,0,0));
	    
		buildView();
		
		// Added to the container at once but hidden, so constructing a Dialog shows nothing.
		// FILL_PARENT makes the dark layer cover the whole container.
		setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		container.addView(this,lp);
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
		container.requestLayout();
		// Moves the overlay above siblings that were added to the container after it.
		bringToFront();
		isvisual = true;
	}
	
	public boolean isVisuable(){
		return isvisual;
	}
	
	public void close(){
		setVisibility(View.GONE);
		container.requestLayout();
		// Removed from the container here; show does not add it back.
		container.removeView(this);
		isvisual = false;
	}
	
	private void buildView(){
		cntview = new LinearLayout(this.appInstance);
		LayoutParams lp = new LayoutParams(clientWidth-30,LayoutParams.WRAP_CONTENT, LayoutParams.CENTER,LayoutParams.CENTER);
		addView(cntview,lp);
		cntview.setBackgroundDrawable(new FourColorRoundRectDrawable(
				Color.argb(180, 130, 180, 200), 
				Color.argb(180, 130, 180, 200), 
				Color.argb(180, 90,150,180), 
				Color.argb(180, 90,150,180), 0.15f));
		// There is no bottom padding, because every entry appends its own 20-pixel gap and the
		// last gap fills that role.
		cntview.setPadding(20, 20, 20, 0);
		cntview.setOrientation(LinearLayout.VERTICAL);
	}
	
	//*****增加一个单选项****************************************
	//*tip:单选项的提示信息
	//*clicklistener:点击单选项时的监听器
	//*isChecked:是否已选中此单选项
	public void addRadioButton(String tip,OnClickListener clicklistener,boolean isChecked){
		RadioButton rb = new RadioButton(this.appInstance);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cntview.addView(rb, itemParams);
		rb.setBackgroundDrawable(new RoundRectDrawable(Color.argb(255, 200, 200, 210)));
		rb.setPadding(20, 10, 20, 10);
		// ItemTouch returns false, so the click listener still fires after the pressed-color
		// change.
		rb.setOnTouchListener(new ItemTouch());
		rb.setText(tip);
		rb.setOnClickListener(new RadioClick(clicklistener));
		rb.setGravity(Gravity.CENTER);
		rb.setTextColor(Color.argb(255, 30, 30, 30));
		
		rb.setChecked(isChecked);
		
		// The list is created on the first radio option. Dialogs with only plain items never
		// allocate it.
		if (null == radioButtons)
			radioButtons = new ArrayList<RadioButton>();
		
		radioButtons.add(rb);
		
		View padding = new View(this.appInstance);
		LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 20);
		cntview.addView(padding, paddingParams);
	}
	
	private class RadioClick implements OnClickListener{
		public OnClickListener clicklistener;
		
		public RadioClick(OnClickListener clicklistener){
			this.clicklistener = clicklistener;
		}

		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			
			if (null != radioButtons){
				// These RadioButtons are not in a RadioGroup, so exclusivity comes only from
				// unchecking every option here before checking the clicked one.
				for (int i=0;i<radioButtons.size();i++)
					radioButtons.get(i).setChecked(false);
			}
			
			rb.setChecked(true);
			
			// Closing comes before the callback, so the caller's listener runs with the dialog
			// already removed.
			close();
			
			clicklistener.onClick(v);
		}
	}
	
	//*****增加一个选项******************************************
	//*item:选项的提示信息
	//*clicklistener:点击选项时的监听器
	public void addItem(String item,OnClickListener clicklistener){
		TextView tv = new TextView(this.appInstance);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cntview.addView(tv, itemParams);
		tv.setBackgroundDrawable(new RoundRectDrawable(Color.argb(255, 200, 200, 210)));
		tv.setPadding(20, 10, 20, 10);
		tv.setOnTouchListener(new ItemTouch());
		tv.setText(item);
		// A plain item does not close the dialog; its listener must call close if that is wanted.
		tv.setOnClickListener(clicklistener);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.argb(255, 30, 30, 30));
		
		View padding = new View(this.appInstance);
		LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 20);
		cntview.addView(padding, paddingParams);
	}
	
	/**
	 * Each entry gets its own instance with its own two drawables. The up color matches the
	 * background set when the entry is built, and returning false leaves click handling to run.
	 */
	private class ItemTouch implements OnTouchListener{
		private Drawable down = 
			new RoundRectDrawable(Color.argb(255, 145, 145, 145));
		private Drawable up = 
			new RoundRectDrawable(Color.argb(255, 200, 200, 210));
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundDrawable(down);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setBackgroundDrawable(up);
			return false;
		}
		
	}
}
