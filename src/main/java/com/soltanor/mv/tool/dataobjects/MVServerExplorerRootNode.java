/*
 * Holds one process-wide list of server connection descriptors, filled once from the web-service
 * configuration on the first getInstance call, and presents it as a tree root through the
 * IModelObject methods. Every add, remove, lookup and getChildren call works on that same list, so
 * changes are visible to everyone holding the instance or the list from getServers.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class MVServerExplorerRootNode implements IModelObject
{

    private static MVServerExplorerRootNode model = null;
    
    private List<MvConnectionDescriptor> servers;
    
    private MVServerExplorerRootNode()
    {
        servers = new ArrayList<MvConnectionDescriptor>();

        // The configuration is read only here, so an existing instance never picks up connections
        // added to the configuration later.
        Enumeration enumMvServers = WSConfigurationProvider.getInstance().
                            getWSConfiguration().enumerateMvConnection();
        while (enumMvServers.hasMoreElements()) 
        {
            MvConnectionDescriptor descriptor = 
                                (MvConnectionDescriptor)enumMvServers.nextElement();
            addServer(descriptor);
        }   
    }
    
    /**
     * Appends a descriptor filled by setDefaultValue without checking whether its name is already
     * in use.
     */
    public void addDefaultServer()
    {
        MvConnectionDescriptor descriptor = new MvConnectionDescriptor();
        descriptor.setDefaultValue();
        servers.add(descriptor);
    }
    
    public static MVServerExplorerRootNode getInstance()
    {
        if (model == null)
        {
            model = new MVServerExplorerRootNode();
        }
        return model;
    }
    
    public void addServer(MvConnectionDescriptor serverDescriptor)
    {
        servers.add(serverDescriptor);
    }
    
    public void removeServer(MvConnectionDescriptor serverDescriptor)
    {
        servers.remove(serverDescriptor);
    }
    
    public List<MvConnectionDescriptor> getServers()
    {
        return servers;
    }

    /**
     * The first exact, case-sensitive name match wins, and the result is null when nothing
     * matches; each stored descriptor must have a non-null name.
     */
    public MvConnectionDescriptor getServer(String serverName)
    {
        MvConnectionDescriptor server = null;
        for(MvConnectionDescriptor serverDescriptor : servers)
        {
            if(serverDescriptor.getName().equals(serverName))
            {
                server = serverDescriptor;
                break;
            }
        }
        return server;
    }

    /**
     * The caller's list becomes the shared list itself, so later adds and removes change the
     * caller's list too.
     */
    public void setServers(List<MvConnectionDescriptor> servers)
    {
        this.servers = servers;
    }

    public Object getDefaultSelection()
    {
        return null;
    }
    
    public Object[] getChildren()
    {
        List children = getServers();
        // Sorts the shared list in place, so getServers and getServer see the new order
        // afterwards; for example "beta", "Alpha" become "Alpha", "beta" because case is ignored.
        Collections.sort(children,new Comparator<MvConnectionDescriptor>(){
            public int compare(MvConnectionDescriptor first, MvConnectionDescriptor second){
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return children.toArray(new MvConnectionDescriptor[children.size()]);
    }
    
    public String getText()
    {
        return Messages.MV_Servers;
    }
    
    public boolean hasChildren()
    {
        if (getServers().size() > 0)
        {
            return true;
        }
        return false;
    }
    
    public Image getImage()
    {
        return ResourceManager.
            getPluginImage(Activator.getDefault(), "/icons/server_explorer.png"); //$NON-NLS-1$
    }
    
    public IModelObject getParent()
    {
        return null;
    }
}
