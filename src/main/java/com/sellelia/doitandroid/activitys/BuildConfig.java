package com.sellelia.doitandroid.activitys;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
