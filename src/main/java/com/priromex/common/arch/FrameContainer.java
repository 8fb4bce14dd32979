/*
 * Contract for any object that can hand out its MainFrame instance.
 */
package com.priromex.common.arch;

public interface FrameContainer {
	public MainFrame getMainFrame();
}
