/*
 * Exercises Statistics end to end under Robolectric: init, onEvent writing JSON lines to the cache
 * file, flush handing them to a DataListener, failures reaching the ErrorHandler, and screen
 * broadcasts saving run times to SharedPreferences. collect copies handed events into handed, and
 * errors::add collects ErrorHandler calls, so each test asserts on plain lists.
 */
package com.fentenix.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentenix.common.AppState;
import com.fentenix.statistics.callback.DataListener;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> handed = new ArrayList<String>();
	private final List<Exception> errors = new ArrayList<Exception>();
	private final DataListener collect = events -> handed.addAll(events);

	@Before
	public void uninitialized() {
		// Statistics is a process-wide singleton: each test starts from an uninitialized state.
		AppState.init(null);
	}

	@Test
	public void nothingBeforeInitAndInitTakesEffectOnce() throws Exception {
		// Before init, onEvent and flush must do nothing and throw nothing, and getCacheFile must
		// be null.
		Statistics.onEvent("main", "level_start", null);
		Statistics.flush();
		assertNull(Statistics.getCacheFile());
		Statistics.init(app, collect, null, errors::add);
		// A second init is ignored, so the first listener stays; init alone creates no file and
		// hands nothing.
		Statistics.init(app, events -> {}, null, null);
		assertSame(collect, Statistics.dataListener);
		assertTrue(!Statistics.getCacheFile().exists() && handed.isEmpty());
	}

	@Test
	public void eventsAreStoredThenHandedInOrderAndEmptied() throws Exception {
		Statistics.init(app, collect, null, errors::add);
		Statistics.onEvent("main", "level_start", Map.of("level", "1"));
		Statistics.onEvent("main", "level_end", null);
		// Two onEvent calls give two lines before any flush.
		assertEquals(2, Files.readAllLines(Statistics.getCacheFile().toPath()).size());
		// flush hands the lines oldest first, with params as a nested JSON object; a null params
		// still yields a line, and the file is deleted afterwards.
		Statistics.flush();
		assertEquals("level_start", new JSONObject(handed.get(0)).getString("event"));
		assertEquals("1", new JSONObject(handed.get(0)).getJSONObject("params").getString("level"));
		assertEquals("level_end", new JSONObject(handed.get(1)).getString("event"));
		assertTrue(!Statistics.getCacheFile().exists() && errors.isEmpty());
	}

	@Test
	public void listenerFailureReachesErrorHandlerAndEventsStay() throws Exception {
		// Reporter clears the store only after onData returns, so here the exception reaches the
		// error handler and the one line stays for a later flush.
		Statistics.init(app, events -> {
			throw new IllegalStateException("offline");
		}, null, errors::add);
		Statistics.onEvent("main", "level_start", null);
		Statistics.flush();
		assertEquals("offline", errors.get(0).getMessage());
		assertEquals(1, Files.readAllLines(Statistics.getCacheFile().toPath()).size());
	}

	@Test
	public void screenOffAndOnStoreRunTimes() {
		Statistics.init(app, collect, null, errors::add);
		SharedPreferences times = app.getSharedPreferences("statistics_run_time", 0);
		// init is expected to register for screen broadcasts, and idling delivers them: screen off
		// writes only pause_time, and screen on then adds resume_time.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(times.contains("pause_time") && !times.contains("resume_time"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(times.contains("resume_time"));
	}
}
