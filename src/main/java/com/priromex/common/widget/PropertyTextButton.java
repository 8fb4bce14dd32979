/*
 * TextView styled as a button that switches its background, text colour and text size between
 * highlight and normal values on touch, and carries a key/value map. Paired setters store both
 * variants in fields guarded by boolean flags. The TouchListener applies the highlight values on
 * ACTION_DOWN and the normal values on release or cancel; after setHighLight it applies the chosen
 * set on every event instead. The single-value overrides of setTextColor and setTextSize clear the
 * matching flags, while the private show methods change the display without touching them.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priromex.common.drawable.FourColorRoundRectDrawable;

import java.util.HashMap;

public class PropertyTextButton extends TextView {

	private int hbgcolor, hbgresid, bgcolor, bgresid;
	private int htcolor, tcolor;
	private float htsize, tsize;
	private Drawable hdbg, dbg;
	private boolean highlight, highlightset, dbgset, hdbgset, bgcolorset, bgresidset, hbgcolorset, hbgresidset, tcolorset, htcolorset, tsizeset, htsizeset;
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public PropertyTextButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Padding values are raw pixels, not density-scaled.
		setPadding(15, 10, 15, 10);
		// Both drawables are built from identical colours, so by default the background does not
		// visibly change when pressed.
		setBackground(new FourColorRoundRectDrawable(Color.argb(0xff, 0xf1, 0x9b, 0x69), Color.argb(0xff, 0xec, 0x65, 0x26), Color.argb(0xff, 0xec, 0x65,
				0x26), Color.argb(0xff, 0xec, 0x65, 0x26), 0.5f), new FourColorRoundRectDrawable(Color.argb(0xff, 0xf1, 0x9b, 0x69), Color.argb(0xff,
				0xec, 0x65, 0x26), Color.argb(0xff, 0xec, 0x65, 0x26), Color.argb(0xff, 0xec, 0x65, 0x26), 0.5f));
		setOnTouchListener(new TouchListener());
	}

	public void setBackgroundColor(int hcolor, int color) {
		// This shows the normal colour at once, replacing the default rounded background.
		this.setBackgroundColor(color);
		this.hbgcolor = hcolor;
		this.bgcolor = color;
		hbgcolorset = true;
		bgcolorset = true;
		dbg = null;
		hdbg = null;
		hbgresidset = false;
		bgresidset = false;
		dbgset = false;
		hdbgset = false;
	}

	/**
	 * highlightset is never cleared afterwards, so switching on press stays off for this button.
	 */
	public void setHighLight(boolean highlight) {
		this.highlight = highlight;
		this.highlightset = true;
	}
	
	public void setBackground(int hresid, int resid) {
		this.setBackgroundResource(resid);
		this.hbgresid = hresid;
		this.bgresid = resid;
		hbgresidset = true;
		bgresidset = true;
		dbg = null;
		hdbg = null;
		dbgset = false;
		hdbgset = false;
		hbgcolorset = false;
		bgcolorset = false;
	}

	public void setBackground(Drawable hdrawable, int resid) {
		this.setBackgroundResource(resid);
		this.hdbg = hdrawable;
		this.bgresid = resid;
		hdbgset = true;
		bgresidset = true;
		dbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		dbgset = false;
	}

	public void setBackground(int hresid, Drawable drawable) {
		this.setBackgroundDrawable(drawable);
		this.hbgresid = hresid;
		this.dbg = drawable;
		hbgresidset = true;
		dbgset = true;
		hdbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		bgresidset = false;
		hdbgset = false;
	}

	public void setBackground(Drawable hdrawable, Drawable drawable) {
		this.setBackgroundDrawable(drawable);
		this.hdbg = hdrawable;
		this.dbg = drawable;
		hdbgset = true;
		dbgset = true;
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		bgresidset = false;
	}

	public void setTextColor(int hcolor, int color) {
		// Unlike the background setters, this does not display either colour. The current colour
		// stays until the first touch event applies one.
		this.htcolor = hcolor;
		this.tcolor = color;
		htcolorset = true;
		tcolorset = true;
	}
	
	@Override
	public void setTextColor(int color) {
		// A plain colour turns off touch-driven colour switching by clearing both flags.
		super.setTextColor(color);
		htcolorset = false;
		tcolorset = false;
	}
	
	/**
	 * Called with two int arguments, this overload wins over TextView's setTextSize(int unit,
	 * float size). An int unit-and-size call therefore stores a highlight/normal pair here rather
	 * than resizing. As with the colour pair, nothing is shown until a touch.
	 */
	public void setTextSize(int hsize, int size) {
		this.htsize = hsize;
		this.tsize = size;
		htsizeset = true;
		tsizeset = true;
	}
	
	public void setTextSize(int size) {
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}
	
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}

	// 切换显示的文字颜色/大小，但保留已设定的高亮/普通值
	private void showTextColor(int color) {
		super.setTextColor(color);
	}

	/**
	 * TextView.setTextSize(float) treats the stored sizes as scaled-pixel units.
	 */
	private void showTextSize(float size) {
		super.setTextSize(size);
	}
	
	public void setProperty(String key, Object value) {
		this.propMap.put(key, value);
	}

	public Object getProperty(String key) {
		return this.propMap.get(key);
	}

	private class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Colour and size are applied after the background, and the instanceof checks limit
			// them to PropertyTextButton views.
			if (highlightset) {
				if (highlight) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
					if (htcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextColor(htcolor);
					}
					if(htsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextSize(htsize);
					}
				} else {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
					if (tcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextColor(tcolor);
					}
					if(tsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextSize(tsize);
					}
				}
			} else {
				// Only DOWN shows the highlight values; MOVE leaves them in place until UP or
				// CANCEL restores the normal ones.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
					if (htcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextColor(htcolor);
					}
					if(htsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextSize(htsize);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
					if (tcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextColor(tcolor);
					}
					if(tsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.showTextSize(tsize);
					}
				}
			}
			// Leaving the event unconsumed lets TextView's own click handling still run.
			return false;
		}

	}

}
