/*
 * Enables the copy command inherited from CopyHandler only when the first element selected in the
 * service providers view is a dynamic array descriptor; the copy step itself is inherited
 * unchanged.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class CopyDynamicArrayHandler extends CopyHandler {

	@Override
	public boolean isEnabled() {
		ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServiceProvidersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

		if (!selection.isEmpty() && selection.getFirstElement() instanceof DynamicArrayDescriptor) {
			return true;
		}

		return false;
	}

}
