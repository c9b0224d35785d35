/*
 * Connects the provider selected in the service providers view and then updates the view to show
 * it. The command is enabled only when the first selected element is a provider descriptor that
 * reports it is not connected. On execute, the handler runs the provider's connect step, refreshes
 * the tree and re-selects the provider. It then closes the editor tied to that provider. Any
 * exception from these steps is shown in an error dialog and does not propagate out of the
 * handler.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorInput;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConnectProviderHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The view is looked up in the active page. execute reads the selection from the view's
		// viewer, while isEnabled reads it from the window's selection service under the same view
		// id.
		ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServiceProvidersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

		if (!selection.isEmpty() && selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			WebServiceProviderDescriptor provider = ((WebServiceProviderDescriptor) selection.getFirstElement());

			try {
				provider.handleConnect();

				view.getCommonViewer().refresh();
				view.getCommonViewer().expandToLevel(1);
				// The tree is refreshed before the selection is set, so the provider node exists
				// in the rebuilt tree; passing true also reveals it.
				view.getCommonViewer().setSelection(new StructuredSelection(provider), true);

				// A new input wrapping the provider is built only so that closeEditor can be
				// called on it after a successful connect.
				WebServiceProviderEditorInput editorInput = new WebServiceProviderEditorInput(provider);
				editorInput.closeEditor();

			} catch (Exception e) {
				// The shell is fetched only on failure, to parent the error dialog.
				Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

				String error = e.getLocalizedMessage();

				// a message equal to the host name means the host could not be resolved
				if (error != null && error.equals(provider.getHost())) {
					error = Messages.ConnectProviderHandler_Unknown_Host + error;
				}

				MessageDialog.openError(shell, Messages.Error, error);
			}
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		ISelectionService ss = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();

		IStructuredSelection selection = (IStructuredSelection) ss.getSelection(ServiceProvidersView.VIEW_ID);

		WebServiceProviderDescriptor provider = null;

		if (!selection.isEmpty() && selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			provider = ((WebServiceProviderDescriptor) selection.getFirstElement());
		}

		boolean enabled = false;

		if (provider != null) {
			// A provider that is already connected disables the command.
			enabled = !provider.isConnected();
		}

		return enabled;
	}

}
