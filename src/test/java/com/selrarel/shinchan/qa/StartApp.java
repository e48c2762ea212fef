package com.selrarel.shinchan.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.belsatec.unity.NotificationService;
import com.fentenix.statistics.Statistics;
import com.selrarel.shinchan.qa.sdk.Adapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The README's start: Robolectric stands in for Android and this class does the host's part once.
 * mvn -q test -Dtest=StartApp -Dimsi=460011234567890 -Dorder=42 -Dproduct=001 -Djson='{"repeat":0,...}'
 * -Devents=level_start,level_end
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Gives the SIM the subscriber id (null: no SIM), starts the manifest's application and launches the launcher. */
	public static Activity start(String imsi) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application before a SIM can be given: give it, then run its onCreate again.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		// Runs the application's onCreate a second time so it reads the subscriber id just set.
		app.onCreate();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Launches whichever activity the manifest declares as launcher, not a fixed class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through its start-up callbacks until it is visible.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void run() throws Exception {
		// Without -Dimsi the SIM has no subscriber id.
		Activity activity = start(System.getProperty("imsi"));
		Adapter adapter = Adapter.getIstance();
		System.out.println("adapter: " + adapter.getAdapterFactory().getClass().getSimpleName());
		adapter.init();
		// Order and product default to "1" and "001" when not given.
		adapter.payOrderInfo(System.getProperty("order", "1"), "", System.getProperty("product", "001"), "", "", "", "",
				"1", "");
		shadowOf(Looper.getMainLooper()).idle();
		adapter.logout();
		// logout may show an exit dialog; confirming it finishes the activity.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		if (exit != null) {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("exit dialog: " + (exit != null) + ", finishing: " + activity.isFinishing());
		// Lines logged under the tag "Unity" are what the app sent the game.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to Unity: " + item.msg);
		}
	}

	/** The game's part with NotificationService: binds it and sends MSG_SET_VALUE (12) with -Djson. */
	@Test
	public void notification() throws Exception {
		String json = System.getProperty("json");
		// Skipped unless -Djson is given, as the statistics run is without -Devents.
		if (json == null) {
			return;
		}
		Context app = RuntimeEnvironment.getApplication();
		Bundle bundle = new Bundle();
		bundle.putString("json", json);
		NotificationService service = Robolectric.setupService(NotificationService.class);
		// The intent names the service, as a game binding it would.
		new Messenger(service.onBind(new Intent(app, NotificationService.class))).send(Message.obtain(null, 12, bundle));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		System.out.println("alarms scheduled: " + alarms.getScheduledAlarms().size());
		if (alarm == null) {
			return;
		}
		// Moves the clock forward to the first alarm's time, never backwards, before firing it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis())));
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			System.out.println("notification: " + shown.extras.get(Notification.EXTRA_TITLE) + " / "
					+ shown.extras.get(Notification.EXTRA_TEXT) + " #" + shown.number);
		}
	}

	/** The game's part with the statistics library: init, an event for each of -Devents, flush. */
	@Test
	public void statistics() throws Exception {
		String events = System.getProperty("events");
		if (events == null) {
			return;
		}
		Statistics.init(RuntimeEnvironment.getApplication(), handed -> System.out.println("handed: " + handed), null,
				error -> System.out.println("error: " + error));
		// Each comma-separated name becomes one event in activity "main".
		for (String event : events.split(",")) {
			Statistics.onEvent("main", event, null);
		}
		File cache = Statistics.getCacheFile();
		System.out.println("cache file: " + cache);
		Statistics.flush();
		// After a flush that handed the events on, the file is gone and "(empty)" is printed.
		System.out.println("cache after flush: " + (cache.exists() ? Files.readString(cache.toPath()) : "(empty)"));
	}
}
