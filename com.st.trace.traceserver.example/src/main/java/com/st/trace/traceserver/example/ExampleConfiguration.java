package com.st.trace.traceserver.example;

import com.st.trace.process.IExecutableFinder;
import com.st.trace.process.streams.IStreamPrinter;

/**
 * Finds the TraceServer in the system property "traceserver.path", and prints its output to standard output.
 */
public class ExampleConfiguration implements IExecutableFinder, IStreamPrinter {

	/**
	 * Returns null when the property is unset; the start handler then logs an error and starts
	 * nothing.
	 */
	public String getExecutablePath() {
		return System.getProperty("traceserver.path");
	}

	public void print(String line) {
		System.out.println(line);
	}
}
