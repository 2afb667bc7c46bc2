package com.st.trace.traceserver.extension;

import com.st.trace.process.IExecutableFinder;
import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.traceserver.TraceServerActivator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class represents a TraceServer handlers configuration contribution.
 *
 */
public class TraceServerHandlersConfigExtension {

	/** The configuration element. */
	private final IConfigurationElement element;

	/** The finder, only one instance is created. */
	private IExecutableFinder finder;

	/** The output printer, only one instance is created. */
	private IStreamPrinter printer;

	/**
	 * Constructs a new extension.
	 * 
	 * @param element
	 *            the configuration element
	 */
	public TraceServerHandlersConfigExtension(IConfigurationElement element) {
		this.element = element;
		finder = null;
		printer = null;
	}


	/**
	 * @return the finder instance to use.
	 */
	public IExecutableFinder getFinder() {
		// Created once and cached; a failed creation leaves null, so each later call retries and
		// logs again.
		if (finder == null) {
			try {
				// If the contributed class does not implement IExecutableFinder, the cast throws
				// and the exception is caught and logged below.
				finder = (IExecutableFinder) element.createExecutableExtension("finder");
			} catch (Exception e) {
				TraceServerActivator.getDefault().logCaughtException(e);
			}
		}

		return finder;
	}

	/**
	 * @return the stream printer instance to use.
	 */
	public IStreamPrinter getPrinter() {
		// Same caching and retry rule as the finder.
		if (printer == null) {
			try {
				printer = (IStreamPrinter) element.createExecutableExtension("printer");
			} catch (Exception e) {
				TraceServerActivator.getDefault().logCaughtException(e);
			}
		}

		return printer;
	}
}
