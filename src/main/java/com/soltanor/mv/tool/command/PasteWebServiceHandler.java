/*
 * Pastes a copied web service into the service provider selected in the service providers view by
 * opening the import wizard. The descriptor on the clipboard is passed to the wizard directly,
 * inside a one-element list, together with its own provider and name as the source. The selected
 * provider is passed as the target. The dialog's result is not inspected, so updating the model
 * and the tree is left entirely to the wizard. The isEnabled method allows the paste only onto a
 * provider that reports itself as connected.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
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
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *	Paste a WebService (and associated ComplexType/SimpleTypes) into a ServiceProvider
 */

public class PasteWebServiceHandler extends AbstractHandler implements IHandler {

	public PasteWebServiceHandler() {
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
			// Clipboard content of any other type makes execute a silent no-op, even while the
			// command is enabled.
			Object clipboardObject = TLClipBoard.getInstance().getContent();
			if (clipboardObject instanceof WebServiceDescriptor) {
				WebServiceProviderDescriptor serviceProvider = (WebServiceProviderDescriptor) selection
						.getFirstElement();
				// Unlike the operation paste, no clone is made, so the wizard receives the same
				// object that sits on the clipboard.
				WebServiceDescriptor service = (WebServiceDescriptor) clipboardObject;
				List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();
				services.add(service);
				ImportWebServiceWizard wizard = new ImportWebServiceWizard(
						serviceProvider, service.getProvider(), service.getName(), services, false);
				WizardDialog dialog = new WizardDialog(shell, wizard);
				// The return code is discarded, so OK and cancel are followed by the same code
				// path.
				dialog.open();
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		ServiceProvidersView serviceProvidersView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) serviceProvidersView
				.getCommonViewer().getSelection();
		if (!selection.isEmpty()
				&& selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			WebServiceProviderDescriptor selected = (WebServiceProviderDescriptor) selection
					.getFirstElement();
			// A selected provider that is not connected keeps the command disabled.
			return selected.isConnected();
		}
		return false;
	}

}
