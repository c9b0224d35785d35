/*
 * Adds a new operation to the REST service selected in the service providers view by running the
 * create-operation wizard. Despite the handler's name, the clipboard is never read: the wizard
 * only receives the selected service descriptor. When the dialog ends with OK, the operation the
 * wizard built is fetched. The tree is then refreshed, expanded four levels and moved to select
 * that operation. The isEnabled method limits the command to services that report themselves as
 * REST.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.ui.CreateOperationWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *	Paste an resource (OperationType) into a WebService
 */

public class PasteResourceHandler extends AbstractHandler implements IHandler {

	public PasteResourceHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {

		ServiceProvidersView serviceProvidersView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) serviceProvidersView
				.getCommonViewer().getSelection();
		Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
		if (!selection.isEmpty()) {
			// The cast depends on isEnabled having confirmed that the first element is a service
			// descriptor.
			WebServiceDescriptor webServiceDescriptor = (WebServiceDescriptor) selection
					.getFirstElement();

			CreateOperationWizard wizard = new CreateOperationWizard(
					webServiceDescriptor);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// The dialog is modal, so it returns only after the user finishes or cancels the
			// wizard.
			int result = dialog.open();

			// The result 0 is the OK code. On cancel, no refresh happens and the selection stays
			// where it was.
			if (result == 0) {
				// The descriptor is taken from the wizard after it closes, so it reflects what the
				// wizard built.
				WebServiceOperationDescriptor resDescriptor = wizard
						.getWebServiceOperationDescriptor();
				serviceProvidersView.getCommonViewer().refresh();
				// The tree is expanded one level deeper than in the operation paste before the new
				// node is selected.
				serviceProvidersView.getCommonViewer().expandToLevel(4);
				serviceProvidersView.getCommonViewer().setSelection(
						new StructuredSelection(resDescriptor), true);

			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		boolean enable = false;
		ServiceProvidersView serviceProvidersView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) serviceProvidersView
				.getCommonViewer().getSelection();
		if (!selection.isEmpty()) {
			Object selectedObject = selection.getFirstElement();
			if (selectedObject instanceof WebServiceDescriptor) {
				WebServiceDescriptor descriptor = (WebServiceDescriptor) selectedObject;
				// Services that are not REST, such as SOAP services, keep this command disabled.
				// The operation paste covers SOAP services instead.
				if (descriptor.getIsRest()) {
					enable = true;
				}
			}
		}
		return enable;
	}

}
