package com.st.trace.process.streams;

/**
 * Printer that drops everything.
 */
public class NullStreamPrinter implements IStreamPrinter {

	/**
	 * Used by the start handler when no printer is declared.
	 */
	public void print(String line) {
	}
}
