package com.st.trace.traceserver;

import com.st.trace.process.ProcessMonitorThread;
import com.st.trace.process.ProcessStatusMonitorListener;
import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.process.streams.StreamPrinterThread;
import com.st.trace.traceserver.manager.TraceServerStatusManager;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Used to launch the TraceServer in a separate process/environment.
 */
public class TraceServerWrapper {

	/** The cached executable path. **/
	private final String executablePath;

	/** The stream printer used to send the messages. **/
	private final IStreamPrinter printer;

	/** The launched process instance. **/
	private Process process;

	/** The cached process builder. **/
	private ProcessBuilder builder;
	
	/** The cached TraceServer port **/
	private int port;
	
	/**
	 * Builds a title describing the command line and the working directory.
	 * 
	 * @param builder
	 *            the builder instance.
	 * @return command string.
	 */
	private static String createTitle(ProcessBuilder builder) {
		try {
			// Example: the command ["a", "--port=9978"] gives [Exec] "a" "--port=9978" with a
			// trailing space, then an [In  ] line when a working folder is set.
			StringBuilder str = new StringBuilder("[Exec] ");
			for (String s : builder.command()) {
				str.append("\"").append(s).append("\" ");
			}

			File f = builder.directory();
			if (f != null)
				str.append("\n[In  ] \"").append(f.getAbsolutePath()).append("\"");

			return str.toString();
		} catch (Exception e) {
			TraceServerActivator.getDefault().logCaughtException(e);
		}
		// A null title makes the printer thread skip it.
		return null;
	}
	
    public static TraceServerStatusManager getStatusManager() {
        return TraceServerStatusManager.getInstance();
    }
	

	/**
	 * The instantiation of a TraceServerWrapper.
	 * 
	 * @param executable
	 *            the executable path
	 * @param printer
	 *            the printer to display the messages from the launched process.
	 */
	public TraceServerWrapper(String executable, IStreamPrinter printer) {
		executablePath = executable;
		this.printer = printer;
		this.process = null;
		this.builder = null;
		this.port = TraceServerConstants.DEFAULT_TRACESERVER_PORT;
	}

