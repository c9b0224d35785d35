/*
 * Checks a proposed operation name against the operations of the given web service descriptor; an
 * exact match sets a wizard error built from the field label, shows the decoration and returns
 * false, while no match leaves both cleared.
 */
package com.soltanor.mv.tool.validator;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;

public class WebServiceOperationNameValidator {

	public static boolean validateWizard(WizardPage wizardPage, 
			ControlDecoration fd, 
			WebServiceDescriptor descriptor,
			String name, 
			String newText) {
		
		WebServiceOperationDescriptor[] operations = descriptor.getWebServiceOperation();

		
		wizardPage.setErrorMessage(null);
		fd.hide();
		
		for (WebServiceOperationDescriptor operation : operations) {
			
			if( operation.getName().equals(newText) ){
				wizardPage.setErrorMessage(new StringBuilder().append(name).append(" already exists.").toString());
				fd.show();
				return false;
			}
		}
		
		return true;
	}
}
