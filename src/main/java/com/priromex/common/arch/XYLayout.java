/*
 * A ViewGroup that places each child at a pixel offset from its padded top-left corner, or snaps
 * it to an edge or the centre when x or y holds a LayoutParams sentinel. onMeasure sizes the group
 * to the furthest extent any visible child reaches, and onLayout positions each visible child by
 * its measured size. Both read the same LayoutParams, which XML inflation builds from layout_x and
 * layout_y. The group also holds a free-form property map, and when built from code it swaps its
 * background between a normal and a highlight resource on touch.
 */
package com.priromex.common.arch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class XYLayout extends ViewGroup {

	/**
	 * x and y each hold either a pixel offset or one of the sentinel constants below.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;
		public int y;

		/**
		 * Copy constructor. Copies the width and height of the source.
		 *
		 * @param source The layout params to copy from.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			// Only width and height carry over; x and y stay 0, so the child sits at the top-left
			// offset.
			super(source);
		}

		/**
		 * LEFT, RIGHT and CENTER are tested on x, and TOP, BOTTOM and CENTER on y; the comparisons
		 * use ==, so only these exact values snap.
		 */
		public final static int LEFT = -31302;
		public final static int RIGHT = -31301;
		public final static int CENTER = -31300;
		public final static int BOTTOM = -31328;
		public final static int TOP = -31329; 
		
		public LayoutParams(int w, int h, int x, int y) {
			super(w, h);
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Reads layout_x and layout_y as plain pixels with no namespace, else as dimensions in the
		 * android namespace; a missing attribute gives 0.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			// Index 0 is layout_x and index 1 is layout_y, following this array's order.
			TypedArray a = c.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_x, android.R.attr.layout_y });
			// A value with no namespace goes through Integer.parseInt, so it must be a bare
			// integer: "40" gives 40, while "40px" throws NumberFormatException.
			String x = attrs.getAttributeValue(null, "layout_x"), y = attrs.getAttributeValue(null, "layout_y");
			this.x = x != null ? Integer.parseInt(x) : a.getDimensionPixelOffset(0, 0);
			this.y = y != null ? Integer.parseInt(y) : a.getDimensionPixelOffset(1, 0);
			a.recycle();
		}

		@Override
		public String debug(String output) {
			return output + "Absolute.LayoutParams={width=" +
				Integer.toString(width) + ", height=" + Integer.toString(height) +
				" x=" + this.x + " y=" + this.y +"}";
		}
	}
	
	/**
	 * Normal and highlight background ids read by TouchListener; both are 0 until setBackground
	 * sets them.
	 */
	private int bgresid;
	private int hbgresid;
	
	/**
	 * Holds arbitrary caller values; neither measuring nor layout reads it.
	 */
	private HashMap<String,Object> propMap = new HashMap<String,Object>();
	
	public XYLayout(Context context) {
		super(context);
		// Only this constructor installs the touch highlight; the attribute constructors used for
		// XML inflation leave it off.
		this.setOnTouchListener(new TouchListener());
	}
	
	public XYLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XYLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setProperty(String property,Object value){
		propMap.put(property, value);
	}
	
	public Object getProperty(String property){
		return propMap.get(property);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The measured size is the furthest right and bottom edge any visible child reaches, plus
		// padding.
		int count = getChildCount();
		
		int maxHeight = 0;
		int maxWidth = 0;

		// The spec sizes stand in for the final size when placing CENTER, RIGHT and BOTTOM
		// children.
		int specwidth = MeasureSpec.getSize(widthMeasureSpec);
		int specheight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Find out how big everyone wants to be
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for(int i =0;i< count;i++) {
			View child = getChildAt(i);
					
			if(child.getVisibility() != GONE){
				// The cast holds because checkLayoutParams makes addView convert any other params
				// type first.
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
						
				if (lp.x == LayoutParams.LEFT) {
					int childRight = child.getMeasuredWidth();
					maxWidth = Math.max(maxWidth, childRight);
				} else if (lp.x == LayoutParams.CENTER) {
					// A centred child reaches half the spec plus half its width: a spec of 480 and
					// a width of 100 give 240 + 50 = 290.
					int childRight = specwidth/2 + child.getMeasuredWidth()/2;
					maxWidth = Math.max(maxWidth, childRight);
				} else if (lp.x == LayoutParams.RIGHT) {
					// A right-aligned child claims the whole spec width, whatever its own size.
					int childRight = specwidth;
					maxWidth = Math.max(maxWidth,childRight);
				} else {
					// Plain offset: x = 20 and a width of 100 give an extent of 120.
					int childRight = lp.x + child.getMeasuredWidth();
					maxWidth = Math.max(maxWidth, childRight);
				}
					
				if (lp.y == LayoutParams.TOP) {
					int childBottom = child.getMeasuredHeight();
					maxHeight = Math.max(maxHeight, childBottom);
				} else if (lp.y == LayoutParams.CENTER) {
					int childBottom = specheight/2 + child.getMeasuredHeight()/2;
					maxHeight = Math.max(maxHeight, childBottom);
				} else if (lp.y == LayoutParams.BOTTOM) {
					int childBottom = specheight;
					maxHeight = Math.max(maxHeight,childBottom);
				} else {
					int childBottom = lp.y + child.getMeasuredHeight();
					maxHeight = Math.max(maxHeight, childBottom);	
				}
			}
		}
			
		// Account for padding too
		maxWidth += getPaddingLeft() + getPaddingRight() ;
		maxHeight += getPaddingTop() + getPaddingBottom();

		// Check against minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
					
		// resolveSize keeps the result within an AT_MOST limit and takes the spec size under
		// EXACTLY.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
		
	}
	

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params wrap their content at offset 0, 0.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// The inner box left after padding, from which the edge and centre positions are computed.
		int width = Math.abs(r-l)  - getPaddingLeft() - getPaddingRight();
		int height = Math.abs(b-t) - getPaddingTop() - getPaddingBottom();
		
		for(int i =0;i<count;i++) {
			View child = getChildAt(i);
			
			if(child.getVisibility() != GONE){
				XYLayout.LayoutParams lp = (XYLayout.LayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight(); 
				
				// Each of the nine sentinel pairs maps to one anchor spot inside the inner box.
				if (lp.x == LayoutParams.LEFT && lp.y == LayoutParams.TOP) {
					int childLeft = getPaddingLeft();
					int childTop = getPaddingTop();
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			
				} else if (lp.x == LayoutParams.CENTER && lp.y == LayoutParams.TOP) {
					// Centring: an inner width of 400 and a child of 100 give a left of padding +
					// 150.
					int childLeft = getPaddingLeft() + (width - childWidth)/2;
					int childTop = getPaddingTop();
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.RIGHT && lp.y == LayoutParams.TOP) {
					// Right edge: an inner width of 400 and a child of 100 give a left of padding
					// + 300.
					int childLeft = getPaddingLeft() + width - childWidth;
					int childTop = getPaddingTop();
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.LEFT && lp.y == LayoutParams.CENTER) {
					int childLeft = getPaddingLeft();
					int childTop = getPaddingTop() +  (height - childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.CENTER && lp.y == LayoutParams.CENTER) {
					int childLeft = getPaddingLeft() + (width - childWidth)/2;
					int childTop = getPaddingTop() + (height - childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.RIGHT && lp.y == LayoutParams.CENTER) {
					int childLeft = getPaddingLeft() + width - childWidth;
					int childTop = getPaddingTop() +  (height - childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.LEFT && lp.y == LayoutParams.BOTTOM) {
					int childLeft = getPaddingLeft();
					int childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.CENTER && lp.y == LayoutParams.BOTTOM) {
					int childLeft = getPaddingLeft() + (width - childWidth)/2;
					int childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else if (lp.x == LayoutParams.RIGHT && lp.y == LayoutParams.BOTTOM) {
					int childLeft = getPaddingLeft() + width - childWidth;
					int childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					
				} else {
					// Any other pair, including a sentinel mixed with a number, uses x and y as
					// raw offsets from the padded corner.
					int childLeft = getPaddingLeft() + lp.x;
					int childTop = getPaddingTop() + lp.y;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				}		
			}
			
		}
		

	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new XYLayout.LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof XYLayout.LayoutParams;
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Converts foreign params, keeping width and height with x and y at 0.
		return new XYLayout.LayoutParams(p);
	}
	
	// Swaps the background between the highlight and normal resources while pressed
	private class TouchListener implements OnTouchListener {

		/**
		 * Returns false so the touch still reaches the view's other handling; while both ids are
		 * still 0, setBackgroundResource(0) clears the background.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(hbgresid);
			}
			
			// CANCEL also restores the normal background, so an interrupted press does not leave
			// the highlight showing.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(bgresid);
			}

			return false;
		}
		
	}
	
	/**
	 * The normal resource is applied at once; the highlight shows only on a press, and only where
	 * TouchListener was installed.
	 */
	public void setBackground(int highlightResId, int normalResId) {
		setBackgroundResource(normalResId);
		hbgresid = highlightResId;
		bgresid = normalResId;
	}
	
}
