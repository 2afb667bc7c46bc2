package com.st.trace.process;

/**
 * Finds the executable of an external process.
 */
public interface IExecutableFinder {

	/**
	 * @return the executable path, or <b>null</b> if not found.
	 */
	public String getExecutablePath();
}
