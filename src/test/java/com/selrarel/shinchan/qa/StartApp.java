package com.selrarel.shinchan.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.selrarel.shinchan.qa.sdk.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Robolectric stands in for Android and this class does the host's part once.
 * mvn -q test -Dtest=StartApp -Dimsi=460011234567890 -Dorder=42 -Dproduct=001
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Gives the SIM the subscriber id (null: no SIM), starts the manifest's application and launches the launcher. */
	public static Activity start(String imsi) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application before a SIM can be given: give it, then run its onCreate again.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		app.onCreate();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void run() throws Exception {
		Activity activity = start(System.getProperty("imsi"));
		Adapter adapter = Adapter.getIstance();
		System.out.println("adapter: " + adapter.getAdapterFactory().getClass().getSimpleName());
		adapter.init();
		adapter.payOrderInfo(System.getProperty("order", "1"), "", System.getProperty("product", "001"), "", "", "", "",
				"1", "");
		shadowOf(Looper.getMainLooper()).idle();
		adapter.logout();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		if (exit != null) {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("exit dialog: " + (exit != null) + ", finishing: " + activity.isFinishing());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
