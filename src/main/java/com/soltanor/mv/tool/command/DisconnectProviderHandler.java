/*
 * Disconnects the web service provider that is first in the Service Providers view selection. The
 * command stays enabled only while that provider reports itself connected. execute disconnects
 * through the descriptor, rebuilds the tree, reselects the provider and closes its editor last,
 * logging any failure to close it. Only the first selected element is used, so a multi-selection
 * disconnects one provider.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorInput;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DisconnectProviderHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServiceProvidersView viewPart = (ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);

		IStructuredSelection selection = (IStructuredSelection)viewPart.getCommonViewer().getSelection();

		if(!selection.isEmpty()){
			if(selection.getFirstElement() instanceof WebServiceProviderDescriptor){
				WebServiceProviderDescriptor provider = (WebServiceProviderDescriptor)selection.getFirstElement();

				provider.handleDisconnect();

				viewPart.getCommonViewer().refresh();
				// After the refresh, the top level is expanded and the provider is reselected with
				// reveal set, so it stays selected and in view.
				viewPart.getCommonViewer().expandToLevel(1);	
				viewPart.getCommonViewer().setSelection(new StructuredSelection(provider), true);

				// The editor is closed after the tree is updated; a failure here is logged and
				// does not undo the disconnect.
				try{
					(new WebServiceProviderEditorInput(provider)).closeEditor();
				} catch(Exception e){
					LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
				}
			}
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		// Enablement reads the view's selection through the window's selection service, not
		// through the viewer that execute uses.
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);

		WebServiceProviderDescriptor descriptor = null;

		if(!selection.isEmpty()){
			if(selection.getFirstElement() instanceof WebServiceProviderDescriptor){
				descriptor = (WebServiceProviderDescriptor)selection.getFirstElement();
			}
		}

		if(descriptor != null){
			// An empty selection, or a first element of another type, leaves the descriptor null
			// and the command disabled.
			return descriptor.isConnected();
		}

		return false;
	}

}
