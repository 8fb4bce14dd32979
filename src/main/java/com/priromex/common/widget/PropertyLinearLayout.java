/*
 * LinearLayout that swaps its background between a highlight drawable and a normal drawable as it
 * is pressed and released, and carries a key/value map. setBackground(Drawable, Drawable) is the
 * only setter offered, so only the drawable flags can become true. The resource and colour
 * branches of the touch listener therefore never act, and touches change nothing until that setter
 * has run.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class PropertyLinearLayout extends LinearLayout {

	private int hbgcolor, hbgresid, bgcolor, bgresid;
	private Drawable hdbg, dbg;
	/**
	 * highlight and highlightset are never set in this class, so touches always follow the
	 * ACTION_DOWN/ACTION_UP (or ACTION_CANCEL) branch.
	 */
	private boolean highlight, highlightset, dbgset, hdbgset, bgcolorset, bgresidset, hbgcolorset, hbgresidset;
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public PropertyLinearLayout(Context context) {
		super(context);
		setOnTouchListener(new TouchListener());
	}

	/**
	 * This constructor also installs the listener, so layouts inflated from XML get the same press
	 * behaviour.
	 */
	public PropertyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new TouchListener());
	}

	public void setBackground(Drawable hdrawable, Drawable drawable) {
		// The normal drawable is shown immediately; the highlight drawable waits for ACTION_DOWN.
		this.setBackgroundDrawable(drawable);
		this.hdbg = hdrawable;
		this.dbg = drawable;
		hdbgset = true;
		dbgset = true;
		hbgresidset = false;
		bgresidset = false;
		hbgcolorset = false;
		bgcolorset = false;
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
			if (highlightset) {
				if (highlight) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
				} else {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
				}
			}
			// Not consuming the event lets the layout's own onTouchEvent and click handling still
			// run.
			return false;
		}

	}

}
