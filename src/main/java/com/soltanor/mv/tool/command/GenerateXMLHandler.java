/*
 * Declares a command whose execute does nothing and returns null, and whose enablement depends on
 * the first element selected in the servers view, read through the window's selection service.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;

/**
 * Handler class responsible for the Generate XML command.
 */
public class GenerateXMLHandler extends AbstractHandler implements IHandler {

	/**
	 * The constructor.
	 */
	public GenerateXMLHandler() {
	}

	/**
	 * Does nothing.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

	/**
	 * Command is enabled if the selected node is an instance of
	 * <code>SubroutineDescriptor</code> or <code>FileDescriptor</code>.
	 */
	public boolean isEnabled() {

		ISelectionService selectionService = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService();
		// The view's selection is cast straight to a structured selection, and the window's
		// selection service is used here rather than the view's own viewer.
		IStructuredSelection selection = (IStructuredSelection) selectionService
				.getSelection(ServersView.VIEW_ID);

		// An empty selection yields a null first element, which fails both instanceof tests and so
		// disables the command.
		Object obj = selection.getFirstElement();

		if (obj instanceof FileDescriptor || obj instanceof SubroutineDescriptor) {

			return true;

		} else {

			return false;

		}

	}
}
