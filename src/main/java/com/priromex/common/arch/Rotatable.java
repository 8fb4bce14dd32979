package com.priromex.common.arch;

/**
 * <p>
 * 	If an interface is implemented, the autorotation of current activity is enabled.
 * </p>
 * @see Returnable
 * @see Showable
 * @see Scrollable
 *
 */
public interface Rotatable {

}
