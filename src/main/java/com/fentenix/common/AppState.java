package com.fentenix.common;

import android.content.Context;

/**
 * The application context that the library works in; without one it stays uninitialized.
 */
public final class AppState {

	private static volatile Context context = null;

	/**
	 * Keeps the application context rather than ctx itself, so a passed activity is not held. Null
	 * makes the library uninitialized again.
	 */
	public static void init(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
