/*
 * Keeps the TraceServer state as a ProcessStatusManager: the running process through the
 * superclass, plus the listening port and the wrapper object. The instance is the one registered
 * with the workbench source provider service under ID. Clearing the process also resets the port
 * to undefined, so a stopped server does not keep its old port.
 */
package com.st.trace.traceserver.manager;

import com.st.trace.process.ProcessStatusManager;
import com.st.trace.traceserver.TraceServerConstants;
import com.st.trace.traceserver.TraceServerWrapper;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public class TraceServerStatusManager extends ProcessStatusManager{
    public static final String ID = "com.st.trace.traceserver.TraceServerStatusManager"; //$NON-NLS-1$
    public static final String RUNNING_ID = "com.st.trace.traceserver.TraceServerStatus"; //$NON-NLS-1$

    /**
     * Needs a running workbench, and the provider registered under ID must be of this class or the
     * cast throws ClassCastException.
     */
    public static TraceServerStatusManager getInstance(){
        // Get the source provider service
        ISourceProviderService sourceProviderService = PlatformUI
                .getWorkbench().getService(ISourceProviderService.class);
        // Get the TraceServer status source provider
        TraceServerStatusManager statusManager = (TraceServerStatusManager) sourceProviderService
                .getSourceProvider(TraceServerStatusManager.ID);
        return statusManager;
    }

    /**
     * Starts undefined and returns to that value whenever setProcess receives null.
     */
    private int port=TraceServerConstants.UNDEFINED_PORT;
    private TraceServerWrapper wrapper=null;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getRunningId() {
        return RUNNING_ID;
    }

    /**
     * @param port the TraceServer port to set
     */
    public void setPort(int port){
        this.port=port;
    }

    /**
     * @return the TraceServer port
     */
    public int getPort(){
        return port;
    }

    /**
     * @return the Server wrapper
     */
    public TraceServerWrapper getWrapper() {
        return wrapper;
    }

    /**
     * @param wrapper the server wrapper to set
     */
    public void setWrapper(TraceServerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void setProcess(Process process) {
        super.setProcess(process);
        if (process == null){
            setPort(TraceServerConstants.UNDEFINED_PORT);
        }
    }


}
