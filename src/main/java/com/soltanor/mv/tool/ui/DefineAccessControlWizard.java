/*
 * Wraps a single DefineAccessControlPage for one provider in a JFace wizard and forwards the
 * finish, can-finish and modified queries to that page.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import org.eclipse.jface.wizard.Wizard;

public class DefineAccessControlWizard extends Wizard {
	private WebServiceProviderDescriptor provider;
	private DefineAccessControlPage page;
	
	public DefineAccessControlWizard(WebServiceProviderDescriptor provider)
	{
		this.provider = provider;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// The page is created here, so the forwarding methods below depend on addPages having run.
		page = new DefineAccessControlPage(provider);
		addPage(page);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getWindowTitle()
	 */
	@Override
	public String getWindowTitle() {
		return Messages.DefineAccessControlWizard_Title;
	}

    public boolean performFinish()
    {
    	// The page's result is not used; returning true lets the wizard close after the page has
    	// tried to save.
    	page.performFinish();
    	return true;
    }	
	
    public boolean canFinish() 
    {
    	return page.validate();
    }
    
    public boolean modified()
    {
    	return page.modified();
    }
}
