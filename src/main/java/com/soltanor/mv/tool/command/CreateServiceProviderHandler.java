/*
 * Opens the create-provider wizard in a modal dialog on the active window's shell. When the user
 * finishes it, the handler refreshes the service providers tree and selects the descriptor the
 * wizard built. Cancelling leaves the tree as it was.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.CreateServiceProviderWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 
 * Command handler which opens wizard dialog that allows the user to create a new MV 
 * service provider.
 *
 */
public class CreateServiceProviderHandler extends AbstractHandler implements
		IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		CreateServiceProviderWizard wizard = new CreateServiceProviderWizard();
		Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
		WizardDialog wizardDialog = new WizardDialog(shell, wizard);

		// open() blocks until the dialog closes, and only Window.OK means the wizard finished, so
		// the new descriptor is read only in that case.
		if (wizardDialog.open() == Window.OK) {
			WebServiceProviderDescriptor newProviderDescriptor = wizard.getWebServiceProviderDescriptor();
			
			// The view is found by its ID and cast, which requires the service providers view to
			// be open on the active page.
			ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
			// Refreshing first puts the new provider into the tree, so the selection below can
			// find it; expanding to level 2 shows each provider's direct children.
			view.getCommonViewer().refresh();
			view.getCommonViewer().expandToLevel(2);
			view.getCommonViewer().setSelection(new StructuredSelection(newProviderDescriptor), true);
		}

		return null;
	}
}
