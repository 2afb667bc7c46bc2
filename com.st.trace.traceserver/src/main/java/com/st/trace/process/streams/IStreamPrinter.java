package com.st.trace.process.streams;

/**
 * Prints the output of an external process.
 */
public interface IStreamPrinter {

	/**
	 * @param line
	 *            one line of output
	 */
	public void print(String line);
}
