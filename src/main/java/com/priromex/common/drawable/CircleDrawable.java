/*
 * Fills a circle of one color at the center of the drawable's bounds, with its radius capped at
 * half the shorter side so it fits. Alpha and color filter calls are ignored, and opacity is
 * reported as unknown.
 */
package com.priromex.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    private int color;
    private int r = 12;
    
    public CircleDrawable(int color){
    	this.color = color;
    }
    public CircleDrawable(int color, int r){
    	this.color = color;
    	this.r = r;
    }
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();		
		Paint paint = new Paint();
    	paint.setColor(color);
    	
    	Path path = new Path();
    	int x = bounds.left + (bounds.right - bounds.left)/2;
    	int y = bounds.top + (bounds.bottom - bounds.top)/2;
    	int minlen = bounds.right - bounds.left;
    	if(minlen > (bounds.bottom - bounds.top))
    		minlen = bounds.bottom - bounds.top;
    	// Example: bounds 40 by 20 give minlen 20, and with r at 12 the diameter 24 exceeds it, so
    	// r becomes 10. The capped value is stored in r and used by later draws.
    	if(minlen < r*2)
    		r = minlen/2;
    	path.addCircle(x, y, r, Path.Direction.CW);
    	
    	canvas.drawPath(path, paint);	
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	
	@Override
    protected void onBoundsChange(Rect bounds) {
	}
}
