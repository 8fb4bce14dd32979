/*
 * TextView with centered text whose background, text color and text size switch between a pressed
 * and a normal value as touches go down and up. Each pair setter stores two values and raises
 * their flags. The background setters also clear the flags of the other background kinds, so only
 * one background pair applies at a time. Text color and size pairs stay independent of each other
 * and of the background. No pair setter applies its normal value right away; it first shows when a
 * touch ends.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class ImageBackgroundButton extends TextView {
	private boolean hbgresidset;
	private int hbgresid;
	
	private boolean bgresidset;
	private int bgresid; 
	
	private boolean hdbgset;
	private Drawable hdbg;
	
	private boolean dbgset;
	private Drawable dbg;
	
	private boolean tcolorset;
	private int tcolor;
	
	private boolean htcolorset;
	private int htcolor;
	
	private boolean hbgcolorset;
	private int hbgcolor;
	
	private boolean bgcolorset;
	private int bgcolor;

	private boolean tsizeset;
	private float tsize;
	
	private boolean htsizeset;
	private float htsize;
	
	/**
	 * Per-instance key-value store. A repeated key replaces the earlier value, and a missing key
	 * reads back as null.
	 */
	private HashMap<String, Object> propMap = 
		new HashMap<String, Object>();
	
	/**
	 * Any later setOnTouchListener call by a caller replaces this listener, and the pressed and
	 * normal switching stops with it.
	 */
	public ImageBackgroundButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOnTouchListener(new TouchListener());
	}
	
	//*******设置高亮时背景颜色与普通时背景颜色*****************
	//*hbgcolor:高亮背景颜色
	//*bgcolor:普通背景颜色
	public void setBackgroundColor(int hbgcolor,int bgcolor){
		// For example, after setBackground(resA, resB) followed by this call, ACTION_DOWN applies
		// only hbgcolor, because the resource flags are cleared here.
		this.hbgcolor = hbgcolor;
		this.bgcolor = bgcolor;	
		
		hbgcolorset = true;
		bgcolorset = true;
		
		this.dbg = null;
		this.hdbg = null;
		
		this.hbgresidset = false;
		this.bgresidset = false;
		
		this.dbgset = false;
		this.hdbgset = false;
	}
	
	//*******设置高亮时背景图片与普通时背景图片*****************
	//*hbgresid:高亮背景图片资源ID
	//*bgresid:普通背景图片资源ID
	public void setBackground(int hbgresid,int bgresid){
		this.hbgresid = hbgresid;
		this.bgresid = bgresid;
		
		hbgresidset = true;
		bgresidset = true;
		
		this.dbg = null;
		this.hdbg = null;
		
		this.dbgset = false;
		this.hdbgset = false;
		
		this.hbgcolorset = false;
		this.bgcolorset = false;
	}
	
	//*******设置高亮时背景Drawable与普通时背景图片*****************
	//*hdbg:高亮背景图Drawable
	//*bgresid:普通背景图片资源ID
	public void setBackground(Drawable hdbg,int bgresid){
		// In the mixed variants the pressed look comes from one kind and the normal look from the
		// other. ACTION_DOWN reads the "h" flags and ACTION_UP or ACTION_CANCEL the plain ones.
		this.hdbg = hdbg;
		this.bgresid = bgresid;
		
		hdbgset = true;
		bgresidset = true;
		
		this.dbg = null;
		
		this.hbgcolorset = false;
		this.bgcolorset = false;
		
		this.hbgresidset = false;
		this.dbgset = false;
	}
	
	//*******设置高亮时背景图片与普通时背景Drawable*****************
	//*hbgresid:高亮背景图片资源ID
	//*dbg:普通背景图Drawable
	public void setBackground(int hbgresid,Drawable dbg){
		// Mirror of the previous overload: the pressed look comes from a resource ID and the
		// normal look from a Drawable.
		this.hbgresid = hbgresid;
		this.dbg = dbg;
		
		hbgresidset = true;
		dbgset = true;
		
		this.hdbg = null;
		
		this.hbgcolorset = false;
		this.bgcolorset = false;
		
		this.bgresidset = false;
		this.hdbgset = false;
	}
	
	//*******设置高亮时背景Drawable与普通时背景Drawable*****************
	//*hdbg:高亮背景图Drawable
	//*dbg:普通背景图Drawable
	public void setBackground(Drawable hdbg,Drawable dbg){
		// Nothing is nulled here; clearing the color and resource flags is enough to disable those
		// kinds.
		this.hdbg = hdbg;
		this.dbg = dbg;
		
		hdbgset = true;
		dbgset = true;
		
		this.hbgcolorset = false;
		this.bgcolorset = false;
		
		this.hbgresidset = false;
		this.bgresidset = false;
	}
	
	//*********设置高亮时文字颜色与普通时文字颜色***********************
	//*htcolor:高亮时文字颜色
	//*tcolor:普通时文字颜色
	public void setTextColor(int htcolor,int tcolor){
		// Independent of the background setters: a color pair survives any later background call.
		this.htcolor = htcolor;
		this.tcolor = tcolor;
		
		htcolorset = true;
		tcolorset = true;
	}
	
	@Override
	public void setTextColor(int color) {
		// Shows the color at once and clears the pair, so touches stop changing the text color
		// until setTextColor(int, int) is called again.
		super.setTextColor(color);
		
		htcolorset = false;
		tcolorset = false;
	}
	
	//*********设置高亮时文字大小与普通时文字大小***********************
	//*htsize:高亮时文字大小
	//*tsize:普通时文字大小
	public void setTextSize(int htsize,int tsize){
		// The int sizes are stored as floats and later passed to TextView.setTextSize(float),
		// which reads them as scaled pixels.
		this.htsize = htsize;
		this.tsize = tsize;
		
		htsizeset = true;
		tsizeset = true;
	}
	
	/**
	 * An overload, not an override. The int widens and reaches TextView.setTextSize(float), and
	 * the size pair is cleared just as in the float version.
	 */
	public void setTextSize(int size){
		super.setTextSize(size);
		
		htsizeset = false;
		tsizeset = false;
	}
	
	@Override
	public void setTextSize(float size){
		super.setTextSize(size);
		
		htsizeset = false;
		tsizeset = false;
	}
	
	//*********事件监听器*****************************************
	private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN shows the pressed look, ACTION_UP or ACTION_CANCEL the normal one. Other
			// actions leave it as it is. The pressed and normal values go through TextView's own
			// setters, since this class's single-value setters clear the pairs.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				// The setters keep at most one of the three pressed-background flags set, and
				// likewise for the normal ones, so at most one background call runs per event.
				if (hdbgset)
					v.setBackgroundDrawable(hdbg);
				if (hbgresidset)
					v.setBackgroundResource(hbgresid);
				if (hbgcolorset)
					v.setBackgroundColor(hbgcolor);
				// The super call changes this button, not v. The instanceof test only decides
				// whether it runs.
				if (htcolorset && (v instanceof ImageBackgroundButton)){
					ImageBackgroundButton.super.setTextColor(htcolor);
				}
				if (htsizeset && (v instanceof ImageBackgroundButton)){
					ImageBackgroundButton.super.setTextSize(htsize);
				}	
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if (dbgset)
					v.setBackgroundDrawable(dbg);
				if (bgresidset)
					v.setBackgroundResource(bgresid);
				if (bgcolorset)
					v.setBackgroundColor(bgcolor);
				if (tcolorset && (v instanceof ImageBackgroundButton)){
					ImageBackgroundButton.super.setTextColor(tcolor);
				}
				if (tsizeset && (v instanceof ImageBackgroundButton)){
					ImageBackgroundButton.super.setTextSize(tsize);
				}	
			}
			// Returning false lets the view's own touch handling go on, so its click listener
			// still fires.
			return false;
		}
	}
	
	/**
	 * Neither method touches the visual state; the map only carries caller data.
	 */
	public void setProperty(String key,Object o){
		propMap.put(key, o);
	}
	
	public Object getProperty(String key){
		return propMap.get(key);
	}
}
