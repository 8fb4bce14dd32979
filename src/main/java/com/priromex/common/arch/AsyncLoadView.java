/*
 * Callback that MainFrame calls when it switches to a view implementing it.
 */
package com.priromex.common.arch;

public interface AsyncLoadView {
	void onShow();
}
