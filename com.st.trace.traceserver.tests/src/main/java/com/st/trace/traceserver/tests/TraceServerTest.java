/*
 * Runs the TraceServer commands, actions and status line through the workbench and checks the
 * process, port, output and enablement they produce. Each test gets the shared status manager and
 * resets the static TestConfiguration switch and line buffer. Afterwards it ends any process the
 * manager's wrapper still holds and waits until the manager reports stopped. UI work goes through
 * Display.syncCall or syncExec, while the test thread polls with waitUntil because output and
 * status updates can arrive later than the calls that cause them.
 */
package com.st.trace.traceserver.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.trace.traceserver.TraceServerActivator;
import com.st.trace.traceserver.TraceServerWrapper;
import com.st.trace.traceserver.actions.TraceServerStartAction;
import com.st.trace.traceserver.actions.TraceServerStopAction;
import com.st.trace.traceserver.manager.TraceServerStatusManager;
import com.st.trace.traceserver.utils.TraceServerStatusLine;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TraceServerTest {

	private static final String START = "com.st.trace.traceserver.commands.TraceServerStartCommand";
	private static final String STOP = "com.st.trace.traceserver.commands.TraceServerStopCommand";

	private final Display display = Display.getDefault();
	private TraceServerStatusManager manager;

	@Before
	public void setUp() {
		manager = display.syncCall(TraceServerStatusManager::getInstance);
		// These fields are static and shared by all tests, so a value left by one test would carry
		// into the next.
		TestConfiguration.found = true;
		TestConfiguration.lines.clear();
	}

	@After
	public void endStandIn() throws Exception {
		TraceServerWrapper wrapper = manager.getWrapper();
		if (wrapper != null && wrapper.getProcess() != null) {
			wrapper.getProcess().destroy();
			// Waiting for exit means the next test does not start while this process is still
			// alive.
			wrapper.getProcess().waitFor();
		}
		// The running state may change only after the end of the process is noticed, so it is
		// polled rather than checked once.
		waitUntil(() -> !manager.isRunning());
	}

	@Test
	public void startRunsTheServerOnTheDefaultPortAndPrintsItsOutput() throws Exception {
		execute(START);
		assertTrue(manager.getWrapper().waitForInitialization(10000));
		// Initialization alone does not mean the output is collected; the first line is the
		// "[Exec]" title with the quoted path and the second is the server's own line.
		waitUntil(() -> manager.isRunning() && TestConfiguration.lines.size() >= 2);
		assertEquals(9977, manager.getPort());
		assertTrue(TestConfiguration.lines.get(0).startsWith("[Exec] \"" + System.getProperty("traceserver.path") + "\""));
		assertEquals("TraceServer listening on port 9977", TestConfiguration.lines.get(1));
	}

	@Test
	public void startTakesTheNextPortWhenTheDefaultIsUsed() throws Exception {
		// Holding 9977 makes the port search skip it, so the wrapper picks 9978 and passes it as
		// --port=9978.
		try (ServerSocket taken = new ServerSocket(9977)) {
			execute(START);
			TraceServerWrapper wrapper = manager.getWrapper();
			assertEquals(9978, wrapper.getPort());
			assertTrue(wrapper.getBuilder().command().contains("--port=9978"));
			assertTrue(wrapper.waitForInitialization(10000));
		}
	}

	@Test
	public void startWhileRunningReplacesTheOldProcess() throws Exception {
		execute(START);
		TraceServerWrapper first = manager.getWrapper();
		assertTrue(first.waitForInitialization(10000));
		// Processes are compared by identity, waiting until the manager points at the first
		// wrapper's process.
		waitUntil(() -> manager.getProcess() == first.getProcess());
		execute(START);
		TraceServerWrapper second = manager.getWrapper();
		// isAlive is checked without waiting, so the second start must already have ended the
		// first process when execute returns.
		assertFalse(first.getProcess().isAlive());
		assertTrue(second.waitForInitialization(10000));
		waitUntil(() -> manager.getProcess() == second.getProcess());
		// The pause gives the first process's end notice time to arrive; it must not clear the
		// manager's process, because that is no longer the same object.
		Thread.sleep(500);
		assertSame(second.getProcess(), manager.getProcess());
		assertEquals(9977, manager.getPort());
	}

	@Test
	public void startWithoutExecutableLogsAnErrorAndStartsNothing() throws Exception {
		TestConfiguration.found = false;
		List<IStatus> logged = new CopyOnWriteArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		TraceServerActivator.getDefault().getLog().addLogListener(listener);
		try {
			TraceServerWrapper before = manager.getWrapper();
			execute(START);
			waitUntil(() -> logged.stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR
					&& s.getMessage().startsWith("TraceServer executable not found")));
			// The same wrapper is still there, so a missing executable creates no new one.
			assertSame(before, manager.getWrapper());
			assertFalse(manager.isRunning());
			assertTrue(TestConfiguration.lines.isEmpty());
		} finally {
			TraceServerActivator.getDefault().getLog().removeLogListener(listener);
		}
	}

	@Test
	public void stopEndsTheProcessAndDisablesItself() throws Exception {
		execute(START);
		TraceServerWrapper wrapper = manager.getWrapper();
		assertTrue(wrapper.waitForInitialization(10000));
		// The stop command is run only after it becomes enabled.
		waitUntil(() -> isEnabled(STOP));
		execute(STOP);
		assertFalse(wrapper.getProcess().isAlive());
		// The port reads -1 once stopped, and these can change later than the process dies, hence
		// the poll.
		waitUntil(() -> !manager.isRunning() && manager.getPort() == -1 && !isEnabled(STOP));
	}

	@Test
	public void actionsStartAndStopFollowingTheStopCommandEnablement() throws Exception {
		TraceServerStopAction stop = new TraceServerStopAction();
		// The action's enablement is refreshed on the UI thread before it is read.
		display.syncExec(stop::updateEnablementState);
		assertFalse(stop.isEnabled());
		display.syncExec(new TraceServerStartAction()::run);
		assertTrue(manager.getWrapper().waitForInitialization(10000));
		// Each poll refreshes enablement again, since the action only reports the state from its
		// last update.
		waitUntil(() -> {
			display.syncExec(stop::updateEnablementState);
			return stop.isEnabled();
		});
		display.syncExec(stop::run);
		waitUntil(() -> !manager.isRunning());
	}

	@Test
	public void statusLineShowsItsTextAndAClickOpensTheStartStopMenu() throws Exception {
		Menu[] shown = new Menu[1];
		// Records the last Menu shown anywhere on the display; other widgets leave the stored
		// value as it was.
		Listener filter = e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0];
		Shell shell = display.syncCall(() -> new Shell(display));
		try {
			String text = display.syncCall(() -> {
				StatusLineManager statusLine = new StatusLineManager();
				statusLine.createControl(shell);
				TraceServerStatusLine line = new TraceServerStatusLine("test");
				statusLine.add(line);
				statusLine.update(true);
				line.updateContent("TraceServer stopped", null);
				display.addFilter(SWT.Show, filter);
				for (Control child : ((Composite) statusLine.getControl()).getChildren())
					if (child.getData() == line) {
						child.notifyListeners(SWT.MouseUp, new Event());
						return ((CLabel) child).getText();
					}
				return null;
			});
			assertEquals("TraceServer stopped", text);
			// The menu may be shown later than the click, so the test waits for both items.
			waitUntil(() -> shown[0] != null && display.syncCall(shown[0]::getItemCount) == 2);
			// With nothing running, Start is enabled and Stop is not.
			assertEquals("Start TraceServer true, Stop TraceServer false", display.syncCall(() -> {
				MenuItem[] items = shown[0].getItems();
				return items[0].getText() + " " + items[0].isEnabled() + ", " + items[1].getText() + " " + items[1].isEnabled();
			}));
		} finally {
			display.syncExec(() -> {
				display.removeFilter(SWT.Show, filter);
				shell.dispose();
			});
		}
	}

	private void execute(String commandId) throws Exception {
		display.syncCall(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null));
	}

	private boolean isEnabled(String commandId) {
		return display.syncCall(() -> PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId).isEnabled());
	}

	/**
	 * Checks up to 100 times, 100 ms apart, about 10 s in all, then asserts once more so a
	 * condition that never holds fails the test; one that first holds on the third check returns
	 * after about 200 ms.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
