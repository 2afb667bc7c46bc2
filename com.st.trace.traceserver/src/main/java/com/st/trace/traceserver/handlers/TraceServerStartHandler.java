/*
 * Runs the TraceServer start command. It asks the extension registry for an executable finder, and
 * only when that finder yields a path does it pick an output printer and pass both to a
 * TraceServerWrapper, whose execute is called at once. A missing finder or path is logged as an
 * error and nothing is launched. A missing printer is replaced by a NullStreamPrinter with a
 * logged warning, so the launch still goes ahead.
 */
package com.st.trace.traceserver.handlers;

import com.st.trace.process.IExecutableFinder;
import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.process.streams.NullStreamPrinter;
import com.st.trace.traceserver.TraceServerActivator;
import com.st.trace.traceserver.TraceServerWrapper;
import com.st.trace.traceserver.extension.TraceServerExtensionRegistry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TraceServerStartHandler extends AbstractHandler{
    /**
     * The Command ID
     */
    public static final String COMMAND_ID ="com.st.trace.traceserver.commands.TraceServerStartCommand"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try{
            // Stays null when no finder is registered, which sends the command to the error branch
            // below.
            String executablePath =null;
            IExecutableFinder finder = TraceServerExtensionRegistry.getInstance().getFinder();
            if (finder != null){
                executablePath =finder.getExecutablePath();
            }
            if (executablePath != null){
                IStreamPrinter printer= TraceServerExtensionRegistry.getInstance().getPrinter();
                // A missing printer does not block the launch; the NullStreamPrinter ensures the
                // wrapper always receives a non-null printer.
                if (printer == null){
                    printer = new NullStreamPrinter();
                    IStatus status = new Status(IStatus.WARNING, TraceServerActivator.PLUGIN_ID, "No printer found, please declare extension point \"com.st.trace.traceserver.handlers.configuration\" in order to print the outputs of the TraceServer process. Using NullStreamPrinter by default." ); //$NON-NLS-1$
                    TraceServerActivator.getDefault().getLog().log(status);
                }
                TraceServerWrapper wrapper = new TraceServerWrapper(executablePath,printer);
                wrapper.execute();
            }
            else{
                IStatus status = new Status(IStatus.ERROR, TraceServerActivator.PLUGIN_ID, "TraceServer executable not found, please fix/declare extension point \"com.st.trace.traceserver.handlers.configuration\" to get the right TraceServer executable path." ); //$NON-NLS-1$
                TraceServerActivator.getDefault().getLog().log(status);
            }
        }catch(Exception e){
            // Any failure during lookup or launch is logged rather than thrown, and the handler
            // returns null in every case.
            TraceServerActivator.getDefault().logCaughtException(e);
        }
        return null;
    }
}
