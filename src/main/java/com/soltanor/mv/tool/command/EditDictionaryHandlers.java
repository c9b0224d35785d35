/*
 * Command handler bound to the Servers view selection whose enablement is false in every case.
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
import org.eclipse.ui.PlatformUI;

public class EditDictionaryHandlers extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServersView.VIEW_ID);

		if(selection.getFirstElement() instanceof SubroutineDescriptor){
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		// Both branches return false, whether or not the first selected element is a file
		// descriptor. The workbench therefore treats the command as disabled and does not run
		// execute.
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServersView.VIEW_ID);

		if(selection.getFirstElement() instanceof FileDescriptor){
			return false;
		}

		return false;
	}

}
