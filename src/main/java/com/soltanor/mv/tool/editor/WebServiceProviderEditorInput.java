/*
 * Identifies a web service provider as Eclipse editor input, matched by provider name. closeEditor
 * closes the provider's editor without saving, then asks each web service under the provider to
 * close its editor.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class WebServiceProviderEditorInput implements IEditorInput
{
    private WebServiceProviderDescriptor provider;

    /**
     * Leaves provider null until setProvider is called; hashCode returns 0 in that state.
     */
    public WebServiceProviderEditorInput()
    {
    }

    public WebServiceProviderEditorInput(final WebServiceProviderDescriptor provider)
    {
        this.provider = provider;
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
        // Every provider input returns the same name text, whichever provider it holds.
        return Messages.Web_Service_Provider_Input;
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return "tooltip";
    }

    public WebServiceProviderDescriptor getProvider()
    {
        return provider;
    }

    public void setProvider(WebServiceProviderDescriptor provider)
    {
        this.provider = provider;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof WebServiceProviderEditorInput)
        {
            final WebServiceProviderEditorInput i = (WebServiceProviderEditorInput)obj;
            // Two inputs are equal when their providers share a name, even if they are different
            // descriptor objects.
            return this.getProvider().getName().equals(i.getProvider().getName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        // A null provider or null name hashes to 0. Otherwise the hash uses the same name that
        // equals compares.
        if (provider == null || provider.getName() == null)
        {
            return 0;
        }
        return provider.getName().hashCode();
    }

    public void closeEditor()
    {
        final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(this);
        if (null != editor)
        {
            // Passing false closes the editor without asking to save.
            editor.getEditorSite().getPage().closeEditor(editor, false);
        }
        final Object[] webservices = provider.getChildren();
        // A null or empty child list skips the loop. Otherwise the array's runtime type must be
        // WebServiceDescriptor[] for the cast below.
        if (webservices != null && webservices.length > 0)
        {
            for (final WebServiceDescriptor service: (WebServiceDescriptor[])webservices)
            {
                // A new input is built for each service and asked to close that service's editor.
                new WebServiceEditorInput(service).closeEditor();
            }
        }
    }

    public Object getAdapter(Class adapter)
    {
        return null;
    }
}
