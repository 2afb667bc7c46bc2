package com.st.trace.traceserver.tests;

import com.st.trace.process.IExecutableFinder;
import com.st.trace.process.streams.IStreamPrinter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finder answering the stand-in's path (or null when told), and printer recording the lines.
 */
public class TestConfiguration implements IExecutableFinder, IStreamPrinter {

	/**
	 * Volatile because the test thread sets it and the handler reads it on the UI thread.
	 */
	public static volatile boolean found = true;

	/**
	 * The printer thread appends while the test thread reads.
	 */
	public static final List<String> lines = new CopyOnWriteArrayList<String>();

	public String getExecutablePath() {
		return found ? System.getProperty("traceserver.path") : null;
	}

	public void print(String line) {
		lines.add(line);
	}
}
