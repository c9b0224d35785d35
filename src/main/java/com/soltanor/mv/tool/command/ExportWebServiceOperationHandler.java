/*
 * Builds an export wizard from a multi-element selection in the service providers view by merging
 * the chosen services and operations into a clone of one provider. execute walks the whole
 * selection: a selected provider wins outright, while services and operations belonging to the
 * first provider met are collected into a cleared clone of that provider. The wizard then opens
 * with either the selected provider or the merged clone plus a flag telling whether operations
 * were added. isEnabled admits the command only when the first selected element is an operation
 * whose service reports getIsSoap.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.ExportWebServiceWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The Class ExportWebServiceOperationHandler is a handler class responsible for
 * the logic behind Export Web Service Operation command.
 */
public class ExportWebServiceOperationHandler extends AbstractHandler implements
		IHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ServiceProvidersView siteView = (ServiceProvidersView) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		
		IStructuredSelection iss = (IStructuredSelection) siteView
				.getCommonViewer().getSelection();
		Shell s = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

		ExportWebServiceWizard wizard = null;
		WebServiceProviderDescriptor lastProvider = null;
		WebServiceProviderDescriptor finalProvider = null;
		boolean isMarkForUpdate = false;
		
		// Every selected element is visited in selection order, and the first service or operation
		// seen fixes which provider the rest are merged into.
		Iterator iterator = iss.iterator();
		
		while (iterator.hasNext()) {

			Object obj = iterator.next();
			
			if (obj instanceof WebServiceProviderDescriptor) {
				
				// if we have a service provider selected ignore all other selections
				WebServiceProviderDescriptor wspd = (WebServiceProviderDescriptor) obj;
				wizard = new ExportWebServiceWizard(wspd);
				// Ending the walk here means any services or operations gathered before the
				// provider are not used, since the wizard is already set.
				break;
				
			} else if (obj instanceof WebServiceDescriptor) {
				
				WebServiceDescriptor wsd = (WebServiceDescriptor) obj;
				
				String curProviderName = wsd.getProvider().getName();
				
				if (lastProvider == null) {
					
					// The merge target is a clone of the first provider met, emptied so that it
					// holds only the services the selection adds to it.
					lastProvider = (WebServiceProviderDescriptor) wsd.getProvider().clone();
					lastProvider.clearWebService();
					
				}
				
				// Providers are matched by name, so elements of any other provider are skipped;
				// e.g. selecting services of provider A and then of provider B keeps only A's.
				if (curProviderName.compareTo(lastProvider.getName()) == 0) {
					
					WebServiceDescriptor lastWS = null;
					int curCount = lastProvider.getWebServiceCount();
				
					// Looks for a service of the same name already merged, which happens when one
					// of its operations was selected earlier.
					for (int i = 0; i < curCount; i++) {
						
						if (wsd.getName().compareTo(lastProvider.getWebService(i).getName()) == 0) {
							
							lastWS = lastProvider.getWebService(i);
							break;
							
						}
						
					}
					
					if (lastWS != null) {
						
						// The whole selected service replaces any partial entry built from its
						// operations, so the service appears once.
						lastProvider.removeWebService(lastWS);
						
					}
					
					lastProvider.addWebService(wsd);
					
				}
				
			} else if (obj instanceof WebServiceOperationDescriptor) {
				WebServiceOperationDescriptor wsod = (WebServiceOperationDescriptor) obj;
				String curProviderName = wsod.getProvider().getName();
				
				if (lastProvider == null) {
					
					lastProvider = (WebServiceProviderDescriptor) wsod.getProvider().clone();
					lastProvider.clearWebService();
					
				}
				
				// Same provider-name rule as for services: operations of another provider are
				// dropped.
				if (curProviderName.compareTo(lastProvider.getName()) == 0) {

					boolean wsoFound = false;
					int curCount = lastProvider.getWebServiceCount();
					WebServiceDescriptor lastWS = null;
					
					for(int i = 0; i < curCount; i++) {
						
						WebServiceDescriptor ws = lastProvider.getWebService(i);
						
						// Finds the operation's parent service among the merged ones by name;
						// lastWS keeps that match even when the operation is not in it.
						if (ws.getName().compareTo(wsod.getService().getName()) == 0) {
							
							lastWS = ws;
							
							// An operation already present, e.g. because its whole service was
							// selected, is not added again.
							for(int j = 0; j < ws.getWebServiceOperationCount(); j++) {
								WebServiceOperationDescriptor thisWSO = ws.getWebServiceOperation(j);
								
								if (thisWSO.getName().compareTo(wsod.getName()) == 0) {
									wsoFound = true;
									break;
								}
							}
							
							if (wsoFound) {
								
								break;	
								
							}
							
						}
						
					}
					
					if (wsoFound == false) {
					
						if (lastWS != null) {
						
								lastWS.addWebServiceOperation(wsod);
								
						} else {
						
							// With no merged parent yet, a clone of the parent service is emptied
							// and given just this operation, so only the selected operations of
							// that service are exported.
							WebServiceDescriptor newWSD = (WebServiceDescriptor) wsod.getService().clone();
							newWSD.clearWebServiceOperation();
							newWSD.addWebServiceOperation(wsod);
							lastProvider.addWebService(newWSD);
							
						}
						
						// Set only when an operation was actually added; a selection of whole
						// services alone leaves it false.
						isMarkForUpdate = true;
						
					}
					
				}
				
			}

		}
		
		// The wizard always opens, built from a selected whole provider if there is one, else
		// from the merged provider and the update flag.
		finalProvider = lastProvider;
		// The wizard is already set only when a provider was selected; otherwise the merged clone
		// is passed, and it stays null when the selection held no service or operation.
		if (wizard == null) {
			wizard = new ExportWebServiceWizard(finalProvider, isMarkForUpdate);
		}

		WizardDialog wizardDialog = new WizardDialog(s, wizard);
		wizardDialog.open();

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
			
			if (obj instanceof WebServiceOperationDescriptor) {
				
				WebServiceOperationDescriptor wsod = (WebServiceOperationDescriptor) obj;
				
				// Only the first selected element decides, and only an operation qualifies; the
				// resource subclass replaces this test with getIsRest.
				return wsod.getService().getIsSoap();
				
			}

			
		}

		return false;
	}
}
