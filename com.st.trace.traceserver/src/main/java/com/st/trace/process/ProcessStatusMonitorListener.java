package com.st.trace.process;

/**
 * Keeps the process of a status manager up to date.
 */
public class ProcessStatusMonitorListener {

	private final ProcessStatusManager manager;

	public ProcessStatusMonitorListener(ProcessStatusManager manager) {
		this.manager = manager;
	}

	/**
	 * Called on the monitor thread; it replaces any process the manager held.
	 */
	public void processStarted(Process process) {
		manager.setProcess(process);
	}

	public void processTerminated(Process process) {
		// a newer process may have replaced this one
		if (manager.getProcess() == process)
			manager.setProcess(null);
	}
}
