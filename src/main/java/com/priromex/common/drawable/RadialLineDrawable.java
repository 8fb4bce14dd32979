/*
 * Builds a new Paint and RadialGradient on every draw from the current bounds, so the gradient
 * follows size changes without keeping any state beyond the two colours.
 */
package com.priromex.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills the bounds with a radial gradient: centerColor in the middle, edgeColor at the farther
 * edge. Drawn over a thin line it gives a line that fades towards its ends.
 */
public class RadialLineDrawable extends Drawable {
	private int centerColor;
	private int edgeColor;

	public RadialLineDrawable(int centerColor, int edgeColor) {
		this.centerColor = centerColor;
		this.edgeColor = edgeColor;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius is half the longer side, so bounds of 200 by 4 give 100 and edgeColor is
		// reached at both short ends; CLAMP keeps edgeColor beyond the radius.
		float radius = Math.max(bounds.width(), bounds.height()) / 2f;
		// Empty bounds would give a radius of 0, which RadialGradient rejects, so nothing is
		// drawn.
		if (radius <= 0) {
			return;
		}
		Paint paint = new Paint();
		paint.setShader(new RadialGradient(bounds.exactCenterX(), bounds.exactCenterY(), radius,
				centerColor, edgeColor, Shader.TileMode.CLAMP));
		canvas.drawRect(bounds, paint);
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
}
