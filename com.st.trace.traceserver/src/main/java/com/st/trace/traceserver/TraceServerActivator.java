package com.st.trace.traceserver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class TraceServerActivator extends AbstractUIPlugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.st.trace.traceserver";

	// The shared instance
	private static TraceServerActivator plugin;

	/**
	 * Constructor.
	 */
	public TraceServerActivator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The bundle is fully started before getDefault() can return this instance.
		super.start(context);
		// Keep trace of the instance
		plugin = this;
 	}
	/**
	 * The shared instance is cleared before super.stop, so getDefault() returns null during and
	 * after shutdown.
	 */
	public void stop(BundleContext context) throws Exception {
		// reset the instance
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared instance.
	 * @return the shared instance
	 */
	public static TraceServerActivator getDefault() {
		// Null before start and after stop; the registry and extension classes use it without a
		// null check.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Used to report any caught exception/error in the current plugin
	 * @param e
	 *            the exception to report
	 * @return an IStatus object to handle in case the exception has to be wrapped in exception (when
	 *         required)
	 */
	public IStatus logCaughtException(Exception e)
	{
		// getMessage() may be null, so fallback text keeps the logged message from reading "null".
		String message = (e.getMessage()==null) ? "(No message, see the log for more information)" : e.getMessage();
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, "Caught exception: " + message, e);
		getLog().log(status);
		return status;
	}

}
