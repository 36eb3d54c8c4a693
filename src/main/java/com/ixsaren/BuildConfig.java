package com.ixsaren;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
