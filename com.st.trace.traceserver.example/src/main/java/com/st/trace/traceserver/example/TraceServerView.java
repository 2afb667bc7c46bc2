/*
 * Shows a hint label in the view and adds a status line contribution whose text says whether
 * TraceServer runs and on which port. The contribution's control is kept when created and filled
 * with the status at that moment. After that, the view listens to the status manager as a source
 * provider and refreshes the text on each source change until dispose removes it.
 */
package com.st.trace.traceserver.example;

import com.st.trace.traceserver.manager.TraceServerStatusManager;
import com.st.trace.traceserver.utils.TraceServerStatusLine;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the TraceServer status in its status line; a click on it opens the Start/Stop menu.
 */
public class TraceServerView extends ViewPart implements ISourceProviderListener {

	private TraceServerStatusLine statusLine;

	/** The status line label, created anew each time the status line is filled. */
	private Control label;

	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText("Click the TraceServer status in the status line to start or stop it.");
		statusLine = new TraceServerStatusLine("com.st.trace.traceserver.example.status") {
			protected Control createControl(Composite parent) {
				// The status line may create its control more than once, so each new control
				// replaces the field and gets the current status at once.
				label = super.createControl(parent);
				showStatus();
				return label;
			}
		};
		getViewSite().getActionBars().getStatusLineManager().add(statusLine);
		TraceServerStatusManager.getInstance().addSourceProviderListener(this);
	}

	private void showStatus() {
		// Source changes can arrive before the control exists or after it is disposed, and then
		// nothing is updated.
		if (label != null && !label.isDisposed()) {
			TraceServerStatusManager manager = TraceServerStatusManager.getInstance();
			statusLine.updateContent(manager.isRunning() ? "TraceServer running on port " + manager.getPort()
					: "TraceServer stopped", null);
		}
	}

	public void sourceChanged(int sourcePriority, String sourceName, Object sourceValue) {
		showStatus();
	}

	@SuppressWarnings("rawtypes")
	public void sourceChanged(int sourcePriority, Map sourceValuesByName) {
		showStatus();
	}

	public void setFocus() {
	}

	public void dispose() {
		// Unregistering stops the shared manager from calling back into a disposed view.
		TraceServerStatusManager.getInstance().removeSourceProviderListener(this);
		super.dispose();
	}
}
