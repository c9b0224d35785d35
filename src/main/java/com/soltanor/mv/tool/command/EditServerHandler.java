/*
 * Opens the server editor for the connection descriptor that is first in the Servers view
 * selection. Other selections do nothing, and the inherited enablement leaves the command enabled.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.editor.ServerEditorInput;
import com.soltanor.mv.tool.editor.ServerEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EditServerHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServersView.VIEW_ID);

		// Only the first element is used; on an empty selection it is null and the test fails.
		if(selection.getFirstElement() instanceof MvConnectionDescriptor){
			MvConnectionDescriptor descriptor = (MvConnectionDescriptor)selection.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// False opens the editor without giving it focus; a failure to open is logged, not
				// shown to the user.
				page.openEditor(new ServerEditorInput(descriptor), ServerEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}

		return null;
	}

}
