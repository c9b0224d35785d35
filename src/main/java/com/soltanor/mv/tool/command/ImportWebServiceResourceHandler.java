/*
 * Keeps the parent's import execute and changes only enablement, admitting a first selected web
 * service that reports getIsRest instead of getIsSoap.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ImportWebServiceResourceHandler is a handler class responsible for
 * the logic behind Import Web Service Resource command.
 */
public class ImportWebServiceResourceHandler extends
		ImportWebServiceOperationHandler {

	/*
	 * (non-Javadoc)
	 * @see com.soltanor.mv.tool.command.ImportWebServiceOperationHandler#isEnabled()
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
			
			if (obj instanceof WebServiceDescriptor) {
				
				WebServiceDescriptor wsd = (WebServiceDescriptor) obj;
				
				// A provider or operation as the first element, or an empty selection, falls
				// through to false.
				return wsd.getIsRest();
				
			}
				
		}
		
		return false;
	}
}
