/*
 * Gives all four colour arguments the same colour, with 0.5 as the position.
 */
package com.priromex.common.drawable;

/**
 * A rounded rectangle of one colour.
 */
public class RoundRectDrawable extends FourColorRoundRectDrawable {

	public RoundRectDrawable(int color) {
		super(color, color, color, color, 0.5f);
	}
}
