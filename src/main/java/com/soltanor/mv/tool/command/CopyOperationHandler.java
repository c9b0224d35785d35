/*
 * Enables the inherited copy command only when the first element selected in the service providers
 * view is an operation whose parent service reports itself as SOAP.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class CopyOperationHandler extends CopyHandler {

	@Override
	public boolean isEnabled() {
		ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServiceProvidersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		boolean isSoap = false;
		
		if (!selection.isEmpty()) {
			Object eobj = selection.getFirstElement();
			if (eobj instanceof WebServiceOperationDescriptor) {
				isSoap = ((WebServiceOperationDescriptor)eobj).getService().getIsSoap();
			}
		}
	
		// Any other selection, including an empty one or a REST operation, leaves this false.
		return isSoap;
	}

}
