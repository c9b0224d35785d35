/*
 * Opens the user management editor for the provider selected in the service providers view.
 * isEnabled reads that view's viewer selection and admits only a connected provider as the first
 * element. execute reads the same view's selection through the window's selection service and
 * repeats the type check before opening the editor on a new input for that provider.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.ManageUsersEditorInput;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ManageUsersHandler is a handler class responsible for the logic
 * behind User Management command.
 */
public class ManageUsersHandler extends AbstractHandler implements IHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ISelectionService selectionService = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService();
		IStructuredSelection iss = (IStructuredSelection) selectionService
				.getSelection(ServiceProvidersView.VIEW_ID);

		// An empty selection yields a null first element, which fails the instanceof test, so
		// execute does nothing.
		Object obj = iss.getFirstElement();

		if (obj instanceof WebServiceProviderDescriptor) {

			WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) obj;
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			try {

				// The editor id has to match the registered user management editor, and false
				// opens it without giving it focus.
				page.openEditor(new ManageUsersEditorInput(wspd),
						"com.soltanor.mv.tool.ManageUsersEditor", false);

			} catch (PartInitException e) {

				// The error is logged under the plug-in id and not rethrown, so the command ends
				// normally.
				LoggingUtil.logError("com.soltanor.mv.tool", e
						.getLocalizedMessage(), e);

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

		// Anything other than a provider as the first element, or an empty selection, disables the
		// command.
		if (!iss.isEmpty() && iss.getFirstElement() instanceof WebServiceProviderDescriptor) {

			WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) iss
					.getFirstElement();

			// Enablement follows the provider's connection state, so a disconnected provider
			// disables the command.
			return wspd.isConnected();

		} else {

			return false;
		}
	}

}
