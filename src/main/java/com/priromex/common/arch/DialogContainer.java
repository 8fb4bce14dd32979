/*
 * Contract for an object that supplies a Dialog and can hide the keyboard.
 */
package com.priromex.common.arch;

import com.priromex.common.widget.Dialog;

public interface DialogContainer {
	public Dialog getDialog();
	public Dialog createDialog();
	public void hideKeyboard();
}
