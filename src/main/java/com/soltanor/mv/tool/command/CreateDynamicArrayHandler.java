/*
 * Creates a dynamic array for the SUB operation selected in the service providers view and opens
 * it in an editor. execute starts with an empty MVDynamicArrayDescriptor and lets the user fill it
 * in a DynamicArrayDialog. It then passes the result, with the operation and its provider, to
 * TLUtil.createDynamicArray. Only when that call returns true does the handler refresh the tree,
 * select the new descriptor and open it in the dynamic array editor. A false result or an
 * exception leads to an error dialog.
 */
package com.soltanor.mv.tool.command;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.editor.DynamicArrayEditorInput;
import com.soltanor.mv.tool.editor.DynamicArrayEditorPart;
import com.soltanor.mv.tool.ui.DynamicArrayDialog;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateDynamicArrayHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

		// The descriptor is created before the dialog so the dialog has an object to edit;
		// dialog.getDescriptor then replaces it with what the user confirmed.
		MVDynamicArrayDescriptor desc = new MVDynamicArrayDescriptor();

		ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServiceProvidersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

		if (!selection.isEmpty()) {
			// The cast matches the element type that isEnabled requires.
			WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) selection.getFirstElement();

			DynamicArrayDialog dialog = new DynamicArrayDialog(shell, desc);

			// Cancelling the dialog ends the command with nothing created.
			if (dialog.open() == Dialog.OK) {
				desc = dialog.getDescriptor();

				boolean result = false;
				try {
					result = TLUtil.getInstance().createDynamicArray(operation.getProvider(), operation, desc, null);
				} catch (Exception e) {
					MessageDialog.openError(shell, Messages.Error, e.getLocalizedMessage());
					LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
				}

				if (result) {
					view.getCommonViewer().refresh();
					// The tree is refreshed and expanded before the selection is set, so the new
					// descriptor can be found and revealed.
					view.getCommonViewer().expandToLevel(5);
					view.getCommonViewer().setSelection(new StructuredSelection(desc), true);

					try {
						IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage();
						// The editor input wraps the created descriptor together with its
						// operation; passing false opens the editor without activating it.
						DynamicArrayDescriptor dad = new DynamicArrayDescriptor(desc, operation);
						activePage.openEditor(new DynamicArrayEditorInput(dad), DynamicArrayEditorPart.EDITOR_ID, false);
					} catch (PartInitException e) {
						MessageDialog.openError(shell, Messages.Error, e.getLocalizedMessage());
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
					}
				} else {
					MessageDialog.openError(shell, Messages.CreateDynamicArrayHandler_Error,
							Messages.CreateDynamicArrayHandler_Error_Message);
				}
			}
		}

		return null;

	}

	@Override
	public boolean isEnabled() {
		ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServiceProvidersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

		// The first selected element must be an operation. The command is enabled only for SUB
		// operations.
		if (selection.getFirstElement() instanceof WebServiceOperationDescriptor) {
			WebServiceOperationDescriptor op = (WebServiceOperationDescriptor) selection.getFirstElement();
			if (op.getOperationType().equals(OperationType.SUB)) {
				return true;
			}
		}

		return false;
	}

}
