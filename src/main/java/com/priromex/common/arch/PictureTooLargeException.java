/*
 * Checked exception with only a no-argument constructor, carrying no message.
 */
package com.priromex.common.arch;

public class PictureTooLargeException extends Exception {

	private static final long serialVersionUID = 561558006162874740L;
	
	
	public PictureTooLargeException() {
		super();
	}

}
