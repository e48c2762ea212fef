/*
 * Checks two device helpers under Robolectric: the code NetworkType gives for the active network,
 * and Brightness reading back a level set in percent. typeOf fakes the connectivity service's
 * active network before each reading, so one activity serves every case.
 */
package com.belsatec.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belsatec.unity.net.NetworkType;
import com.belsatec.unity.tool.Brightness;
import com.selrarel.shinchan.qa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * A null type leaves no active network; otherwise the network is connected, of the given type,
	 * with the given extra info.
	 */
	private static int typeOf(Activity activity, Integer type, String extraInfo) {
		NetworkInfo info = null;
		if (type != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			shadowOf(info).setExtraInfo(extraInfo);
		}
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
		return new NetworkType(activity).GetNetworkType();
	}

	@Test
	public void networkTypeFollowsActiveNetwork() throws Exception {
		Activity activity = StartApp.start(null);
		// Expected codes are 0 with no network, 1 for Wi-Fi, 2 and 3 for mobile with the two
		// extra-info values, and 0 for mobile with no extra info.
		assertEquals(0, typeOf(activity, null, null));
		assertEquals(1, typeOf(activity, ConnectivityManager.TYPE_WIFI, null));
		assertEquals(2, typeOf(activity, ConnectivityManager.TYPE_MOBILE, "CMNET"));
		assertEquals(3, typeOf(activity, ConnectivityManager.TYPE_MOBILE, "uninet"));
		assertEquals(0, typeOf(activity, ConnectivityManager.TYPE_MOBILE, null));
	}

	@Test
	public void brightnessIsSetInPercentAndReadAsFraction() throws Exception {
		Brightness brightness = new Brightness(StartApp.start(null));
		brightness.SetBrightness(50);
		// Setting 50 is expected to read back as 127/255, the whole part of 255 × 50 / 100 =
		// 127.5; a delta of 0 demands that exact float.
		assertEquals(127 / 255f, brightness.GetBrightness(), 0f);
	}
}
