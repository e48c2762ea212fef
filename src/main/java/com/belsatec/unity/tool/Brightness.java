/*
 * Writes and reads the system screen brightness setting through the activity's content resolver,
 * taking a percentage in and handing back a fraction between 0 and 1.
 */
package com.belsatec.unity.tool;

import android.app.Activity;
import android.provider.Settings;

public class Brightness {
	private Activity mActivity = null;
	
	public Brightness(Activity currentActivity) {
		mActivity = currentActivity;
	}
	
	public void SetBrightness(int val) {
		// Scales 0–100 onto 0–255; for 50 the result is 127.5, truncated to 127.
		Settings.System.putInt(mActivity.getContentResolver(),  
                Settings.System.SCREEN_BRIGHTNESS, (int) (val / 100f * 255)); 
	}
	
	public float GetBrightness() {
		int current = Settings.System.getInt(mActivity.getContentResolver(),  
                Settings.System.SCREEN_BRIGHTNESS, 0);
		return current / 255f;
	}
}
