/*
 * Drives NotificationService through the Messenger over its binder, then checks the alarms,
 * notifications and cache file it leaves, using Robolectric's shadow alarm and notification
 * managers. send puts a JSON string in a Bundle under "json", sends it with a message code and
 * idles the main looper, so the service has acted before any assertion. schedule sends a
 * one-message request and returns the alarm added last. JUnit builds the fields anew for each
 * test, so every test gets a service from setupService.
 */
package com.belsatec.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	static void send(NotificationService service, int what, String json) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("json", json);
		new Messenger(service.onBind(new Intent())).send(Message.obtain(null, what, bundle));
		// Runs whatever the message queued on the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar at(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	private final NotificationService service = Robolectric.setupService(NotificationService.class);

	/**
	 * Takes the last alarm in the shadow's list, so each call relies on the request adding its
	 * alarm last.
	 */
	private ScheduledAlarm schedule(int nid, int repeat, String time) throws Exception {
		send(service, NotificationService.MSG_SET_VALUE,
				"{\"nid\":" + nid + ",\"repeat\":" + repeat + ",\"message\":\"m\",\"schedule\":\"" + time + "\"}");
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		return scheduled.get(scheduled.size() - 1);
	}

	@Test
	public void scheduleFollowsRepeatMode() throws Exception {
		long now = System.currentTimeMillis();
		// Repeat 0 takes a comma-separated list of h:m:s offsets from now: "0:0:5" and "1:0:0" are
		// expected at now + 5000 ms and now + 3600000 ms, each within one second.
		send(service, NotificationService.MSG_SET_VALUE,
				"{\"nid\":1,\"repeat\":0,\"message\":\"m\",\"schedule\":\"0:0:5,1:0:0\"}");
		assertEquals(now + 5000, alarms.getScheduledAlarms().get(0).triggerAtTime, 1000);
		assertEquals(now + 3600000, alarms.getScheduledAlarms().get(1).triggerAtTime, 1000);

		// Repeat 1 reads h:m:s as a time of day: the first trigger is the next 10:30 within a day,
		// repeating every INTERVAL_DAY.
		ScheduledAlarm daily = schedule(2, 1, "10:30:0");
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		assertEquals(10, at(daily.triggerAtTime).get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at(daily.triggerAtTime).get(Calendar.MINUTE));
		assertTrue(daily.triggerAtTime > now && daily.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);

		// Repeat 2 puts a day of week first: 2 is expected as Calendar.DAY_OF_WEEK 2, Monday, at
		// 8:00, within a week and repeating every 7 days.
		ScheduledAlarm weekly = schedule(3, 2, "2:8:0:0");
		assertEquals(7 * AlarmManager.INTERVAL_DAY, weekly.interval);
		assertEquals(2, at(weekly.triggerAtTime).get(Calendar.DAY_OF_WEEK));
		assertTrue(weekly.triggerAtTime > now && weekly.triggerAtTime <= now + 7 * AlarmManager.INTERVAL_DAY);

		// Repeat 3 puts a day of month first: the 1st at 8:00, no more than 31 days ahead, with a
		// fixed 30-day interval.
		ScheduledAlarm monthly = schedule(4, 3, "1:8:0:0");
		assertEquals(30 * AlarmManager.INTERVAL_DAY, monthly.interval);
		assertEquals(1, at(monthly.triggerAtTime).get(Calendar.DAY_OF_MONTH));
		assertTrue(monthly.triggerAtTime > now && monthly.triggerAtTime <= now + 31 * AlarmManager.INTERVAL_DAY);

		// Requests are expected to be stored in the nfcache file, so the monthly schedule string
		// appears there verbatim.
		String cache = new String(Files.readAllBytes(new File(app.getFilesDir(), "nfcache").toPath()));
		assertTrue(cache.contains("\"schedule\":\"1:8:0:0\""));
	}

	@Test
	public void alarmShowsNotificationWithLabelForEmptyTitle() throws Exception {
		// The number is read before firing: the shown notification must carry it, and the counter
		// then grows by one.
		int number = NotificationService.GetNotificationNumber();
		// Firing delivers the alarm's intent, and idling lets the service post a notification
		// whose id is the nid, 7.
		alarms.fireAlarm(schedule(7, 0, "0:0:5"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification(7);
		// The request has no title, so the label is expected as the title; the text is the
		// message, and tapping opens UnityPlayerActivity.
		assertEquals("Shinchan", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("m", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(number, shown.number);
		assertEquals("com.unity3d.player.UnityPlayerActivity",
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(number + 1, NotificationService.GetNotificationNumber());
	}

	@Test
	public void alarmAfterTaskRemovedStillShowsAndServiceStops() throws Exception {
		// After onTaskRemoved, a firing alarm must still post its notification; onDestroy then has
		// to run without failing.
		service.onTaskRemoved(new Intent());
		alarms.fireAlarm(schedule(7, 0, "0:0:5"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		service.onDestroy();
	}

	@Test
	public void clearCancelsAlarmsAndNotificationsAndResetsNumber() throws Exception {
		// With one notification shown and one alarm pending, a clear must cancel both and reset
		// the counter to 1, and a newly created service must find nothing left to schedule.
		alarms.fireAlarm(schedule(7, 0, "0:0:5"));
		schedule(8, 0, "0:0:5");
		send(service, NotificationService.MSG_CLEAR_NOTIFICATION, null);
		assertEquals(List.of(), alarms.getScheduledAlarms());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(1, NotificationService.GetNotificationNumber());
		Robolectric.setupService(NotificationService.class);
		assertEquals(List.of(), alarms.getScheduledAlarms());
	}

	@Test
	public void recreatedServiceSchedulesCachedMessagesAgain() throws Exception {
		schedule(7, 0, "0:0:5");
		schedule(70000, 0, "0:0:5");
		// A daily message cached three days ago, with no server time.
		long now = System.currentTimeMillis();
		// currtime is set three days back, to check that a stale daily message is still placed no
		// further than a day ahead.
		send(service, NotificationService.MSG_SET_VALUE, "{\"nid\":-2,\"repeat\":1,\"message\":\"m\",\"schedule\":\"10:30:0\","
				+ "\"currtime\":" + (now - 3 * AlarmManager.INTERVAL_DAY) + "}");
		// Resetting the shadow first means the three alarms counted next come only from the new
		// service reading its cache.
		ShadowAlarmManager.reset();
		Robolectric.setupService(NotificationService.class);
		assertEquals(3, alarms.getScheduledAlarms().size());
		// Every trigger, the stale daily one included, must land within a day and a second of now.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			assertTrue(alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY + 1000);
	}

	@Test
	public void incompleteJsonSchedulesNothingAndServiceGoesOn() throws Exception {
		// One request lacks message and the other lacks repeat; neither may schedule anything, and
		// a complete request sent afterwards must still work.
		send(service, NotificationService.MSG_SET_VALUE, "{\"nid\":5,\"repeat\":0,\"schedule\":\"0:0:5\"}");
		send(service, NotificationService.MSG_SET_VALUE, "{\"nid\":6,\"message\":\"m\",\"schedule\":\"0:0:5\"}");
		assertEquals(0, alarms.getScheduledAlarms().size());
		schedule(7, 0, "0:0:5");
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
