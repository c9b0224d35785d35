/*
 * Opens the import wizard for the provider selected in the service providers view. isEnabled
 * admits only a first selected element that is a provider whose isConnected is true, and execute
 * relies on that by casting the first element to a provider with no type check of its own.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.ImportWebServiceWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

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
 * The Class ImportWebServiceHandler is a handler class responsible for the
 * logic behind Import Web Service command.
 */
public class ImportWebServiceHandler extends AbstractHandler implements
		IHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection iss = (IStructuredSelection) siteView
				.getCommonViewer().getSelection();
		// The shell of the window that raised the command parents the wizard dialog.
		Shell s = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

		if (iss.isEmpty() == false) {

			// The cast relies on isEnabled having admitted only a provider as the first element.
			WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) iss
					.getFirstElement();

			ImportWebServiceWizard wsbWizard = new ImportWebServiceWizard(wspd);
			WizardDialog wizardDialog = new WizardDialog(s, wsbWizard);

			// The dialog's return code is ignored; nothing further happens once the wizard closes.
			wizardDialog.open();

		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	public boolean isEnabled() {

		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
		.getWorkbench().getActiveWorkbenchWindow().getActivePage()
		.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection iss = (IStructuredSelection) siteView
		.getCommonViewer().getSelection();

		// Only the first element is tested, so a web service selected first disables the command
		// even if providers follow it.
		if (iss.isEmpty() == false && iss.getFirstElement() instanceof WebServiceProviderDescriptor) {

			WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) iss
					.getFirstElement();
			
			// A provider that is not connected keeps the command disabled.
			return wspd.isConnected();

		} else {

			return false;
			
		}
	}
}
