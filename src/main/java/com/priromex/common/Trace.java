/*
 * Both methods log the throwable's text as the message with its stack trace attached; they differ
 * only in log level.
 */
package com.priromex.common;

import android.util.Log;

/**
 * Logs caught exceptions to logcat under GlobalData.TraceLogcatTag.
 */
public class Trace {

	public static void debug(Throwable t) {
		Log.d(GlobalData.TraceLogcatTag, String.valueOf(t), t);
	}

	public static void warning(Throwable t) {
		Log.w(GlobalData.TraceLogcatTag, String.valueOf(t), t);
	}
}
