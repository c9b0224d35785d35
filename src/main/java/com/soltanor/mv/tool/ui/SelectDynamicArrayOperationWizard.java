package com.soltanor.mv.tool.ui;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to manage add or delete operation for a dynamic array
 * 
 *
 */
public class SelectDynamicArrayOperationWizard extends Wizard {
    private SelectDynamicArrayOperationPage operationPage;
    private final List<String> parts;
    private final boolean isAdd;
    
    /**
     * Constructs an instance of <code>SelectDynamicArrayOperationWizard</code>
     * from existing parameters.
     * @param parts list of MV element
     * @param isAdd define if this is add or delete operation
     */
    public SelectDynamicArrayOperationWizard(List<String> parts, boolean isAdd) {
        this.parts = parts;
        this.isAdd = isAdd;
    }

    /**
     * Add the wizard pages
     */
    @Override
    public void addPages() {
        // The page exists only after addPages runs. getSelectedPart must not be called before the
        // wizard dialog has created its pages.
        operationPage = new SelectDynamicArrayOperationPage(parts, isAdd);
        addPage(operationPage);
    }

    @Override
    public String getWindowTitle() {
        return Messages.DynamicArrayEditor_Select;
    }
    
    /**
     * trigger completion of the wizard
     */
    @Override
    public boolean performFinish() {
        // Finishing needs no work here; the caller reads getSelectedPart after the dialog closes.
        return true;  
    }
    
    /**
     * get next page
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Single-page wizard, so there is no next or previous page to move to.
        return null;
    }
    
    /**
     * get previous page
     */
    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        return null;
    }
    
    /**
     * determine if this wizard can be finished
     */
    @Override
    public boolean canFinish() {
        // Finish is always enabled because the combo always has an element selected.
        return true;
    }
    
    /**
     * Obtain the selected part for the wizard for add or delete operation.
     * @return the MV element
     */
    public String getSelectedPart() {
        return operationPage.getSelectedPart();
    }
}
