/*
 * Hosts the single edit page and hands the server descriptor and the page's account values to the
 * caller. The constructor used decides whether the page gets one operation or a list. The
 * no-argument form builds a descriptor with default values and leaves isEditing false, so
 * validation also checks for duplicate server names. Finishing always succeeds, since canFinish
 * already defers to the page's validate.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class ImportWebServiceOperationModifyWizard extends Wizard {
    private MvConnectionDescriptor server = new MvConnectionDescriptor();
    private ImportWebServiceOperationModifyPage page;
    private WebServiceOperationDescriptor operation;
    private List<WebServiceOperationDescriptor> operationList;
    /**
     * Set true by both constructors that take an existing descriptor.
     */
    private Boolean isEditing = false;

    public ImportWebServiceOperationModifyWizard() {
        super();
        server.setDefaultValue();
    }
    
    public ImportWebServiceOperationModifyWizard(final MvConnectionDescriptor ms, final WebServiceOperationDescriptor operation) {
        this.server = ms;
        this.operation = operation;
        this.operationList = null;
        isEditing = true;
    }
    
    public ImportWebServiceOperationModifyWizard(final MvConnectionDescriptor ms, final List<WebServiceOperationDescriptor> operationList) {
        this.server = ms;
        this.operation = null;
        this.operationList = operationList;
        isEditing = true;
    }
    
    @Override
    public void addPages() {
        // The page is created here, so the getters that use it must not be called before addPages.
        page = new ImportWebServiceOperationModifyPage(this,server, operation, operationList);
        addPage(page);
    }
    
    /*
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        return true;	
    }

    @Override
    public String getWindowTitle() {
        return Messages.ImportService_Edit_Service_Title;
    }

    public MvConnectionDescriptor getServer() {
        return server;
    }

    public String getAccount() {
        return page.getAccount();
    }

    public String getAccountPassword() {
        return page.getAccountPassword();
    }

    /**
     * Runs the page's full validation on each button refresh, so Finish is enabled only while the
     * server fields pass.
     */
    public boolean canFinish() {
        return page.validate();
    }

    public boolean isEditing() {
        return isEditing;
    }
}
