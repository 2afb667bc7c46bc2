/*
 * Stops the TraceServer process held by the status manager by destroying it and then blocking
 * until it has exited; when no process is recorded, the command does nothing.
 */
package com.st.trace.traceserver.handlers;

import com.st.trace.traceserver.TraceServerActivator;
import com.st.trace.traceserver.manager.TraceServerStatusManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class TraceServerStopHandler extends AbstractHandler{
    /**
     * The Command ID
     */
    public static final String COMMAND_ID = "com.st.trace.traceserver.commands.TraceServerStopCommand"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try{
            TraceServerStatusManager statusManager=TraceServerStatusManager.getInstance();
            Process process = statusManager.getProcess();
            if (process != null){
                process.destroy();
                try {
                // Blocks the calling thread until the process ends; the catch right after it logs
                // any interruption here, so the outer handler is not reached for it.
                process.waitFor();
                }catch(Exception e){TraceServerActivator.getDefault().logCaughtException(e);}

            }
        }catch(Exception e){
            TraceServerActivator.getDefault().logCaughtException(e);
        }
        return null;
    }
}
