/*
 * Performs the same deletion as DeleteOperationHandler, but is enabled only when the first
 * selected element is an operation of a REST service. After one confirmation, each selected
 * operation is removed from the stored configuration via WSConfigurationProvider, then from its
 * service descriptor, and its editor is closed. A failed stored removal logs the error, shows its
 * message, refreshes the tree and returns. Operations already removed stay removed, and the rest
 * of the selection is left untouched.
 */
package com.soltanor.mv.tool.command;

import java.util.List;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.editor.WebServiceOperationEditorInput;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 
 * Command handler which asks the user if he/she wants to delete the selected MV 
 * web service operation
 *
 */
public class DeleteResourceHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		
		if (!selection.isEmpty()) {
			Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			// Uses the same confirmation message key as the operation delete handler.
			boolean confirm = MessageDialog.openConfirm(shell, Messages.Confirm_To_Delete, Messages.DeleteOperationHandler_Delete_Message);
			if (confirm) {
				List selectionList = ((IStructuredSelection)selection).toList();
				for (Object selectedObject : selectionList) {
					if (selectedObject instanceof WebServiceOperationDescriptor) {
						WebServiceOperationDescriptor descriptor = (WebServiceOperationDescriptor) selectedObject;
						// The service is kept so the operation can leave its in-memory list after
						// the stored configuration accepts the removal.
						WebServiceDescriptor webServiceDescriptor = descriptor.getService();
						try {
							// The stored entry is located by provider, service and operation
							// names, not by the descriptor itself.
							WSConfigurationProvider.getInstance().getWSConfiguration().removeWebServiceOperation(descriptor.getProviderName(), descriptor.getServiceName(), descriptor.getName(), null, true);
						} catch (Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
							MessageDialog.openError(shell, "Error", e.getLocalizedMessage());
							view.getCommonViewer().refresh();
							return null;
						}
						// The operation leaves the in-memory service only after the stored
						// configuration is updated.
						webServiceDescriptor.removeWebServiceOperation(descriptor);
						// A new editor input for the removed descriptor serves to close any editor
						// still showing that operation.
						WebServiceOperationEditorInput input = new WebServiceOperationEditorInput(descriptor);						
						input.closeEditor();
					}
				}				
			} else {
				return null;
			}
		} else {
			return null;
		}

		// Refreshing once after the loop shows all removals together.
		view.getCommonViewer().refresh();
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		// False by default, so an empty selection or a non-operation first element disables the
		// command; only the first element is inspected.
		boolean isRest = false;
		
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		
		if (!selection.isEmpty()) {
			Object selectedObject = selection.getFirstElement();
			if (selectedObject instanceof WebServiceOperationDescriptor) {
				WebServiceOperationDescriptor descriptor = (WebServiceOperationDescriptor) selectedObject;
				WebServiceDescriptor webServiceDescriptor = descriptor.getService();
				// REST services enable this handler, while SOAP ones enable
				// DeleteOperationHandler.
				isRest = webServiceDescriptor.getIsRest();
				}
			}									
		return isRest;
	}

}
