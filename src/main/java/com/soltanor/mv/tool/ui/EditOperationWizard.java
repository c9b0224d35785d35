/*
 * Single-page wizard that edits an existing operation descriptor through CreateOperationPage. It
 * sets that page's title and description. performFinish only returns true, so the wizard itself
 * writes nothing back.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.wizard.Wizard;

public class EditOperationWizard extends Wizard {

	private WebServiceOperationDescriptor operation;
	
	/**
	 * Constructor
	 * 
	 * @param operation
	 *            the operation descriptor
	 */
	public EditOperationWizard(WebServiceOperationDescriptor operation) {
		this.operation = operation;
	}

    @Override
	public void addPages() {
		// The same descriptor instance is passed to the page.
		CreateOperationPage createPage = new CreateOperationPage(operation, false);
		createPage.setTitle(Messages.EditOperationWizard_Edit_Operation);
		createPage.setDescription(Messages.EditOperationWizard_Page_Description);
		addPage(createPage);
	}

	@Override
	public String getWindowTitle() {
		return Messages.EditOperationWizard_Edit_Operation;
	}

    @Override
	public boolean performFinish() {
		return true;
	}

}
