package com.st.trace.traceserver;

/**
 * A common constant class for the TraceServer
 */
public interface TraceServerConstants
{
	/**
	 * Sentinel for no port chosen; -1 is never a valid port.
	 */
	public static final int UNDEFINED_PORT = -1;
	public static final int DEFAULT_TRACESERVER_PORT = 9977;
	
	/**
	 * Highest port, 20 above the default.
	 */
	public static final int MAX_TRACESERVER_PORT = 9997;
	
}
