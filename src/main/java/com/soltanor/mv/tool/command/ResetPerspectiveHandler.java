/*
 * Resets the layout of the active window's perspective. It creates the standard workbench
 * reset-perspective action for that window, runs it once and then disposes of it.
 */
package com.soltanor.mv.tool.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Re-set the layout for the Perspective.
 */
public class ResetPerspectiveHandler extends AbstractHandler implements IHandler {

	/**
	 * The constructor.
	 */
	public ResetPerspectiveHandler() {
	}

	/**
	 * Resets the perspective of the active workbench window.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The checked variant throws an ExecutionException when the event has no active workbench
		// window.
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		IWorkbenchAction act = ActionFactory.RESET_PERSPECTIVE.create(window);
		act.run();
		// The action is created for each call, so disposing of it right away frees what it holds
		// on the window.
		act.dispose();
		
		return null;
	}
}
