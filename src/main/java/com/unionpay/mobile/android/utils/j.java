package com.unionpay.mobile.android.utils;

import android.util.Log;

public final class j {

	public static void c(String tag, String message) {
		Log.i(tag, message);
	}
}