	/**
	 * Perform the actual execution of the launched process.
	 * 
	 * @return the launched process instance.
	 */
	public Process execute() {
		// Cleared first, so any failure below returns null rather than an earlier process.
		process = null;
		try {
			
			// Retrieve the status manager
			TraceServerStatusManager statusManager = getStatusManager();
			
	
			// Must come before setPort below: clearing the process resets the manager's port to
			// undefined.
			if(statusManager.isRunning()) {
				statusManager.terminate(true);
			}
			

			List<String> command = new ArrayList<String>();
			command.add(executablePath);

			// Check port availability
			port = getFirstAvailablePort();
			// In this case no wrapper is registered and nothing starts.
			if(port == TraceServerConstants.UNDEFINED_PORT) {
				IStatus status = new Status(IStatus.ERROR,
						TraceServerActivator.PLUGIN_ID, 
						"No port available for TraceServer in range [" 
						+TraceServerConstants.DEFAULT_TRACESERVER_PORT
						+", "+TraceServerConstants.MAX_TRACESERVER_PORT+"].");

				TraceServerActivator.getDefault().getLog().log(status);
				return process;
			}
			
			// Check if port is not default port
			if(port != TraceServerConstants.DEFAULT_TRACESERVER_PORT) {
				
				// Windows takes /port=N, other systems take --port=N.
				if(Platform.OS_WIN32.equals(Platform.getOS())) 
					command.add("/port="+port);
				else
					command.add("--port="+port);
			}

			
			// Sets TraceServer port
			statusManager.setPort(port);
			
			// Sets TraceServer wrapper
			statusManager.setWrapper(this);
			
			builder = new ProcessBuilder(command);

			// Set the working directory of the builder.
			File wd = new File(executablePath).getParentFile();
			builder.directory(wd);
			
			// Prepends the executable's folder, so shared libraries next to it are found first.
			if(!Platform.OS_WIN32.equals(Platform.getOS())) {
				Map<String, String> env = builder.environment();
				String ldlibpath = env.get("LD_LIBRARY_PATH");
				if (ldlibpath == null) {
					env.put("LD_LIBRARY_PATH", wd.getAbsolutePath());
				} else {
					env.put("LD_LIBRARY_PATH", wd.getAbsolutePath() + ":" + ldlibpath);
				}
			}

			// Error output is merged into the one stream read below, so it is printed too and
			// cannot fill an unread pipe.
			process = builder.redirectErrorStream(true).start();

			StreamPrinterThread consoleThread = new StreamPrinterThread("TraceServer Output Stream Consumer",
					process.getInputStream(), this.printer, createTitle(builder));
			consoleThread.start();
			
			// The manager gets the process only when this thread runs, so isRunning may still be
			// false when execute returns.
			ProcessMonitorThread monitorThread = new ProcessMonitorThread("TraceServer Monitor", process);
			monitorThread.addListener(new ProcessStatusMonitorListener(statusManager));
			monitorThread.start();

		} catch (Exception e) {
			TraceServerActivator.getDefault().logCaughtException(e);
		}
		return process;
	}

	
	/**
	 * Retrieves the first available port for the TraceServer. 
	 * @return a port number, between TraceServerConstants.DEFAULT_TRACESERVER_PORT 
	 * and TraceServerConstants.MAX_TRACESERVER_PORT, or TraceServerConstants.UNDEFINED_PORT
	 * if no port available.
	 */
	public int getFirstAvailablePort() {
		// The upper bound is excluded: ports from DEFAULT_TRACESERVER_PORT to MAX_TRACESERVER_PORT
		// - 1 are tried.
		for(int i=TraceServerConstants.DEFAULT_TRACESERVER_PORT; i< TraceServerConstants.MAX_TRACESERVER_PORT; i++) {
			if(checkPortAvailability(i)) return i;
		}
			
		return TraceServerConstants.UNDEFINED_PORT;
	}

	/**
	 * Waits for TraceServer initialization
	 * @param waitTime the maximum time to wait in milliseconds
	 * @return <b>true</b> if the TraceServer terminate initialization before the specified time elapsed, <br>
	 * <b>false</b> otherwise
	 * @throws InterruptedException if the waiting thread was interrupted.
	 */
	public boolean waitForInitialization(long waitTime) throws InterruptedException {
		long time = 0L;
		// Polls every 100 ms, and a busy port counts as initialized whoever holds it. With
		// waitTime 250, checks run at 0, 100 and 200 ms.
		while(time < waitTime) {
			if(!checkPortAvailability(port)) return true;
			Thread.sleep(100L);
			time += 100L;
		}
			
		return false;
	}

	/**
	 * Checks if the specified server port is not used
	 * @param port the port number
	 * @return <b>false</b> if the specified port is already used, <br>
	 * <b>true</b> otherwise
	 */
	public boolean checkPortAvailability(int port) {
		ServerSocket socket = null ;
		DatagramSocket datagram = null ;
		 
		try {
			// Both sockets are closed before returning, so the port is free again when this
			// returns true.
			socket = new ServerSocket(port);
			socket.setReuseAddress(true);
			datagram = new DatagramSocket(port);
			datagram.setReuseAddress(true);
		} catch (Exception e) {
			return false ;
		} finally {
			if ( datagram != null ) datagram.close();
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {}
			} 
		}
		return true;
	}

	/**
	 * @return the executable path
	 */
	public String getExecutablePath() {
		return executablePath;
	}

	/**
	 * @return the communication port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the builder instance used to invoke the TraceServer process.
	 */
	public ProcessBuilder getBuilder() {
		return builder;
	}

	/**
	 * @return the stream printer used in the execute method to display the
	 *         process messages
	 */
	public IStreamPrinter getPrinter() {
		return printer;
	}

	/**
	 * @return the process instance
	 */
	public Process getProcess() {
		return process;
	}

}
