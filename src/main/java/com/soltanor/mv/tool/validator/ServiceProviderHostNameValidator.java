/*
 * Rejects a host already used by a registered web service provider, reporting the clash through
 * the wizard page's error message and a control decoration.
 */
package com.soltanor.mv.tool.validator;

import com.soltanor.mv.tool.dataobjects.MVWebServiceProviderRootNode;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;

public class ServiceProviderHostNameValidator {

	public static boolean validateWizard(WizardPage wizardPage, ControlDecoration fd, String value  ) {
		MVWebServiceProviderRootNode node = null;
		List<WebServiceProviderDescriptor> providers = new ArrayList<WebServiceProviderDescriptor>();
		
		// Clearing first means a valid value removes any error left by an earlier check.
		wizardPage.setErrorMessage(null);
		fd.hide();
		
		try
		{
			node = MVWebServiceProviderRootNode.getInstance();			
			providers = node.getServiceProviders();
			
		}
		catch(Exception e)
		{
			// If the provider list cannot be read, the error is logged and shown, and the value
			// counts as invalid.
			LoggingUtil.logError("com.soltanor.mv.tool", "error",e);
			wizardPage.setErrorMessage(e.getLocalizedMessage());
			return false;
			
		}
		
		
		for (WebServiceProviderDescriptor provider : providers) {
			
			// The comparison is exact and case-sensitive; the first matching provider is named in
			// the message.
			if( provider.getHost().equals(value)){
				wizardPage.setErrorMessage(new StringBuilder().append("Provider ").append(
						provider.getName()
						).append(" is already defined to use host ").append(value).append(
								", Please use another host name.").toString());
				fd.show();
				return false;
			}
		}
		
		return true;
	}
}
