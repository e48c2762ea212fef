/*
 * Writes an info-level message to the Android log under the given tag.
 */
package com.unionpay.mobile.android.utils;

import android.util.Log;

public final class LogUtil {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
