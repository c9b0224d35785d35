/*
 * Chains two wizards for the provider selected in the service providers tree. The first creates a
 * web service. Then a yes/no question, whose text depends on whether the new service is REST or
 * SOAP, decides whether a second wizard creates an operation for that service. After each finished
 * wizard the tree is refreshed, expanded one level deeper (3 for the service, 4 for the
 * operation), and the new element is selected and revealed. isEnabled gates the command on a
 * connected provider being the first selected element, which matches the unchecked cast in
 * execute.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.CreateOperationWizard;
import com.soltanor.mv.tool.ui.CreateWebServiceWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 
 * Command handler which opens the wizard dialog to create a new MV web service
 *
 */
public class CreateWebServiceHandler extends AbstractHandler implements
		IHandler {

	public CreateWebServiceHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
		
		// An empty selection does nothing; the first element is cast to a provider, the same type
		// isEnabled checks for.
		if (!selection.isEmpty()) {
			WebServiceProviderDescriptor selectedProvider = (WebServiceProviderDescriptor) selection.getFirstElement();
			CreateWebServiceWizard wizard = new CreateWebServiceWizard(selectedProvider);
			WizardDialog wizardDialog = new WizardDialog(shell, wizard);
			WebServiceDescriptor newServiceDescriptor;

			// Cancelling the first wizard returns before the question is asked, so the operation
			// wizard never opens.
			if (wizardDialog.open() == Window.OK) {
				newServiceDescriptor = wizard.getWebServiceDescriptor();
				view.getCommonViewer().refresh();
				view.getCommonViewer().expandToLevel(3);
				view.getCommonViewer().setSelection(new StructuredSelection(newServiceDescriptor), true);				
			} else {
				return null;
			}
			
			// Answering no keeps the new service and only skips creating an operation for it.
			String message = "";
			if (newServiceDescriptor.getIsRest()) {
				message = Messages.CreateWebServiceHandler_REST_Confirmation_Message;
			}
			else {
				message = Messages.CreateWebServiceHandler_SOAP_Confirmation_Message;
			}				
			
			if (!MessageDialog.openQuestion(shell, Messages.CreateWebServiceHandler_Confirmation, message)){
				return null;					
			}
			
			// The operation wizard is built on the descriptor the first wizard returned, so the
			// new operation belongs to the service just created.
			CreateOperationWizard wizard2 = new CreateOperationWizard(newServiceDescriptor);
			WizardDialog wizardDialog2 = new WizardDialog(shell, wizard2);

			if (wizardDialog2.open() == Window.OK) {
				WebServiceOperationDescriptor newOperationDescriptor = wizard2.getWebServiceOperationDescriptor();
				
				view.getCommonViewer().refresh();
				// Level 4 reaches provider, service and operation rows, so the new operation can
				// be selected and revealed.
				view.getCommonViewer().expandToLevel(4);
				view.getCommonViewer().setSelection(new StructuredSelection(newOperationDescriptor), true);
			}
		}
		
		return null;
	}

	@Override
	public boolean isEnabled() {
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		
		// Only the first element counts: a multi-selection that starts with a connected provider
		// enables the command.
		if (!selection.isEmpty() && selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			WebServiceProviderDescriptor selectedProvider = (WebServiceProviderDescriptor) selection.getFirstElement();
			return selectedProvider.isConnected();
		}
		
		return false;
	}
}
