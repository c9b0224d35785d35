/*
 * Wraps one web service descriptor as workbench editor input, so a fresh instance for the same
 * service can locate an editor already open on it through equals and hashCode. Nothing is
 * persisted: exists returns false and no persistable element is offered. closeEditor closes the
 * service's editor and then asks a new input per operation to close that operation's editor.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for one web service. Two inputs count as equal when the service names match and
 * the services belong to the same provider.
 */
public class WebServiceEditorInput implements IEditorInput
{
    private WebServiceDescriptor service;

    public WebServiceEditorInput(final WebServiceDescriptor service)
    {
        this.service = service;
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
        return service.getName();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return new StringBuilder("Edit ").append(service.getName()).toString();
    }

    public WebServiceDescriptor getService()
    {
        return service;
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof also accepts subclasses, unlike the exact class check of the test editor's
        // input.
        if (obj instanceof WebServiceEditorInput)
        {
            final WebServiceEditorInput i = (WebServiceEditorInput)obj;
            // Providers are compared by reference, so equal-looking provider objects that are
            // distinct instances make the inputs unequal.
            return this.getName().equals(i.getName()) && this.service.getProvider() == i.getService().getProvider();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        // Only the name is hashed, which keeps equal inputs on equal hashes; same-named services
        // of different providers collide but still differ.
        return getName().hashCode();
    }

    /**
     * Closes the service's editor without saving, then the editors of its operations.
     */
    public void closeEditor()
    {
        // findEditor matches through equals, and only the active page of the active window is
        // searched.
        final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(this);
        if (null != editor)
        {
            editor.getEditorSite().getPage().closeEditor(editor, false);
        }
        for (final WebServiceOperationDescriptor operation: service.getWebServiceOperation())
        {
            new WebServiceOperationEditorInput(operation).closeEditor();
        }
    }
}
