package com.belsatec.unity.tool;

import android.app.Activity;
import android.provider.Settings;

public class Brightness {
	private Activity mActivity = null;
	
	public Brightness(Activity currentActivity) {
		mActivity = currentActivity;
	}
	
	public void SetBrightness(int val) {
		float temp = val / 100f;
		Settings.System.putInt(mActivity.getContentResolver(),  
                Settings.System.SCREEN_BRIGHTNESS, (int) (temp * 255)); 
	}
	
	public float GetBrightness() {
		int current = Settings.System.getInt(mActivity.getContentResolver(),  
                Settings.System.SCREEN_BRIGHTNESS, 0);
		float temp = current / 255f;
		return temp;
	}
}
