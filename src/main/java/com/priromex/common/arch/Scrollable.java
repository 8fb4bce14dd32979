/*
 * Reports whether scrolling is possible for the given left and top values.
 */
package com.priromex.common.arch;

public interface Scrollable {
	boolean isScrollable(int left, int top);
}
