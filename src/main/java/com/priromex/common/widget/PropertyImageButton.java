/*
 * ImageView that acts as a button and switches its background and image between a highlight set
 * and a normal set on touch, and also carries a key/value map. Each paired setter stores both
 * variants, shows the normal one at once, and sets boolean flags that say which source (drawable,
 * resource or colour) the touch listener should use. The public single-image overrides clear the
 * image flags. The private show methods change what is displayed without touching those flags,
 * which lets the listener switch images repeatedly.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priromex.common.drawable.FourColorRoundRectDrawable;

import java.util.HashMap;

public class PropertyImageButton extends ImageView {

	/**
	 * The h-prefixed values are shown on press or while highlighted, and the others at rest. A
	 * stored value is used only while its flag below is true, so values left behind by an earlier
	 * setter have no effect.
	 */
	private int hbgcolor, hbgresid, bgcolor, bgresid;
	private int hresid, resid;
	private Drawable hdbg, dbg;
	private Drawable hdimg, dimg;
	/**
	 * After any background setter, exactly one highlight flag and one normal flag among the
	 * drawable, resource and colour flags are true. All flags start false, so with the
	 * one-argument constructor a touch changes nothing until a setter runs.
	 */
	private boolean highlight, highlightset, dbgset, hdbgset, bgcolorset, bgresidset, hbgcolorset, hbgresidset, hresidset, residset, dimgset, hdimgset;

	/**
	 * Created eagerly; getProperty returns null for a key that was never set.
	 */
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public PropertyImageButton(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
		setOnTouchListener(new TouchListener());
	}

	public PropertyImageButton(Context context, int hresid, int resid) {
		super(context);

		setScaleType(ScaleType.CENTER_INSIDE);

		// setDefaultBackground goes through setBackground(Drawable, Drawable), so this constructor
		// ends with both background drawable flags set.
		setImage(hresid, resid);

		setDefaultBackground();

		setOnTouchListener(new TouchListener());
	}

	public void setHighLight(boolean highlight) {
		// highlightset stays true from here on. Touches then keep showing the chosen state instead
		// of following press and release.
		this.highlight = highlight;
		this.highlightset = true;
	}

	public void setDefaultBackground() {
		// The first drawable, in darker greys, becomes the highlight background. The second,
		// lighter one becomes the normal background and is shown immediately.
		setBackground(new FourColorRoundRectDrawable(Color.argb(0xff, 0xc8, 0xc8, 0xc8), Color.argb(0xff, 0xc8, 0xc8, 0xc8), Color.argb(0xff, 0xaf, 0xaf,
				0xaf), Color.argb(0xff, 0xaf, 0xaf, 0xaf), 0.5f), new FourColorRoundRectDrawable(Color.argb(0xff, 0xf0, 0xf0, 0xf0), Color.argb(0xff,
				0xf0, 0xf0, 0xf0), Color.argb(0xff, 0xd7, 0xd7, 0xd7), Color.argb(0xff, 0xd7, 0xd7, 0xd7), 0.5f));
	}

	public void setProperty(String key, Object value) {
		this.propMap.put(key, value);
	}

	public Object getProperty(String key) {
		return this.propMap.get(key);
	}

	public void setBackgroundColor(int hcolor, int color) {
		// The normal colour is shown at once. The drawable references are nulled and the resource
		// and drawable flags are cleared, so only the colour pair drives touches.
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
		// Mixed form: the highlight comes from a drawable and the normal state from a resource, so
		// hdbgset and bgresidset are the active pair.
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

	public void setImage(int hresid, int resid) {
		// The overridden setImageResource clears every image flag, so it must run before the flags
		// are set below. In the reverse order no image flag would survive.
		this.setImageResource(resid);
		this.hresid = hresid;
		this.resid = resid;
		hresidset = true;
		residset = true;
		dimg = null;
		hdimg = null;
		hdimgset = false;
		dimgset = false;
	}

	public void setImage(Drawable hdrawable, int resid) {
		this.setImageResource(resid);
		this.hdimg = hdrawable;
		this.resid = resid;
		hdimgset = true;
		residset = true;
		dimg = null;
		hresidset = false;
		dimgset = false;
	}

	public void setImage(int hresid, Drawable drawable) {
		this.setImageDrawable(drawable);
		this.hresid = hresid;
		this.dimg = drawable;
		hresidset = true;
		dimgset = true;
		hdimg = null;
		residset = false;
		hdimgset = false;
	}

	public void setImage(Drawable hdrawable, Drawable drawable) {
		this.setImageDrawable(drawable);
		this.hdimg = hdrawable;
		this.dimg = drawable;
		hdimgset = true;
		dimgset = true;
		hresidset = false;
		residset = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Any image set outside the paired setters clears the image flags, so later touches leave
		// that image alone.
		super.setImageDrawable(drawable);
		hresidset = false;
		residset = false;
		hdimgset = false;
		dimgset = false;
	}

	@Override
	public void setImageResource(int resid) {
		super.setImageResource(resid);
		hresidset = false;
		residset = false;
		hdimgset = false;
		dimgset = false;
	}

	// 切换显示的图片，但保留已设定的高亮/普通图片
	private void showImageResource(int resid) {
		super.setImageResource(resid);
	}

	private void showImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	/**
	 * Backgrounds are applied to whatever view v is. Image changes go only to PropertyImageButton
	 * views, through the instanceof checks.
	 */
	private class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Once setHighLight has been called, the stored flag decides the look on every event.
			// Otherwise ACTION_DOWN shows the highlight, and ACTION_UP or ACTION_CANCEL the normal
			// state.
			if (highlightset) {
				if (highlight) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
					if (hresidset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageResource(hresid);
					}
					if (hdimgset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageDrawable(hdimg);
					}
				} else {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
					if (residset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageResource(resid);
					}
					if (dimgset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageDrawable(dimg);
					}
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (hdbgset)
						v.setBackgroundDrawable(hdbg);
					if (hbgresidset)
						v.setBackgroundResource(hbgresid);
					if (hbgcolorset)
						v.setBackgroundColor(hbgcolor);
					if (hresidset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageResource(hresid);
					}
					if (hdimgset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageDrawable(hdimg);
					}
				}
				// ACTION_MOVE and other actions change nothing, so the highlight stays until
				// release or cancel.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (dbgset)
						v.setBackgroundDrawable(dbg);
					if (bgresidset)
						v.setBackgroundResource(bgresid);
					if (bgcolorset)
						v.setBackgroundColor(bgcolor);
					if (residset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageResource(resid);
					}
					if (dimgset && v instanceof PropertyImageButton) {
						PropertyImageButton iv = (PropertyImageButton) v;
						iv.showImageDrawable(dimg);
					}
				}
			}
			// Returning false leaves the event unconsumed, so the view's own touch and click
			// handling still runs.
			return false;
		}

	}

}
