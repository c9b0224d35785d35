/*
 * Identifies one web service operation as Eclipse editor input. Equality and hash use the
 * operation name plus its service's name, so a freshly built input matches the editor already open
 * for that operation. closeEditor closes that editor without saving, then closes the editors of
 * the operation's dynamic array children.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class WebServiceOperationEditorInput implements IEditorInput
{
    private WebServiceOperationDescriptor operation;
    private WebServiceDescriptor service;

    /**
     * The service is read from the operation, so operation must not be null.
     */
    public WebServiceOperationEditorInput(final WebServiceOperationDescriptor operation)
    {
        setOperation(operation);
        setService(operation.getService());
    }
    
    public Object getAdapter(Class aClass)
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
        return operation.getName();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return new StringBuilder("Edit ").append(getService().getName()).append("/").append(operation.getName()).toString();
    }

    public WebServiceOperationDescriptor getOperation()
    {
        return operation;
    }

    public void setOperation(WebServiceOperationDescriptor operation)
    {
        this.operation = operation;
    }

    public WebServiceDescriptor getService()
    {
        return service;
    }

    public void setService(WebServiceDescriptor service)
    {
        this.service = service;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof WebServiceOperationEditorInput)
        {
            final WebServiceOperationEditorInput i = (WebServiceOperationEditorInput)obj;
            // Operations with the same name under different services stay distinct, for example
            // "get" under "orders" and "get" under "users".
            if (this.getName().equals(i.getName()) && this.getService().getName().equals(i.getService().getName()))
            {
                return true;
            }
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        // Combines the same two names that equals compares, so equal inputs always hash alike.
        return 31 * getName().hashCode() + getService().getName().hashCode();
    }
    
    public void closeEditor()
    {
        // findEditor matches inputs by equals, so this finds the open editor even though this
        // input is a new object. Passing false closes it without prompting to save.
        final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(this);
        if (null != editor)
        {
            editor.getEditorSite().getPage().closeEditor(editor, false);
        }
        // The cast requires the children array's runtime type to be DynamicArrayDescriptor[].
        for (final DynamicArrayDescriptor child: (DynamicArrayDescriptor[])operation.getChildren())
        {
            new DynamicArrayEditorInput(child).closeEditor();
        }
    }
}
