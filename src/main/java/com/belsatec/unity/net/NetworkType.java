/*
 * Reports the active network as an integer code: 1 for Wi-Fi, 2 for a mobile link whose extra info
 * is cmnet in any letter case, 3 for other mobile links and 0 otherwise.
 */
package com.belsatec.unity.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {
	private Activity mActivity;

	public NetworkType(Activity currentActivity) {
		mActivity = currentActivity;
	}

	public int GetNetworkType() {
		int netType = 0; // 0:None, 1:Wifi, 2:2G/3G CMNET, 3: 2G/3G Other
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				// A mobile link with null or empty extra info skips this branch and reports 0, the
				// same as no connection.
				if (extraInfo != null && !extraInfo.isEmpty()) {
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = 2;
					} else {
						netType = 3;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI)
				netType = 1;
		}

		return netType;

	} 
}
