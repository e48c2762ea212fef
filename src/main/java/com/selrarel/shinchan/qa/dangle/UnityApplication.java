/*
 * At application start, picks a carrier-specific billing adapter type from the first five digits
 * of the SIM subscriber ID and hands it to the Adapter singleton, which builds the matching
 * implementation.
 */
package com.selrarel.shinchan.qa.dangle;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.selrarel.shinchan.qa.sdk.Adapter;
import com.unicom.shield.UnicomApplicationWrapper;

public class UnityApplication extends UnicomApplicationWrapper {

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("=====> uniUnityApplication OnCreate");
		Adapter.getIstance().onCreate(getAdapterType());
	}

	private int getAdapterType() {
		// Type 1 is the fallback when no subscriber ID is available or the code is not listed.
		int type = 1;
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telManager.getSubscriberId();
		if (subscriberId == null) {
			return type;
		}
		subscriberId = subscriberId.substring(0, 5);
		System.out.print("subscriberId ====> " + subscriberId);
		if (subscriberId == null) {
			return type;
		}
		int sub = Integer.parseInt(subscriberId);
		// For example an ID starting "46001" parses to 46001 and selects type 2, while 46003
		// selects type 3.
		switch (sub) {
		case 46000:
		case 46002:
		case 46007: // 移动
		case 46008:
		case 46020: {
			type = 1;
			System.loadLibrary("");
		}
			break;
		case 46001: // 联通
		case 46006:
		case 46009:
		case 46012:
			type = 2;
			break;

		case 46003: // 电信
		case 46005:
		case 46011:
			type = 3;
			break;
		default:
			break;

		}
		return type;
	}

}
