/*
 * Callback with one method, called on a keyboard popup.
 */
package com.priromex.common.arch;

public interface KeyBoardListener {
	void OnKeyBoardPopup();
}
