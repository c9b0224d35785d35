/*
 * Wraps a dynamic array descriptor as workbench editor input. Its name comes from the descriptor's
 * text, and equality uses that name plus the descriptor's operation, so findEditor can find an
 * editor already open for the same array. exists() returning false and getPersistable() returning
 * null keep the input out of the recent list and out of saved workbench state. closeEditor looks
 * up the editor for this input on the active page.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class DynamicArrayEditorInput implements IEditorInput {
    private DynamicArrayDescriptor descriptor;

    public DynamicArrayEditorInput(DynamicArrayDescriptor descriptor) {
        this.setDescriptor(descriptor);
    }

    /**
     * @return Returns the descriptor.
     */
    public DynamicArrayDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * @param descriptor
     *            The descriptor to set.
     */
    public void setDescriptor(DynamicArrayDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public Object getAdapter(Class adapter)
    {
        return null;
    }

    public boolean exists()
    {
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return descriptor.getText();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return "tooltip";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DynamicArrayEditorInput) {
            DynamicArrayEditorInput input = (DynamicArrayEditorInput)obj;
            // Inputs are equal only when both the name and the operation match. hashCode uses the
            // name alone, which stays consistent because equal inputs have equal names.
            if (getName().equals(input.getName())) {
                if (input.getDescriptor().getOperation().equals(getDescriptor().getOperation())) {
                    return true;
                }
            }
            return false;
        }
        // Any object that is not this input type falls back to identity equality.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
    
    /**
     * Closes the open editor for this input, if any.
     */
    public void closeEditor() {
        IEditorPart editorToClose = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(this);
        if (editorToClose != null) {
            // false closes the editor without asking the user to save.
            editorToClose.getEditorSite().getPage().closeEditor(editorToClose, false);
        }
    }

}
