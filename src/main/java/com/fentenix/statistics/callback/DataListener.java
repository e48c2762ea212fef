package com.fentenix.statistics.callback;

import java.util.List;

/**
 * Receives the stored events on flush, oldest first, one JSON object each.
 */
public interface DataListener {
	/**
	 * Reporter calls this only with a non-empty list. If it throws, the events are kept.
	 */
	void onData(List<String> events);
}
