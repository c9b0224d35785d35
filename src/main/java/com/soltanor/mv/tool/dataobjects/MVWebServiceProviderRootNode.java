/*
 * Holds one process-wide list of web service provider descriptors, loaded once from the
 * web-service configuration on the first getInstance call, and presents it as a tree root through
 * the IModelObject methods. All add, remove and lookup calls work on that shared list, and
 * getChildren returns it in insertion order without sorting.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.ResourceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class MVWebServiceProviderRootNode implements IModelObject
{

    private static MVWebServiceProviderRootNode model = null;
        
    private List<WebServiceProviderDescriptor> serviceProviders;
    
    private MVWebServiceProviderRootNode() throws Exception
    {
        serviceProviders = new ArrayList<WebServiceProviderDescriptor>();
        
        Enumeration enumServiceProviders = WSConfigurationProvider.
                getInstance().getWSConfiguration().
                enumerateWebServiceProvider();

        while(enumServiceProviders.hasMoreElements())
        {
            WebServiceProviderDescriptor providerDescriptor = (WebServiceProviderDescriptor)
                                        enumServiceProviders.nextElement();
            addServiceProvider(providerDescriptor);
        }   
    }
    
    public static MVWebServiceProviderRootNode getInstance() throws Exception
    {
        // If the constructor throws, model stays null, so the next call tries to load the
        // configuration again.
        if(model == null)
        {
            model = new MVWebServiceProviderRootNode();
        }
        return model;
    }
    
    /**
     * Appends a descriptor filled by setDefaultValue without checking for a duplicate name.
     */
    public void addDefaultServiceProvider()
    {
        WebServiceProviderDescriptor descriptor = new WebServiceProviderDescriptor();
        descriptor.setDefaultValue();
        serviceProviders.add(descriptor);
    }
    
    public void addServiceProvider(WebServiceProviderDescriptor providerDescriptor)
    {
        serviceProviders.add(providerDescriptor);
    }
    
    public void removeServiceProvider(WebServiceProviderDescriptor providerDescriptor)
    {
        serviceProviders.remove(providerDescriptor);
    }
    
    /**
     * Returns the first provider whose name equals providerName exactly, or null when none does;
     * each stored provider needs a non-null name.
     */
    public WebServiceProviderDescriptor getServiceProvider(String providerName)
    {
        WebServiceProviderDescriptor serviceProvider = null;
        for(WebServiceProviderDescriptor providerDescriptor : serviceProviders)
        {
            if(providerDescriptor.getName().equals(providerName))
            {
                serviceProvider = providerDescriptor;
                break;
            }
        }
        return serviceProvider;
    }
    
    public List<WebServiceProviderDescriptor> getServiceProviders()
    {
        return serviceProviders;
    }
    
    /**
     * The given list is stored as is, so the caller and this node share it from then on.
     */
    public void setServiceProviders(List<WebServiceProviderDescriptor> serviceProviders)
    {
        this.serviceProviders = serviceProviders;
    }
    
    public Object getDefaultSelection()
    {
        // Delegates to the first provider in list order, so the default selection changes when
        // that provider is removed or the list is replaced; an empty list gives null.
        return (serviceProviders.size()>0)?serviceProviders.get(0).getDefaultSelection():null;
    }
    
    public Object[] getChildren()
    {
        // Unlike the server root, the list is not sorted here, and the array comes back typed as
        // Object[].
        return getServiceProviders().toArray();
    }
    public String getText()
    {
        return Messages.MV_Web_Service_Providers;
    }
    
    public boolean hasChildren()
    {
        if (getServiceProviders().size() > 0)
        {
            return true;
        }
        return false;
    }
    
    public Image getImage()
    {
        return ResourceManager.
            getPluginImage(Activator.getDefault(), "/icons/service_explorer.png"); //$NON-NLS-1$
    }
    
    public IModelObject getParent()
    {
        return null;
    }
}
