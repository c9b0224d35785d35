/*
 * Single-page wizard around one MvConnectionDescriptor. The no-argument constructor starts from
 * default values, while the other edits the given descriptor and sets the editing flag. The page
 * writes into that descriptor directly, so Finish adds no work of its own.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;

import org.eclipse.jface.wizard.Wizard;

public class CreateServerWizard extends Wizard {
	private MvConnectionDescriptor server = new MvConnectionDescriptor();
	private CreateServerPage page1;
	private Boolean isEditing=false;
	
	public CreateServerWizard() {
		server.setDefaultValue();
	}
	
	public CreateServerWizard(MvConnectionDescriptor desc) {
		server=desc;
		isEditing=true;
	}

	public void addPages() {
		page1 = new CreateServerPage(this, server);
		addPage(page1);
	}

	public String getWindowTitle() {
		return Messages.CreateServerWizard_Create_MV_Server_Connection;
	}

	public boolean performFinish() {
		return true;
	}

	public MvConnectionDescriptor getServer() {
		return server;
	}


	@Override
	public boolean canFinish() {
		// Finishing depends only on the page's validate(), so page1 must already exist from
		// addPages.
		return page1.validate();
	}
	
	public boolean isEditing(){
		return isEditing;
	}
	

}
