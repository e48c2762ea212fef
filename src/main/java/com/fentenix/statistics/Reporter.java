package com.fentenix.statistics;

import java.util.List;

/**
 * Hands the stored events to the DataListener given to Statistics.init, then empties the store.
 */
final class Reporter {

	private final EventCache cache;

	Reporter(EventCache cache) {
		this.cache = cache;
	}

	EventCache getCache() {
		return cache;
	}

	void flush() {
		// This is the same monitor the cache methods lock. An event added during the hand-off
		// therefore waits and is not deleted unseen.
		synchronized (cache) {
			try {
				List<String> events = cache.read();
				if (!events.isEmpty() && Statistics.dataListener != null) {
					// The store is cleared only after onData returns. If onData throws, the events
					// stay for the next flush.
					Statistics.dataListener.onData(events);
					cache.clear();
				}
			} catch (Exception e) {
				if (Statistics.errorHandler != null) {
					Statistics.errorHandler.onError(e);
				}
			}
		}
	}
}
