package com.st.trace.process;

import com.st.trace.traceserver.TraceServerActivator;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread that tells its listeners that a process runs, waits for it to end, and tells them so.
 */
public class ProcessMonitorThread extends Thread {

	private final Process process;

	private final List<ProcessStatusMonitorListener> listeners = new ArrayList<ProcessStatusMonitorListener>();

	public ProcessMonitorThread(String name, Process process) {
		super(name);
		this.process = process;
		// Daemon, so it does not keep the JVM alive.
		setDaemon(true);
	}

	/**
	 * Add listeners before start(); run() reads the list without locking.
	 */
	public void addListener(ProcessStatusMonitorListener listener) {
		listeners.add(listener);
	}

	public void run() {
		// Listeners hear of the process only once this thread runs, not when it is created.
		for (ProcessStatusMonitorListener listener : listeners)
			listener.processStarted(process);
		try {
			process.waitFor();
		} catch (Exception e) {
			TraceServerActivator.getDefault().logCaughtException(e);
		}
		for (ProcessStatusMonitorListener listener : listeners)
			listener.processTerminated(process);
	}
}
