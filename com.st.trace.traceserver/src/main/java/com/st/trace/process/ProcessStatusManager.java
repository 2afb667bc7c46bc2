package com.st.trace.process;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Source provider holding an external process, publishing its running state.
 */
public abstract class ProcessStatusManager extends AbstractSourceProvider {

	private Process process = null;

	/**
	 * @return the name under which this provider is found
	 */
	public abstract String getId();

	/**
	 * @return the name of the running state variable
	 */
	public abstract String getRunningId();

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
		// Captured now, so the later asynchronous event reports this change even if the process
		// changes again first.
		final Boolean running = Boolean.valueOf(isRunning());
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Source events are fired on the UI thread.
				fireSourceChanged(ISources.WORKBENCH, getRunningId(), running);
			}
		});
	}

	public boolean isRunning() {
		return process != null;
	}

	/**
	 * Ends the process and clears it.
	 * @param wait whether to wait for the process to end
	 */
	public void terminate(boolean wait) throws InterruptedException {
		// Read once, so a setProcess(null) from a monitor thread cannot clear it between the check
		// and destroy.
		Process current = process;
		if (current != null) {
			current.destroy();
			if (wait)
				current.waitFor();
			// With wait false the process is cleared even though it may still be running.
			setProcess(null);
		}
	}

	public Map<String, Object> getCurrentState() {
		Map<String, Object> state = new HashMap<String, Object>();
		// The provider itself is the value of its id variable.
		state.put(getId(), this);
		state.put(getRunningId(), Boolean.valueOf(isRunning()));
		return state;
	}

	public String[] getProvidedSourceNames() {
		return new String[] { getId(), getRunningId() };
	}

	public void dispose() {
	}
}
