/*
 * Copies a process stream to a printer line by line on a daemon thread, with an optional title
 * line first, until the stream reaches its end.
 */
package com.st.trace.process.streams;

import com.st.trace.traceserver.TraceServerActivator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that prints a title, then each line of a stream until it ends.
 */
public class StreamPrinterThread extends Thread {

	private final InputStream input;

	private final IStreamPrinter printer;

	private final String title;

	public StreamPrinterThread(String name, InputStream input, IStreamPrinter printer, String title) {
		super(name);
		this.input = input;
		this.printer = printer;
		this.title = title;
		setDaemon(true);
	}

	public void run() {
		if (title != null)
			printer.print(title);
		// The reader, and the stream under it, is closed when the loop ends; a read failure is
		// logged rather than thrown and ends the copy.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String line;
			while ((line = reader.readLine()) != null)
				printer.print(line);
		} catch (Exception e) {
			TraceServerActivator.getDefault().logCaughtException(e);
		}
	}
}
