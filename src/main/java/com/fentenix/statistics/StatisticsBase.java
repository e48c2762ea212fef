/*
 * Records each event as one JSON line in its own EventCache; register keeps a single process-wide
 * instance, and reporter stays null until something sets it.
 */
package com.fentenix.statistics;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the event store and its reporter, and records events into the store.
 */
public abstract class StatisticsBase {

	private static StatisticsBase registered = null;

	protected final EventCache store = new EventCache();

	protected Reporter reporter = null;

	static void register(StatisticsBase instance) {
		registered = instance;
	}

	/**
	 * Null params become an empty JSON object, and time is the wall clock in milliseconds. Any
	 * failure, in building the JSON or in writing the file, is only logged, so callers never see
	 * an exception.
	 */
	protected void recordEvent(String activity, String eventId, Map keyValueParams) {
		try {
			JSONObject event = new JSONObject().put("activity", activity).put("event", eventId)
					.put("params", keyValueParams == null ? new JSONObject() : new JSONObject(keyValueParams))
					.put("time", System.currentTimeMillis());
			store.add(event.toString());
		} catch (Exception e) {
			Log.w("Statistics", "recordEvent", e);
		}
	}
}
