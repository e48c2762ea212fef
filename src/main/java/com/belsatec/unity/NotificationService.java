/*
 * Schedules local notifications from JSON requests through AlarmManager and shows them when the
 * alarms fire. A request arrives as a Messenger message or a direct call. ProcessMsgValue parses
 * it, caches its JSON by notification id in mCacheMessage and sets one alarm broadcast per
 * schedule entry. LocalNotificationReceiver, registered in onCreate, turns each of those
 * broadcasts into a notification. SaveData writes the cache to a private file, and onCreate
 * reloads the file and replays every cached request, so alarms are set again whenever the service
 * is recreated. DoClearNotification cancels the tracked alarms, removes shown notifications and
 * empties the cache.
 */
package com.belsatec.unity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NotificationService extends Service {
	final String TAG = "NotifyService";

	private String mMsgValue = "";
	private LocalNotificationReceiver mNotificationReceiver = null;
	/**
	 * Maps nid to the request JSON, including any currtime that ProcessMsgValue added. A later
	 * request with the same nid replaces the earlier one. SaveData persists this map and onCreate
	 * replays it.
	 */
	private Map<Integer,String> mCacheMessage = new HashMap<Integer,String>();
	/**
	 * Every PendingIntent scheduled by this instance, kept only in memory so DoClearNotification
	 * can cancel them. After a restart it holds only the alarms rescheduled from the cache.
	 */
	private ArrayList<PendingIntent> mPendingBroadcasts = new ArrayList<PendingIntent>();

	/**
	 * Static counter shown as the notification number. Each shown notification takes the current
	 * value and then raises it by one, and DoClearNotification sets it back to 1.
	 */
	static int mNotificationNumber = 1;
	static final int MSG_SET_VALUE = 12;
	static final int MSG_CLEAR_NOTIFICATION = 13;
	/**
	 * Clients that bind receive this Messenger's binder, and the messages they send are handled by
	 * IncomingHandler.
	 */
	private Messenger mMessenger = new Messenger(new IncomingHandler());

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The Bundle in msg.obj must carry the request under the key json. The request is
			// scheduled first, and then the whole cache is written to disk.
			case MSG_SET_VALUE:
				Bundle bundle = (Bundle) msg.obj;
				mMsgValue = bundle.getString("json");
				ProcessMsgValue(mMsgValue);
				SaveData();
				break;

			case MSG_CLEAR_NOTIFICATION:
				DoClearNotification();
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Shows the notification that an alarm's broadcast carries, with the app's icon, label and launch
	 * intent.
	 */
	class LocalNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mPm, mAppInfo and mPackageName are filled in by ProcessMsgValue, so this relies on
			// at least one request having been processed in this process.
			CharSequence label = mPm.getApplicationLabel(mAppInfo);
			String title = intent.getStringExtra("title");
			if (title == null || title.isEmpty())
				title = label.toString();
			NotificationManager nmgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel id is TAG, the same id given to the Builder below. On Android 8 and
			// later a notification needs an existing channel before it can appear.
			nmgr.createNotificationChannel(new NotificationChannel(TAG, label, NotificationManager.IMPORTANCE_DEFAULT));
			PendingIntent open = PendingIntent.getActivity(context, 0,
					mPm.getLaunchIntentForPackage(mPackageName), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context, TAG).setSmallIcon(mAppInfo.icon)
					.setContentTitle(title).setContentText(intent.getStringExtra("message"))
					.setNumber(GetNotificationNumber()).setContentIntent(open).setAutoCancel(true).build();
			// The notification shows the current counter, and then the counter moves on. With two
			// alarms and no clear in between, the first shows 1 and the second shows 2.
			SetNotificationNumber(GetNotificationNumber() + 1);
			// The default of 100 matches ProcessMsgValue's default nid. Notifying with an id that
			// is already shown replaces that notification, so all schedule entries of one request
			// share one slot.
			nmgr.notify(intent.getIntExtra("nid", 100), notification);
		}
	}

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. onCreate then
		// reloads the cache and sets the alarms again.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The action, category and tp_timer scheme match what ProcessMsgValue puts on every alarm
		// intent, so those broadcasts reach this receiver.
		mNotificationReceiver = new LocalNotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.action.DISPLAY_NOTIFICATION");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addDataScheme("tp_timer");
		registerReceiver(mNotificationReceiver, filter);

		// Each cached JSON is replayed. ProcessMsgValue puts it back under the nid it was saved
		// with, so during the iteration it only replaces the value of an existing key.
		LoadData();
		Iterator<Map.Entry<Integer, String>> iter = mCacheMessage.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<Integer, String> entry = iter.next(); 
			ProcessMsgValue(entry.getValue()); 
		} 
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mNotificationReceiver);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	public Messenger ServiceMessenger() {
		return mMessenger;
	}

	/**
	 * Unlike the MSG_SET_VALUE path, this does not call SaveData, so the request stays only in
	 * memory until a later save.
	 */
	public void DoLocalNotification(String jsonStr) {
		mMsgValue = jsonStr;
		ProcessMsgValue(mMsgValue);
	}

	public void DoClearNotification() {
		// Cancel the existing alarms
		AlarmManager amgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < mPendingBroadcasts.size(); i++) {
			amgr.cancel(mPendingBroadcasts.get(i));
		}
		mPendingBroadcasts.clear();

		// Cancel the notification already appear
		NotificationManager nmgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nmgr.cancelAll();
		
		// Reset the notification number
		mNotificationNumber = 1;
		// Emptying and saving the cache keeps the next onCreate from rescheduling the cleared
		// requests.
		mCacheMessage.clear();
		SaveData();
	}

	/**
	 * Returns the milliseconds from the device clock to the next trigger for one schedule entry.
	 * The calendar starts at curTime, the estimated server time, while startTime is the device
	 * clock, so any server offset ends up in the result. Mode 0 adds H:M:S to curTime. Modes 1, 2
	 * and 3 set a daily, weekly or monthly time and move to the next period once that time has
	 * passed; for the weekly mode, Calendar counts Sunday as 1. Any other mode returns 0.
	 */
	private long GetNotificationDeltaTime(int repeat, String strTime,
			long curTime) {
		String[] timeItems = strTime.split(":");
		Date dt = new Date(curTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// Calculate trigger time (milliseconds)
		long startTime = System.currentTimeMillis();
		long deltaTime = 0;

		if (repeat == 0) {
			// Hour, Minute, Second
			cal.add(Calendar.HOUR, Integer.parseInt(timeItems[0]));
			cal.add(Calendar.MINUTE, Integer.parseInt(timeItems[1]));
			cal.add(Calendar.SECOND, Integer.parseInt(timeItems[2]));
			// Example: with curTime equal to the clock, the entry 00:30:00 gives 1,800,000 ms.
			deltaTime = cal.getTimeInMillis() - startTime;
		} else if (repeat == 1) {
			// Hour, Minute, Second
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeItems[1]));
			cal.set(Calendar.SECOND, Integer.parseInt(timeItems[2]));
			deltaTime = cal.getTimeInMillis() - startTime;
			// Example: at 09:00 the entry 08:00:00 gives -3,600,000, and adding one day turns it
			// into 82,800,000 (23 hours).
			if (deltaTime < 0)
				deltaTime += AlarmManager.INTERVAL_DAY;
		} else if (repeat == 2) {
			// DayOfWeek(1-7), Hour, Minute, Second
			cal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(timeItems[0]));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[1]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeItems[2]));
			cal.set(Calendar.SECOND, Integer.parseInt(timeItems[3]));
			deltaTime = cal.getTimeInMillis() - startTime;
			// 604,800,000 ms is seven days, the same period ProcessMsgValue uses for mode 2.
			if (deltaTime < 0)
				deltaTime += 604800000;
		} else if (repeat == 3) {
			// DayOfMonth, Hour, Minute, Second
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(timeItems[0]));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[1]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeItems[2]));
			cal.set(Calendar.SECOND, Integer.parseInt(timeItems[3]));
			deltaTime = cal.getTimeInMillis() - startTime;
			// A passed day moves one calendar month on and the delta is computed again once. This
			// is unlike the fixed-length rollover of the other modes.
			if (deltaTime < 0) {
				cal.add(Calendar.MONTH, 1);
				deltaTime = cal.getTimeInMillis() - startTime;
			}
		}

		return deltaTime;
	}

	public static int GetNotificationNumber() {
		return mNotificationNumber;
	}

	public static void SetNotificationNumber(int v) {
		mNotificationNumber = v;
	}

	// Package name
	String mPackageName = "";
	// ApplicationInfo
	ApplicationInfo mAppInfo = null;
	// PackageManager
	PackageManager mPm = null;
	final String CACHE_FILE = "nfcache";
	
	/**
	 * The JSON must have repeat, message and schedule. title, nid (default 100), servertime in
	 * seconds and currtime in milliseconds are optional. Any exception, such as a missing required
	 * key or a malformed time, is logged and stops processing, and alarms already set for earlier
	 * schedule entries stay set.
	 */
	private void ProcessMsgValue(String msgValue) {
		// Info data
		String message;
		String title;
		int repeat;
		int id;
		String schedule;
		long serverTime;
		long currTime;
		PendingIntent broadcast;

		try {
			// LocalNotificationReceiver reads these fields when an alarm fires.
			mPackageName = getPackageName();
			mPm = getPackageManager();
			mAppInfo = mPm.getApplicationInfo(mPackageName, 0);

			JSONObject params = new JSONObject(msgValue);
			// Get current time param
			long realCurrentTime = System.currentTimeMillis();
			// With no servertime, nowTime equals the device clock.
			serverTime = realCurrentTime;
			currTime = serverTime;
			repeat = params.getInt("repeat");
			message = params.getString("message");
			schedule = params.getString("schedule");
			// Default title is empty
			title = "";
			id = 100;
			if (params.has("title"))
				title = params.getString("title");
			if (params.has("nid"))
				id = params.getInt("nid");
			if (params.has("servertime"))
				serverTime = params.getLong("servertime") * 1000;
			// When currtime is absent it is written into params. The cached copy then keeps the
			// device time at which servertime was received, so a replay after a restart still
			// measures elapsed time from that moment.
			if (params.has("currtime"))
				currTime = params.getLong("currtime");
			else
				params.put("currtime", currTime);
			// Without servertime, serverTime equals currTime, so nowTime below reduces to the
			// device clock.
			if (!params.has("servertime"))
				serverTime = currTime;

			// nowTime below is the server time plus the time elapsed since currtime. Example:
			// servertime 1,000 (1,000,000 ms), received 5,000 ms ago, gives 1,005,000.
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// Calculate trigger time (milliseconds)
			long deltaTime = 0;
			// Calculate current server time (Maybe wrong due to device time
			// change)
			long nowTime = serverTime + (realCurrentTime - currTime);
			
			// The request is cached only after every required field has parsed, so a request that
			// fails above is never saved or replayed.
			if (mCacheMessage != null ) mCacheMessage.put(id, params.toString());

			// Get trigger time (milliseconds)
			String[] timeItems = schedule.split(",");
			// schedule is a comma-separated list, and each entry gets its own alarm.
			for (int i = 0; i < timeItems.length; i++) {

				deltaTime = GetNotificationDeltaTime(repeat, timeItems[i],
						nowTime);

				// Add more data
				// Calculate new request id
				int requestcode = id + (i + 1) * 1000;

				// Pass parameters to Broadcast
				Intent notificationIntent = new Intent();
				// Example: nid 100 gives request codes 1100, 2100 and so on. The data URI and the
				// request code identify the PendingIntent, so resending a request reuses it,
				// cancels the old alarm and replaces it rather than adding a duplicate.
				notificationIntent
						.setAction("android.media.action.DISPLAY_NOTIFICATION");
				notificationIntent.addCategory("android.intent.category.DEFAULT");
				notificationIntent.setData(Uri.parse("tp_timer:"
						+ requestcode));
				notificationIntent.putExtra("message", message);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("nid", id);
				
				broadcast = PendingIntent.getBroadcast(this, requestcode, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
				
				// Cancel old PendingIntent
				mgr.cancel(broadcast);
				// Save new PendingIntent
				mPendingBroadcasts.add(broadcast);
				// Alarms fire at realCurrentTime plus the delta, and the repeat periods are one
				// day, seven days and a fixed 30 days. Any other repeat value still creates and
				// tracks the PendingIntent but sets no alarm.
				if (repeat == 0)
					mgr.set(AlarmManager.RTC_WAKEUP, realCurrentTime + deltaTime,
							broadcast);
				else if (repeat == 1)
					mgr.setRepeating(AlarmManager.RTC_WAKEUP, realCurrentTime
							+ deltaTime, AlarmManager.INTERVAL_DAY, broadcast);
				else if (repeat == 2)
					mgr.setRepeating(AlarmManager.RTC_WAKEUP, realCurrentTime
							+ deltaTime, 1000 * 60 * 60 * 24 * 7, broadcast);
				else if (repeat == 3)
					mgr.setRepeating(AlarmManager.RTC_WAKEUP, realCurrentTime
							+ deltaTime, 1000L * 60 * 60 * 24 * 30, broadcast);
			}
		} catch (Exception e) {
			Log.d(TAG, "ProcessMsgValue: " + e.getMessage());
		}

	}
	
	/**
	 * Rewrites the whole cache file on each call, one line per entry, and only logs errors.
	 */
	private void SaveData() {
		try {
			FileOutputStream fs = openFileOutput(CACHE_FILE, MODE_PRIVATE);
			BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(fs));
			Iterator<Map.Entry<Integer, String>> iter = mCacheMessage.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry<Integer, String> entry = iter.next(); 
				// The id is written in decimal, and the JSON after it starts with '{'.
				fw.write(entry.getKey().toString());
				fw.write(entry.getValue());
				fw.newLine();
			} 
			fw.flush();
			fw.close();
			fs.close();
		} catch (Exception e) {
			Log.d(TAG, "SaveData: " + e.getMessage());
		}
	}

	private void LoadData() {
		try {
			FileInputStream fs = openFileInput(CACHE_FILE);
			InputStreamReader sr = new InputStreamReader(fs);
			BufferedReader br = new BufferedReader(sr);
			String line = "";
			// Each line is the id in decimal followed by the JSON.
			while ((line = br.readLine()) != null) {
				int jsonStart = line.indexOf('{');
				mCacheMessage.put(Integer.parseInt(line.substring(0, jsonStart)), line.substring(jsonStart));
			} 
			br.close();
			fs.close();
		} catch (Exception e) {
			Log.d(TAG, "LoadData: " + e.getMessage());
		}	
	}
	

}
