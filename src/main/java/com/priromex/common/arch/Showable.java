/*
 * Callback that MainFrame's UI switch calls on a view as it is hidden.
 */
package com.priromex.common.arch;

public interface Showable {
	void onUnShow();
}
