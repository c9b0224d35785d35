/*
 * Pastes a copied operation into the SOAP service selected in the service providers view, using
 * the import wizard. The wizard works on copies: a clone of the target service with its operations
 * cleared, holding a clone of the operation moved onto the target service and provider. The source
 * provider and service name are read from the clone before they are overwritten and are handed to
 * the wizard. Only when the dialog ends with OK are the wizard's imported operations attached to
 * the real service. The tree is then refreshed and the last imported operation is selected.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.ImportWebServiceWizard;
import com.soltanor.mv.tool.utilities.TLClipBoard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.util.ArrayList;
import java.util.List;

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
 *	Paste an Operation (and associated types) into a WebService
 */

public class PasteOperationHandler extends AbstractHandler implements IHandler {

	public PasteOperationHandler() {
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
			Object clipboardObject = TLClipBoard.getInstance().getContent();
			if (clipboardObject instanceof WebServiceOperationDescriptor) {
				WebServiceOperationDescriptor opDescriptor = (WebServiceOperationDescriptor) clipboardObject;
				// The wizard takes a list of services, which here always holds exactly one
				// element.
				List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();
				WebServiceDescriptor toService = (WebServiceDescriptor) selection
						.getFirstElement();
				WebServiceDescriptor tempService = (WebServiceDescriptor) toService
						.clone();
				// The cleared clone makes the wizard see only the pasted operation, not the
				// operations the target service already has.
				tempService.clearWebServiceOperation();
				WebServiceOperationDescriptor tempOp = (WebServiceOperationDescriptor) opDescriptor
						.clone();
				// This value must be read before the provider is overwritten further down, because
				// the wizard needs the original source provider.
				WebServiceProviderDescriptor fromProvider = tempOp
						.getProvider();
				tempOp.setService(tempService);
				// The source service name is captured for the same reason, before the clone is
				// renamed to the target service.
				String fromServiceName = tempOp.getServiceName();
				tempOp.setServiceName(tempService.getName());
				tempOp.setProvider(toService.getProvider());
				tempService.addWebServiceOperation(tempOp);
				services.add(tempService);
				ImportWebServiceWizard importWebServiceWizard = new ImportWebServiceWizard(
						toService.getProvider(), fromProvider,
						fromServiceName, services, true);
				WizardDialog wizardDialog = new WizardDialog(shell,
						importWebServiceWizard);
				// A result of 0 is the JFace OK code, and any other result leaves the real model
				// untouched.
				int result = wizardDialog.open();
				if (result == 0) {
					// The wizard worked on its own copies and may have renamed them (GetData to
					// GetData1), so its imported operations are the ones added to the real service.
					for (WebServiceOperationDescriptor op : importWebServiceWizard.getImportedOperations()) {
						op.setService(toService);
						toService.addWebServiceOperation(op);
						// After the loop, tempOp refers to the last imported operation. If the
						// wizard imported none, it still refers to the clone.
						tempOp = op;
					}
					serviceProvidersView.getCommonViewer().refresh();
					// The tree is expanded three levels deep so that the node to be selected is
					// already created and can be revealed.
					serviceProvidersView.getCommonViewer().expandToLevel(3);
					serviceProvidersView.getCommonViewer().setSelection(
							new StructuredSelection(tempOp), true);
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// The command is disabled unless the first selected element is a service reporting itself
		// as SOAP.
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
				if (descriptor.getIsSoap()) {
					enable = true;
				}
			}
		}
		return enable;
	}

}
