/*
 * Fills the bounds with a rounded rectangle shaded by a vertical four-stop gradient. The upper
 * band blends the two up colors and the lower band blends the two down colors, split at a
 * fractional position. The corner radius comes from the constructor or setRadius and is read on
 * each draw.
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

public class FourColorRoundRectDrawable extends Drawable { 
	private int upstartcolor;
	private int upendcolor;
	private float position;
	private int downstartcolor;
	private int downendcolor;
	private int radius = 5;
	public FourColorRoundRectDrawable(int upstartcolor, int upendcolor, int downstartcolor, int downendcolor, float position){
		this.upstartcolor = upstartcolor;
		this.upendcolor = upendcolor;
		this.position = position;
		this.downstartcolor = downstartcolor;
		this.downendcolor = downendcolor;
	}
	public FourColorRoundRectDrawable(int upstartcolor, int upendcolor, int downstartcolor, int downendcolor, float position, int radius){
		this.upstartcolor = upstartcolor;
		this.upendcolor = upendcolor;
		this.position = position;
		this.downstartcolor = downstartcolor;
		this.downendcolor = downendcolor;
		this.radius = radius;
	}
	public void setRadius(int radius){
		this.radius = radius;
	}
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();		
		Paint paint = new Paint();
    	int[] colors = new int[4];
    	float[] positions = new float[4];
    	colors[0] = upstartcolor;
    	positions[0] = 0;
    	colors[1] = upendcolor;
    	// Stops 1 and 2 share one position, so the color jumps there instead of blending. With
    	// position 0.5 on a 100-pixel height, rows 0 to 50 go from upstart to upend and rows 50 to
    	// 100 go from downstart to downend.
    	positions[1] = position;
    	colors[2] = downstartcolor;
    	positions[2] = position;
    	colors[3] = downendcolor;
    	positions[3] = 1;
    	// The gradient line runs from top to bottom along the left edge, so color varies only
    	// vertically, and CLAMP holds the end colors beyond it.
    	paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, colors, positions, Shader.TileMode.CLAMP));  
    	
    	Path path = new Path();
    	path.moveTo(bounds.left, bounds.top);
    	path.addRoundRect(new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom), radius, radius, Path.Direction.CW);
    	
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
