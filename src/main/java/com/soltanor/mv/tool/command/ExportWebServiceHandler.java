/*
 * Opens the export wizard for the first element selected in the service providers view, and
 * decides whether that command may run. Both execute and isEnabled look the view up by its id and
 * read its viewer's current selection on their own. isEnabled admits a connected provider with at
 * least one web service, or any web service, and execute builds the wizard from whichever of those
 * two element types comes first.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.ExportWebServiceWizard;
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
 * The Class ExportWebServiceHandler is a handler class responsible for the logic
 * behind Export Web Service command.
 */
public class ExportWebServiceHandler extends AbstractHandler implements IHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The view must be open in the active page, since findView returns null otherwise and the
		// next call goes through it.
		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		
		IStructuredSelection iss = (IStructuredSelection) siteView
				.getCommonViewer().getSelection();
		Shell s = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
 
		if (!iss.isEmpty()) {
			
			ExportWebServiceWizard wsbWizard = null;
			
			// Only the first element counts; any further selected elements are ignored.
			Object obj = iss.getFirstElement();
			
			if (obj instanceof WebServiceProviderDescriptor) {
				
				wsbWizard = new ExportWebServiceWizard((WebServiceProviderDescriptor) obj);
				
			} else if (obj instanceof WebServiceDescriptor) {
				
				wsbWizard = new ExportWebServiceWizard((WebServiceDescriptor) obj);
				
			}
			
			// Any other element type, such as an operation, leaves the wizard null, so no dialog
			// opens.
			if (wsbWizard != null) {
				
				WizardDialog wizardDialog = new WizardDialog(s, wsbWizard);
				
				// open is modal and blocks until the wizard is finished or cancelled; its return
				// code is not used.
				wizardDialog.open();
				
			}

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

		if (!iss.isEmpty()) {

			Object obj = iss.getFirstElement();

			if (obj instanceof WebServiceProviderDescriptor) {

				WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) obj;

				// Both conditions are needed, e.g. a connected provider with 0 web services falls
				// through to false.
				if (wspd.isConnected() && wspd.getWebServiceCount() > 0) {
					return true;
				} 
				
			} else if (obj instanceof WebServiceDescriptor) {
				
				// A web service is accepted with no check on its provider's connection.
				return true;
				
			}

		} 

		return false;
	}
}
