/*
 * Wraps the workbench command registered under the stop handler's command ID as a JFace action.
 * Running it executes that command with no parameters, and its enabled state copies the command's.
 * The command is looked up again on each call, and exceptions are logged through the activator
 * instead of propagating.
 */
package com.st.trace.traceserver.actions;

import com.st.trace.traceserver.TraceServerActivator;
import com.st.trace.traceserver.handlers.TraceServerStopHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Action that stops the TraceServer through its stop command.
 *
 */
public class TraceServerStopAction extends Action {

	/**
	 * Sole constructor
	 */
	public TraceServerStopAction(){
		super("Stop TraceServer");
	}
	
	/**
	 * Skips execution when the command is missing or disabled; executeWithChecks still throws for
	 * undefined, disabled or unhandled commands, and those exceptions are logged here.
	 */
	public void run()
		{
			try {
				Command cmd = getCommand();
				if((cmd != null) && (cmd.isEnabled())) {
					Map<String, Object> parameters = new HashMap<String, Object>();
					ExecutionEvent evt = new ExecutionEvent(cmd, parameters, null, null);
					cmd.executeWithChecks(evt);
				}
	
			} catch (Exception e) {
				TraceServerActivator.getDefault().logCaughtException(e);
			}
		}
	
	/**
	 * Updates the enable state of this action
	 */
	public void updateEnablementState()
		{
			Command cmd = getCommand();
			setEnabled((cmd != null) && (cmd.isEnabled()));
	}
	
	/**
	 * Returns null when the service lookup throws, so run does nothing and updateEnablementState
	 * disables the action.
	 */
	private Command getCommand()	
	{
		Command command = null;
		try {
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			command = commandService.getCommand(TraceServerStopHandler.COMMAND_ID);
		} catch(Exception e) {
			TraceServerActivator.getDefault().logCaughtException(e);
		}
		return command;
	}
	
}
