/*
 * Opens the web service editor for the web service descriptor that is first in the Service
 * Providers view selection. Other first elements and an empty selection do nothing.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.editor.WebServiceEditorInput;
import com.soltanor.mv.tool.editor.WebServiceEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EditWebServiceHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);

		// A multi-selection opens one editor, for the first element only.
		if(selection.getFirstElement() instanceof WebServiceDescriptor){
			WebServiceDescriptor webServiceDescriptor = (WebServiceDescriptor)selection.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// The editor is opened without activation, and an editor already open on an equal
				// input is reused. A PartInitException is logged, and nothing is shown to the
				// user.
				page.openEditor(new WebServiceEditorInput(webServiceDescriptor), WebServiceEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}

		return null;
	}
}
