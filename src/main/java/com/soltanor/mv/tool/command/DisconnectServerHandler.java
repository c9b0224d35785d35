/*
 * Disconnects the server connection that is first in the Servers view selection and refreshes the
 * tree. The command is enabled only while that connection reports itself connected.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DisconnectServerHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServersView viewPart = (ServersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServersView.VIEW_ID);

		IStructuredSelection selection = (IStructuredSelection)viewPart.getCommonViewer().getSelection();

		// No empty check is needed: an empty selection has a null first element, which fails the
		// instanceof test, so nothing happens.
		if(selection.getFirstElement() instanceof MvConnectionDescriptor){
			((MvConnectionDescriptor)selection.getFirstElement()).disconnect();

			// Refreshes so the tree reflects the disconnected state of the connection.
			viewPart.getCommonViewer().refresh();	
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServersView.VIEW_ID);

		MvConnectionDescriptor descriptor = null;
		// A selection whose first element is not a connection descriptor, including an empty one,
		// disables the command.
		if(!selection.isEmpty()){
			if(selection.getFirstElement() instanceof MvConnectionDescriptor){
				descriptor = (MvConnectionDescriptor)selection.getFirstElement();
			}
		}

		if(descriptor != null){
			return descriptor.isConnected();
		}

		return false;
	}

}
