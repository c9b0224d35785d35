/*
 * Opens the service provider editor for the provider descriptor that is first in the Service
 * Providers view selection, read through the window's selection service. Any other first element,
 * or an empty selection, does nothing.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorInput;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorPart;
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

public class EditServiceProviderHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);

		// With several elements selected, only the first is edited, and only if it is a provider
		// descriptor.
		if(selection.getFirstElement() instanceof WebServiceProviderDescriptor){
			WebServiceProviderDescriptor descriptor = (WebServiceProviderDescriptor)selection.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// The editor opens without being activated, and the page reuses an editor already
				// open on an equal input. A failure to open is logged only.
				page.openEditor(new WebServiceProviderEditorInput(descriptor), WebServiceProviderEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}

		return null;
	}
}
