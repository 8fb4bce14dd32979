/*
 * Fills the bounds with a top-to-bottom two-color gradient in a rectangle whose right corners are
 * rounded with a fixed radius of 10 and whose left corners stay square.
 */
package com.priromex.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RightConerTwoColorRectDrawable extends Drawable {
	private int upcolor;
	private int downcolor;
	public RightConerTwoColorRectDrawable(int upcolor, int downcolor){
		this.upcolor = upcolor;
		this.downcolor = downcolor;
	}
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();		
		Paint paint = new Paint();
    	paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, upcolor, downcolor, Shader.TileMode.CLAMP));  
    	
    	Path path = new Path();
    	path.moveTo(bounds.left, bounds.top);
    	path.addRoundRect(new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom), 10, 10, Path.Direction.CW);
    	// A 10-pixel strip on the left edge covers the round rectangle's left corners. Its width
    	// equals the corner radius of 10, so the whole curve on that side is hidden.
    	path.addRect(new RectF(bounds.left,bounds.top,bounds.left+10,bounds.bottom), Path.Direction.CW);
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
