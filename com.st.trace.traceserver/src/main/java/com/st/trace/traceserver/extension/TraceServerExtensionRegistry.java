package com.st.trace.traceserver.extension;

import com.st.trace.process.IExecutableFinder;
import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.traceserver.TraceServerActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * TraceServer Handlers Registry. 
 */
public class TraceServerExtensionRegistry {

	/** The handlers configuration extension point id. */
	public static final String EXTENSION_POINT_PROVIDER = "com.st.trace.traceserver.handlers.configuration";

	/** The singleton instance. */
	private static TraceServerExtensionRegistry instance = null;

	/** The list of all TraceServer handlers. */
	private List<TraceServerHandlersConfigExtension> extensions;

	/**
	 * @return singleton instance of the registry.
	 */
	public static TraceServerExtensionRegistry getInstance() {
		// Built once on first call and cached for the plugin's lifetime, so contributions are read
		// only once.
		if (instance == null) {
			instance = new TraceServerExtensionRegistry();
		}
		return instance;
	}

	/**
	 * Construct a new instance.
	 */
	private TraceServerExtensionRegistry() {
		try {
			extensions = new ArrayList<TraceServerHandlersConfigExtension>();
			loadExtensions();
		} catch (CoreException e) {
			// Needs the activator started, because getDefault() must be non-null here.
			TraceServerActivator.getDefault().getLog().log(e.getStatus());
		}
	}

	/**
	 * Loads all contributed TraceServer handlers extensions.
	 * 
	 * @throws CoreException
	 *             at any invalid extension.
	 */
	private void loadExtensions() throws CoreException {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(EXTENSION_POINT_PROVIDER);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			for (IConfigurationElement elem : exts[i].getConfigurationElements()) {
				// One entry per configuration element, in registry order; that order decides which
				// contribution getFinder and getPrinter use.
				extensions.add(new TraceServerHandlersConfigExtension(elem));
			}
		}
	}

	/**
	 * @return the list of all registered handler extensions.
	 */
	public List<TraceServerHandlersConfigExtension> getExtensions() {
		// This is the internal list itself, so changes made through it change what getFinder and
		// getPrinter see.
		return extensions;
	}

	/**
	 * @return the contributed finder. By default the first contributed
	 *         elements.
	 */
	public IExecutableFinder getFinder() {
		if (!extensions.isEmpty()) {
			// Only the first contribution is consulted; if its finder cannot be created this
			// returns null and later contributions are not tried.
			return extensions.get(0).getFinder();
		}

		// Null when nothing is contributed; callers must handle it.
		return null;
	}

	/**
	 * @return the contributed stream printer. By default the first contributed
	 *         elements.
	 */
	public IStreamPrinter getPrinter() {
		if (!extensions.isEmpty()) {
			return extensions.get(0).getPrinter();
		}

		return null;
	}

}
