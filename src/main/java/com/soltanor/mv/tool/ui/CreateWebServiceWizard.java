/*
 * A wizard with one page that fills a new WebServiceDescriptor tied to the given provider and
 * enables Finish only while the page's validate passes. On Finish it opens a connection, rejects a
 * name that already exists, adds the service to the provider's model and then creates it through
 * the connection, removing the model entry again if creation throws. It then refreshes the
 * providers view, and its finally block closes the connection on every path.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CreateWebServiceWizard extends Wizard {
	private final WebServiceDescriptor service = new WebServiceDescriptor();
	private WebServiceProviderDescriptor provider;
	private CreateWebServicePage page1;

	public CreateWebServiceWizard(WebServiceProviderDescriptor provider) {
		// The provider must be non-null, since its name is read here.
		service.setProvider(provider);
		service.setProviderName(provider.getName());
		service.setDefaultValue();
		this.provider = provider;
	}

	/**
	 * Add pages to the wizard.
	 */
	@Override
	public void addPages() {
		page1 = new CreateWebServicePage(service);
		addPage(page1);
	}

	@Override
	public String getWindowTitle() {
		return Messages.CreateWebServiceWizard_Create_Web_Service;
	}
	
	/**
	 * Called when the Finish button is pressed. Creates the web service at the provider and refreshes the providers view.
	 */
	@Override
	public boolean performFinish() {
		boolean exists = false;
		XQConnection connection = null;
		
		TLUtil tlUtil = TLUtil.getInstance();
		
		try {
			// check whether a service with this name already exists
			try {
				// If opening or checking throws, the error is shown and execution goes on with
				// exists still false.
				connection = tlUtil.openConnection(provider);
				exists = tlUtil.webServiceExists(provider, this.service.getName(), connection);
			} catch (Exception e) {
				MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
			}
					
			if (exists) {
				String text = NLS.bind(Messages.CreateWebServiceWizard_Error_Message, this.service.getName());
				// Returning false keeps the wizard open, with the name field marked and the
				// message naming the duplicate.
				this.page1.getNameDecoration().show();
				this.page1.setErrorMessage(text);
				return false;
			}
			
			// Adding to the model before the remote create means a failure below must undo it,
			// which the catch does by removing the service again.
			this.provider.addWebService(service);
			
			try {
				tlUtil.createWebService(provider, service, connection);
			} catch (Exception e) {
				MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
				this.provider.removeWebService(service);
				return false;
			}
				
			/*
			 * Refresh the View Model
			 */
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			ServiceProvidersView v = (ServiceProvidersView) activePage.findView(ServiceProvidersView.VIEW_ID);
			v.getCommonViewer().refresh();
		}
		finally {
			// This runs on every exit, including the early returns, and any failure to close is
			// ignored.
			if (connection != null) {
				try {
					tlUtil.closeConnection(connection);
				} catch (XQException e) {
					// a failure to close is ignored
				}
			}
		}

		return true;
	}

	@Override
	public boolean canFinish() {
		// The container calls this whenever buttons are updated, so the page's field checks gate
		// Finish.
		return page1.validate();
	}

	public WebServiceDescriptor getWebServiceDescriptor() {
		return this.service;
	}
}
