package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of the response editor of a web service test. Two inputs count as equal when the
 * service name and provider name match, so each service has one response editor.
 */
public class TestWebServiceEditorResponse implements IEditorInput
{
    private WebServiceDescriptor webService;

    public TestWebServiceEditorResponse(final WebServiceDescriptor webService)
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
        return Messages.Response + webService.getName();
    }

    public WebServiceDescriptor getWebService()
    {
        return webService;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof TestWebServiceEditorResponse)
        {
            final TestWebServiceEditorResponse i = (TestWebServiceEditorResponse)obj;
            return getName().equals(i.getName())
                && webService.getProviderName().equals(i.getWebService().getProviderName());
        }
        return super.equals(obj);
    }
}
