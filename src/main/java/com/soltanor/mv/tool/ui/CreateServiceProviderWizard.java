/*
 * Single-page wizard that builds a new web service provider from default values and registers it
 * in two places on Finish. It is first added to the root node, where any exception shows an error
 * dialog and cancels the finish. It is then added to the configuration obtained from
 * WSConfigurationProvider, where a failure is only logged.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.MVWebServiceProviderRootNode;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public class CreateServiceProviderWizard extends Wizard {
	private final WebServiceProviderDescriptor provider = new WebServiceProviderDescriptor();
	private CreateServiceProviderPage page1;
	
	public CreateServiceProviderWizard() {
		provider.setDefaultValue();
	}

	public CreateServiceProviderPage getCreateServiceProviderPage() {
		return page1;
	}
	
	public void addPages() {
		page1 = new CreateServiceProviderPage(provider);
		addPage(page1);
	}

	public String getWindowTitle() {
		return Messages.CreateServiceProviderWizard_Create_Web_Service_Provider;
	}

	public boolean performFinish() {
		try {
			MVWebServiceProviderRootNode.getInstance().addServiceProvider(
					provider);
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.Error, e
					.getLocalizedMessage());
			return false;
		}
		// A failure here is logged and Finish still returns true, with the provider already added
		// to the root node.
		try {
			WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceProvider(provider);
		} catch(Exception ex) {
			LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
		}
		return true;
	}

	public WebServiceProviderDescriptor getWebServiceProviderDescriptor() {
		return provider;
	}

	@Override
	public boolean canFinish() {
			// Same result as returning page1.validate(); page1 exists only after addPages has run.
			if (page1.validate()) 
				return true;
			else
				return false;
	}

}
