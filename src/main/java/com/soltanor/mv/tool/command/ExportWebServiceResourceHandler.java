/*
 * Reuses the parent handler's merge-and-export execute unchanged and replaces only the enablement
 * test, which looks at the first element selected in the service providers view.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ExportWebServiceResourceHandler is a handler class responsible for
 * the logic behind Export Web Service Resource command.
 */
public class ExportWebServiceResourceHandler extends
		ExportWebServiceOperationHandler {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.soltanor.mv.tool.command.ExportWebServiceOperationHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {

		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		
		IStructuredSelection iss = (IStructuredSelection) siteView
				.getCommonViewer().getSelection();

		if (!iss.isEmpty()) {
			
			Object obj = iss.getFirstElement();
			
			if (obj instanceof WebServiceOperationDescriptor) {
				
				WebServiceOperationDescriptor wsod = (WebServiceOperationDescriptor) obj;
				
				// Enabled only when the first selected element is an operation whose service
				// reports getIsRest; any other element, or an empty selection, gives false.
				return wsod.getService().getIsRest();
				
			}
			
		}

		return false;
	}
}
