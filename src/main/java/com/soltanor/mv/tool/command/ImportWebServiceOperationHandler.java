/*
 * Imports operations into the web service selected in the service providers view and refreshes the
 * tree to show them. execute opens the import wizard on that service, and only when it ends with
 * OK does it merge the wizard's imported operations into the service by name. It then refreshes
 * and expands the viewer and selects the first new operation. isEnabled restricts the command to a
 * first selected service that reports getIsSoap, and the resource subclass reuses execute with a
 * REST test.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.ui.ImportWebServiceWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The Class ImportWebServiceOperationHandler is a handler class responsible for
 * the logic behind Import Web Service Operation command.
 */
public class ImportWebServiceOperationHandler extends AbstractHandler
		implements IHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection iss = (IStructuredSelection) siteView
				.getCommonViewer().getSelection();
		Shell s = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

		if (iss.isEmpty() == false) {

			// The cast without a type check relies on isEnabled admitting only a web service as
			// the first element.
			WebServiceDescriptor wsd = (WebServiceDescriptor) iss
					.getFirstElement();

			ImportWebServiceWizard wsbWizard = new ImportWebServiceWizard(wsd,
					true);
			WizardDialog wizardDialog = new WizardDialog(s, wsbWizard);

			// Cancelling the wizard leaves the service unchanged.
			if (wizardDialog.open() == WizardDialog.OK) {

				WebServiceOperationDescriptor wsod = null;
				
				// Existing operations are keyed by name so each imported operation can be checked
				// against them.
				Map<String, WebServiceOperationDescriptor> wsoMap = new HashMap<String, WebServiceOperationDescriptor>();

				for (int i = 0; i < wsd.getWebServiceOperationCount(); i++) {

					wsod = wsd.getWebServiceOperation(i);
					wsoMap.put(wsod.getName(), wsod);

				}

				List<WebServiceOperationDescriptor> list = (List<WebServiceOperationDescriptor>) wsbWizard
						.getImportedOperations();

				WebServiceOperationDescriptor selectedWSO = null;
				
				for (WebServiceOperationDescriptor thisWSO : list) {

					String importedWSOName = thisWSO.getName();

					// Imported operations whose names already exist are skipped, so existing ones
					// are never replaced; e.g. with A and B present, importing B and C adds only
					// C.
					if (!wsoMap.containsKey(importedWSOName)) {

						// Each new operation is attached to the selected service before being
						// added to it.
						thisWSO.setService(wsd);

						if (selectedWSO == null) {

							// The first new operation is kept so it can be selected after the
							// refresh.
							selectedWSO = thisWSO;

						}

						wsd.addWebServiceOperation(thisWSO);

					}

				}

				// The refresh comes before the selection so the viewer has items for the new
				// operations; expandToLevel(3) opens the tree three levels deep so they can be
				// shown.
				siteView.getCommonViewer().refresh();
				siteView.getCommonViewer().expandToLevel(3);
				// nothing new to select when every imported operation already existed
				if (selectedWSO != null) {
					siteView.getCommonViewer().setSelection(
							new StructuredSelection(selectedWSO), true);
				}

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
			
			if (obj instanceof WebServiceDescriptor) {
				
				WebServiceDescriptor wsd = (WebServiceDescriptor) obj;
				
				// Any other first element, or an empty selection, disables the command.
				return wsd.getIsSoap();
				
			}
						
		}

		return false;
	}
}
