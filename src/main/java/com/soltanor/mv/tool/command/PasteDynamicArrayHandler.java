/*
 * Pastes a dynamic-array descriptor from the application clipboard onto the operation selected in
 * the service providers view. The isEnabled method offers the command only when the first selected
 * element is an operation descriptor. The execute method then reads the same selection again and
 * checks that the clipboard holds a dynamic array. It passes both objects to the drop adapter
 * assistant's static helper, so pasting and dropping share one creation path. If the clipboard
 * holds anything else, the command does nothing.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.utilities.TLClipBoard;
import com.soltanor.mv.tool.view.ServiceProvidersDropAdapterAssistant;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 *	Paste a (DynamicArray) Type into an OperationType
 */

public class PasteDynamicArrayHandler extends AbstractHandler implements
		IHandler {

	public PasteDynamicArrayHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The view is looked up by its id on every call, because the handler keeps no state of its
		// own.
		ServiceProvidersView serviceProvidersView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) serviceProvidersView
				.getCommonViewer().getSelection();
		if (!selection.isEmpty()) {
			// The clipboard is a process-wide singleton, and its content is read only at execute
			// time.
			Object clipboardObject = TLClipBoard.getInstance().getContent();
			if (clipboardObject instanceof DynamicArrayDescriptor) {
				DynamicArrayDescriptor se = (DynamicArrayDescriptor) clipboardObject;
				// The cast relies on isEnabled having already checked the type of the first
				// element.
				WebServiceOperationDescriptor opDescriptor = (WebServiceOperationDescriptor) selection
						.getFirstElement();
				ServiceProvidersDropAdapterAssistant
						.createDynamicArray(opDescriptor, se);

			}
		}
		// The command has no result value to return.
		return null;
	}

	@Override
	public boolean isEnabled() {

		ServiceProvidersView serviceProvidersView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) serviceProvidersView
				.getCommonViewer().getSelection();
		// Only the first element is tested, so a multi-selection is enabled whenever it starts
		// with an operation.
		if (!selection.isEmpty()
				&& selection.getFirstElement() instanceof WebServiceOperationDescriptor) {
			return true;

		} else {
			return false;
		}

	}

}
