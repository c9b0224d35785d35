/*
 * Checks a proposed web service name against the services held by the given provider descriptor;
 * an exact match sets a wizard error built from the field label, shows the decoration and returns
 * false, otherwise both stay cleared.
 */
package com.soltanor.mv.tool.validator;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;

public class WebServiceNameValidator {

	
public static boolean validateWizard(WizardPage wizardPage, 
			ControlDecoration fd, 
			WebServiceProviderDescriptor descriptor,
			String name, 
			String newText) {
		
		WebServiceDescriptor[] services = descriptor.getWebService();

		
		wizardPage.setErrorMessage(null);
		fd.hide();
		
		for (WebServiceDescriptor service : services) {
			
			if( service.getName().equals(newText) ){
				wizardPage.setErrorMessage(new StringBuilder().append(name).append(" already exists.").toString());
				fd.show();
				return false;
			}
		}
		
		return true;
	}
}
