/*
 * Opens the product's about dialog, parented to the shell that is active when the command runs.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.ui.ProductAboutDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Shows the 'About' Dialog
 */
public class ShowAboutDialogHandler extends AbstractHandler implements IHandler {

	/**
	 * constructor.
	 */
	public ShowAboutDialogHandler() {
		super();
	}

	/**
	 * Execution of the Command.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked lookup throws an ExecutionException instead of returning null when the event
		// has no active shell.
		ProductAboutDialog dialog = new ProductAboutDialog(HandlerUtil.getActiveShellChecked(event));
		dialog.open();
		return null;
	}
}
