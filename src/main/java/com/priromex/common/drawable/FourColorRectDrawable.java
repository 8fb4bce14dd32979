/*
 * Passes its colours and position through unchanged and fixes the final constructor argument at 0.
 */
package com.priromex.common.drawable;

/**
 * FourColorRoundRectDrawable with square corners.
 */
public class FourColorRectDrawable extends FourColorRoundRectDrawable {

	public FourColorRectDrawable(int upstartcolor, int upendcolor, int downstartcolor, int downendcolor, float position) {
		super(upstartcolor, upendcolor, downstartcolor, downendcolor, position, 0);
	}
}
