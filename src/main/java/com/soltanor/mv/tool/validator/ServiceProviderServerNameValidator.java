/*
 * Rejects a provider name in a wizard page when it exactly matches the name of a registered web
 * service provider, showing an "already exists" message with the field label and the decoration.
 */
package com.soltanor.mv.tool.validator;

import com.soltanor.mv.tool.dataobjects.MVWebServiceProviderRootNode;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;

public class ServiceProviderServerNameValidator {

	
	public static boolean validateWizard(WizardPage wizardPage, 
			ControlDecoration fd, 
			String name, 
			String newText) {

		MVWebServiceProviderRootNode node = null;
		List<WebServiceProviderDescriptor> providers = new ArrayList<WebServiceProviderDescriptor>();


		wizardPage.setErrorMessage(null);
		fd.hide();

		// Failure to read the providers is logged, shown as the page error, and counts as invalid.
		try
		{
			node = MVWebServiceProviderRootNode.getInstance();			
			providers = node.getServiceProviders();
		}
		catch(Exception e)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", "error",e);
			wizardPage.setErrorMessage(e.getLocalizedMessage());
			return false;
		}

		for (WebServiceProviderDescriptor provider : providers) {

			if( provider.getName().equals(newText)){
				// name is the field label, not the checked value.
				wizardPage.setErrorMessage(new StringBuilder().append(name).append(" already exists.").toString());
				fd.show();
				return false;
			}
		}

		return true;
	}
}
