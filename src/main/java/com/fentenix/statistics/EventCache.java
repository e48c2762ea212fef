/*
 * Keeps recorded events as lines of one file in the app's files directory: add appends a line,
 * read returns every line in file order, and clear deletes the file. All three lock this instance,
 * so Reporter can hold the same lock across a read and a clear.
 */
package com.fentenix.statistics;

import com.fentenix.common.AppState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The event store: one event a line in a private file of the app.
 */
final class EventCache {

	/**
	 * AppState must be initialized first, since a null context would throw here.
	 */
	File getFile() {
		return new File(AppState.getContext().getFilesDir(), "statistics_events");
	}

	synchronized void add(String event) throws IOException {
		Files.write(getFile().toPath(), Collections.singletonList(event), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	synchronized List<String> read() throws IOException {
		File file = getFile();
		// A missing file reads as an empty list, so nothing recorded yet is not an error.
		return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
	}

	synchronized void clear() {
		getFile().delete();
	}
}
