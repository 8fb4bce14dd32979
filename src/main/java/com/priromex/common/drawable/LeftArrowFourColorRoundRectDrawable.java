/*
 * Draws a rounded rectangle with a triangular point on its left edge, shaded by a vertical
 * four-stop gradient with a hard color change at position. The triangle's width and tip offset
 * both come from arrorheight. A filler strip squares off the rectangle's left corners so they join
 * the triangle's flat side.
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

public class LeftArrowFourColorRoundRectDrawable extends Drawable { 
	private int upstartcolor;
	private int upendcolor;
	private float position;
	private int downstartcolor;
	private int downendcolor;
	private int radius = 5;
	private int arrorheight = 0;
	public LeftArrowFourColorRoundRectDrawable(int upstartcolor, int upendcolor, int downstartcolor, int downendcolor, float position){
		this.upstartcolor = upstartcolor;
		this.upendcolor = upendcolor;
		this.position = position;
		this.downstartcolor = downstartcolor;
		this.downendcolor = downendcolor;
	}
	public LeftArrowFourColorRoundRectDrawable(int upstartcolor, int upendcolor, int downstartcolor, int downendcolor, float position, int radius, int arrorheight){
		this.upstartcolor = upstartcolor;
		this.upendcolor = upendcolor;
		this.position = position;
		this.downstartcolor = downstartcolor;
		this.downendcolor = downendcolor;
		this.arrorheight = arrorheight;
		this.radius = radius;
	}
	public void setRadius(int radius){
		this.radius = radius;
	}
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();		
		Paint paint = new Paint();
		// A zero or negative arrorheight becomes half the bounds height and is stored, so the tip
		// sits at mid-height. For a 40-pixel height it is 20, which gives points at (left+20,
		// top), (left, top+20) and (left+20, bottom).
		if(arrorheight<=0)
			arrorheight = (bounds.bottom - bounds.top)/2;
    	int[] colors = new int[4];
    	float[] positions = new float[4];
    	colors[0] = upstartcolor;
    	positions[0] = 0;
    	colors[1] = upendcolor;
    	positions[1] = position;
    	colors[2] = downstartcolor;
    	// As in the plain four-color drawable, stops 1 and 2 share one position, so the color
    	// changes sharply there.
    	positions[2] = position;
    	colors[3] = downendcolor;
    	positions[3] = 1;
    	paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, colors, positions, Shader.TileMode.CLAMP));  
    	
    	Path path = new Path();
    	path.moveTo(bounds.left+arrorheight, bounds.top);
    	path.lineTo(bounds.left, bounds.top+arrorheight);
    	path.lineTo(bounds.left+arrorheight, bounds.bottom);
        path.lineTo(bounds.left+arrorheight, bounds.top);
       
    	// A strip radius pixels wide on the rectangle's left side fills in the rounded left
    	// corners, so the body meets the triangle with a straight edge.
    	path.addRect(new RectF(bounds.left+arrorheight, bounds.top, bounds.left+arrorheight+radius, bounds.bottom), Path.Direction.CW);
    	
    	path.addRoundRect(new RectF(bounds.left+arrorheight, bounds.top, bounds.right, bounds.bottom), radius, radius, Path.Direction.CW);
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
