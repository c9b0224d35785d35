package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for testing one web service. Two inputs count as equal when the service name and
 * provider name match.
 */
public class TestWebServiceEditorInput implements IEditorInput
{
    protected WebServiceDescriptor webService;

    public TestWebServiceEditorInput(final WebServiceDescriptor webService)
    {
        this.webService = webService;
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
        return webService.getName();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return Messages.Test + webService.getName();
    }

    public WebServiceDescriptor getWebService()
    {
        return webService;
    }

    /**
     * Lets findEditor locate an open test editor for the same service from a new input instance.
     * Only inputs of the same class match, so a test editor and its response editor stay apart.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass() == getClass())
        {
            final TestWebServiceEditorInput i = (TestWebServiceEditorInput)obj;
            return getName().equals(i.getName())
                && webService.getProviderName().equals(i.getWebService().getProviderName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    /**
     * Closes this service's test editor without saving. Only the active page of the active window
     * is searched.
     */
    public void closeEditor()
    {
        final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(this);
        if (null != editor)
        {
            editor.getEditorSite().getPage().closeEditor(editor, false);
        }
    }
}
