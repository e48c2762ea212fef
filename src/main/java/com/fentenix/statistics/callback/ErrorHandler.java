package com.fentenix.statistics.callback;

/**
 * Receives what failed while the stored events were handed on.
 */
public interface ErrorHandler {
	/**
	 * Gets read failures and whatever onData throws; in both cases the events stay stored.
	 */
	void onError(Exception error);
}
