/*
 * Keeps an XML file listing MV server connections and web service provider connections, reading it
 * with Castor when constructed and rewriting the whole file after each change to those lists.
 * Provider metadata beyond the connection, such as web service host and port, cache size, maximum
 * connections, services and operations, is read and stored through the shared TLUtil instance over
 * XQuery connections. Provider edits update the in-memory WebServiceConfig and save it before
 * pushing metadata. Service and operation methods look up the provider by name, use a caller's
 * connection or open their own, make the change, store the provider, and close only connections
 * they opened.
 */
package com.soltanor.mv.tool.dataobjects;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * This is the primary class for the management of information including the definition of 
 * MV Servers, XML definitions of Web Services, Web Service Operations, and Web Service
 * Providers.
 */
public class WSConfiguration  {
    /**
     * Set by load during construction and not null afterwards: a missing or unreadable file gives
     * an empty WebServiceConfig. getConfig returns this same object, so changes made through it
     * are written at the next save.
     */
    private WebServiceConfig m_config = null;
    private final String m_fileName;
    
    /**
     * One TLUtil instance shared by every WSConfiguration.
     */
    private static final TLUtil m_TLUtil = TLUtil.getInstance();
 
    /**
     * load runs here, so a bad file is logged rather than thrown to the caller.
     */
    public WSConfiguration(String fileName) {
        super();
        m_fileName = fileName;
        load();
    }

    public String getFileName() {
        return m_fileName;
    }
        
    /**
     * Builds one descriptor per stored provider connection, in list order, so callers can list
     * providers even when metadata cannot be read. The name is always taken from the connection
     * entry, whatever readProvider returned.
     */
    public Enumeration<WebServiceProviderDescriptor> enumerateWebServiceProvider() throws Exception {
        // Retrieve the associated system information from the template library.
        List<WebServiceProviderDescriptor> providers = new ArrayList<WebServiceProviderDescriptor>();
        for (final Enumeration<WebServiceProviderConnectionDescriptor> wpcs = m_config.enumerateWebServiceProviderConnection(); wpcs.hasMoreElements(); ) {
            final WebServiceProviderConnectionDescriptor wpc = wpcs.nextElement();
            WebServiceProviderDescriptor wp = null;
	    // If reading throws, the descriptor is built from the connection fields with empty web
	    // service settings and flagged as not connected.
	    try {
	    	wp = m_TLUtil.readProvider(wpc);	  	 	
            } catch (Exception e) {           
            	wp = setDefaultProvider(wpc);
                wp.setConnected(false);            
            }
            // A null result means no stored metadata; the connection fields are combined with the
            // tool defaults, for example wsport "8181" and a cache size and connection limit of
            // 50.
            if (wp == null) {
            	wp = setDefaultProvider(wpc);
                // Set default tool values
                wp.setWshost("localhost");
        		wp.setWsport("8181");
        		wp.setCacheSize(50);
        		wp.setMaxConnections(50);
            }
            wp.setName(wpc.getName());
            providers.add(wp);
        }
        Enumeration<WebServiceProviderDescriptor> rval = Collections.enumeration(providers);
        return rval;
    }
    
    public Enumeration<MvConnectionDescriptor> enumerateMvConnection() {
    	return m_config.enumerateMvConnection();
    }
    
    /**
     * The connection entry is appended and saved before any metadata is written, so it stays in
     * the file even if storing metadata fails. No duplicate check is made: adding the same name
     * twice appends a second entry.
     */
    public void addWebServiceProvider(WebServiceProviderDescriptor provider) throws Exception {
    	final WebServiceProviderConnectionDescriptor wpc = new WebServiceProviderConnectionDescriptor();
    	wpc.setName(provider.getName());
    	wpc.setHost(provider.getHost());
    	wpc.setPort(provider.getPort());
    	wpc.setUser(provider.getUser());
    	wpc.setPassword(provider.getPassword());
    	wpc.setSSL(provider.getSSL());
    	m_config.addWebServiceProviderConnection(wpc);
    	save();
    	WebServiceProviderDescriptor wp = null;
    	// If the provider is not yet stored, or reading it fails (e.g. the mapping table
    	// does not exist yet), store the provider's metadata.
    	try { 
    		wp = m_TLUtil.readProvider(wpc);
    		if (wp == null) 
    			updateProvider(provider);
    	} catch (XQException xqe) {
    		// Only XQException is handled; a second one is ignored, so the method returns normally
    		// with the connection entry saved but possibly no metadata. Other exceptions from
    		// readProvider propagate after the save.
    		try {
    			updateProvider(provider);
    		} catch (XQException xqe2) {
    			// unable to set metadata values    		
    		}
    	}
    }
    
    /**
     * Steps run in order: optionally drop each service, drop the provider's metadata, then remove
     * the connection entries and save. An XQException in either drop step is ignored, so the entry
     * is still removed when server cleanup fails.
     */
    public void removeWebServiceProvider(String wpName, boolean dropServices) throws Exception {
    	if (dropServices) {
    		try {
	    		// Matched ignoring case, unlike the entry removal below.
	    		WebServiceProviderDescriptor provider = getProvider(wpName);
	    		if (provider != null) {
		    		Enumeration <WebServiceDescriptor> wsList = provider.enumerateWebService();   		
		    		while (wsList.hasMoreElements()) {
		    			WebServiceDescriptor ws = wsList.nextElement();
		    			m_TLUtil.dropWebService(provider, ws);
		    		}
 	    		}
    		} catch (XQException xqe) {
    			// unable to drop mapping entry
    		}
    	}
    	// Runs whether or not dropServices is set.
    	try {
    		// drop mapping table for provider
    		WebServiceProviderDescriptor wp = getProvider(wpName); 
    		m_TLUtil.dropProvider(wp);
    	} catch (XQException xqe2) {
    		// unable to delete metadata mapping table
    	}
    	// Matches are collected first and removed afterwards, so the list is not changed while its
    	// iterator is being walked. The name must equal wpName exactly, and every entry with that
    	// name is removed.
    	Enumeration<WebServiceProviderConnectionDescriptor> wpcs = m_config.enumerateWebServiceProviderConnection();
        ArrayList<WebServiceProviderConnectionDescriptor> components = new ArrayList<WebServiceProviderConnectionDescriptor>();
        while (wpcs.hasMoreElements()) {
            WebServiceProviderConnectionDescriptor wpc = wpcs.nextElement();
            if (wpc.getName().equals(wpName)) {
                components.add(wpc);
            }
        }
        for (final WebServiceProviderConnectionDescriptor wp : components) {
            m_config.removeWebServiceProviderConnection(wp);
        }
        save();
    }
    
    /**
     * getProvider copies the new connection fields onto the matching entry in memory and reads the
     * metadata with them; if no stored provider matches, wp is the argument itself.
     */
    public void updateWebServiceProvider(WebServiceProviderDescriptor provider) throws Exception {
    	String providerName = provider.getName();
    	WebServiceProviderDescriptor wp = getProvider(providerName, provider);
        if (wp != null) {
        	// This second search matches the name exactly; only when it finds an entry are both
        	// objects updated, the file saved and the metadata stored.
        	final Enumeration<WebServiceProviderConnectionDescriptor> wpcs = m_config.enumerateWebServiceProviderConnection();
		    WebServiceProviderConnectionDescriptor wpc = null;
		    while (wpcs.hasMoreElements()) {
		        WebServiceProviderConnectionDescriptor next = wpcs.nextElement();
		        if (next.getName().equals(providerName)) {
		            wpc = next;
		            break;
		        }
		    }
		    if (wpc != null) {
		    	wpc.setName(provider.getName());
		    	wpc.setHost(provider.getHost());
		    	wpc.setPort(provider.getPort());
		    	wpc.setSSL(provider.getSSL());
		    	wpc.setUser(provider.getUser());
	    		wpc.setPassword(provider.getPassword());
	    		// wp is the descriptor read back from the store, updated field by field, so fields
	    		// not set here keep the values readProvider gave.
	    		wp.setName(providerName);
		    	wp.setHost(provider.getHost());
		    	wp.setPort(provider.getPort());
		    	wp.setSSL(provider.getSSL());
		    	wp.setUser(provider.getUser());
	    		wp.setPassword(provider.getPassword());
	    		wp.setWshost(provider.getWshost());
	    		wp.setWsport(provider.getWsport());
	    		wp.setCacheSize(provider.getCacheSize());
	    		wp.setMaxConnections(provider.getMaxConnections());
	    		save();
	    		updateProvider(wp);
		    }
        }
    }   
       
    /**
     * Acts as replace: an existing service of the same name is removed first, with its own
     * connection, then the new one is created, added to the descriptor and stored on a fresh
     * connection. An unknown provider makes the method do nothing.
     */
    public void addWebService(String wpName, WebServiceDescriptor ws) throws Exception {
    	XQConnection connection = null;
    	ws.setProviderName(wpName);
    	try {
    		removeWebService(wpName, ws.getName());
    		WebServiceProviderDescriptor wp = getProvider(wpName);
    		if (wp != null) {
    			connection = m_TLUtil.openConnection(wp);
    			m_TLUtil.createWebService(wp, ws, connection);
    			wp.addWebService(ws);
    			updateProvider(wp, connection);
    		}
    	} finally {
     		if (connection != null) {
     			m_TLUtil.closeConnection(connection);
     		}
    	} 
    }
    
    /**
     * Only the server-side definition is changed through TLUtil; the provider descriptor is
     * neither changed nor stored here.
     */
    public void alterWebService(String wpName, String wsName, WebServiceDescriptor wsNew) throws Exception {
    	XQConnection connection = null;
    	try {
    		WebServiceProviderDescriptor wp = getProvider(wpName);
    		if (wp != null) {
    			connection = m_TLUtil.openConnection(wp);
    			m_TLUtil.alterWebService(connection, wsName, wsNew);
    		}
    	} finally {
     		if (connection != null) {
    	    	m_TLUtil.closeConnection(connection);
     		}
    	}	
    }
    
    /**
     * An unknown provider returns at once. An unknown service still opens a connection and stores
     * the provider unchanged.
     */
    public void removeWebService(String wpName, String wsName) throws Exception {
    	WebServiceProviderDescriptor provider = getProvider(wpName);
    	if (provider == null)
    		return;
    	WebServiceDescriptor ws = getService(provider, wsName);
    	XQConnection connection = null;
    	try {
    		connection = m_TLUtil.openConnection(provider);
    		if (ws != null) {
	    		// The service is taken out of the descriptor before its server-side data is
	    		// dropped, and updateProvider then stores the shortened list.
	    		provider.removeWebService(ws);
	    		m_TLUtil.dropWebService(provider, ws, connection);
	    	}
	    	updateProvider(provider, connection);
	    } finally {
     		if (connection != null) {
     			m_TLUtil.closeConnection(connection);
     		}
    	}
    }
    
    /**
     * Passes a null connection, so each step opens and closes its own.
     */
    public void addWebServiceOperation(String wpName, String wsName, WebServiceOperationDescriptor wsOp, 
    		Collection<MVDynamicArrayDescriptor> dArrays, boolean testConnection, boolean alter) throws Exception {
    	addWebServiceOperation(wpName, wsName, wsOp, dArrays, null, testConnection, alter);
    }
    
    /**
     * Provider and service names are taken from the operation itself.
     */
    public void addWebServiceOperation(WebServiceOperationDescriptor wsOp, 
    		Collection<MVDynamicArrayDescriptor> dArrays, XQConnection connection, boolean testConnection, boolean alter) throws Exception {
    	addWebServiceOperation(wsOp.getProviderName(), wsOp.getServiceName(), wsOp, dArrays, connection, testConnection, alter);
    }
    
    public void addWebServiceOperation(String wpName, String wsName, WebServiceOperationDescriptor wsOp, 
    		Collection<MVDynamicArrayDescriptor> dArrays, XQConnection connection, boolean testConnection, boolean alter) throws Exception {
    	// Remove the operation for re-creation, delete any metadata, but do not drop the stack mapping table.
    	removeWebServiceOperation(wpName, wsName, wsOp.getName(), connection, false);
    	WebServiceProviderDescriptor wp = getProvider(wpName);
    	WebServiceDescriptor ws = getService(wp, wsName);
    	// Holds the caller's connection when one is given, otherwise one opened here; the finally
    	// block closes it only in the second case.
    	XQConnection _connection = null;
    	try {
    		if (connection != null)
    			_connection = connection;
    		else 
    			_connection = m_TLUtil.openConnection(wp);
    		// The check runs after the old operation was removed and stored; when it fails the
    		// exception leaves the service without that operation.
    		if (testConnection) {
    			boolean connected = m_TLUtil.testConnection(wp, wsOp.getMvConnection(), wsOp);
    			if (!connected)
    				throw new Exception("Web service provider " + wp.getName() + " is unable to connect to MV server " + wsOp.getMvConnection().getName() + " " + wsOp.getMvAccount() + " account");
    		}
    		m_TLUtil.createWebServiceOperation(wp, ws, wsOp, dArrays, _connection, alter);
    		ws.addWebServiceOperation(wsOp);
    		updateProvider(wp, _connection);
    	} finally {
    		if (connection == null) {
		 		if (_connection != null) {
		 			m_TLUtil.closeConnection(_connection);
		 		}
    		} 
    	}
    }
    
    /**
     * A connection is opened only when the operation is found. dropStackData is passed through
     * unchanged, so false keeps the stack mapping table.
     */
    public void removeWebServiceOperation(String wpName, String wsName, String wsOpName, XQConnection connection, Boolean dropStackData) throws Exception {
    	WebServiceProviderDescriptor wp = getProvider(wpName);
    	WebServiceDescriptor ws = getService(wp, wsName);
    	XQConnection _connection = null;
    	try {
	    	if (ws != null) {
	    		WebServiceOperationDescriptor wsOp = getOperation(ws, wsOpName);
	    		if (wsOp != null) {
	    	    	ws.removeWebServiceOperation(wsOp);
	    	    	if (connection != null)
	    	    		_connection = connection;
	    	    	else
	    	    		_connection = m_TLUtil.openConnection(wp);
	    	    	m_TLUtil.dropWebServiceOperation(wp, ws, wsOp, _connection, dropStackData);
	    	    	updateProvider(wp, _connection);
	    		}
	    	}
    	} finally {
    		if (connection == null && _connection != null)
    			m_TLUtil.closeConnection(_connection);
    	}
    }

    public String createDataSource(WebServiceProviderDescriptor provider, MvConnectionDescriptor mvCI, XQConnection connection, boolean alter) throws Exception {
    	return m_TLUtil.createDataSource(provider, mvCI, connection, alter);
    }

    /**
     * Appends without a duplicate check and saves at once.
     */
    public void addMvConnection(MvConnectionDescriptor mvCI) throws Exception {
    	m_config.addMvConnection(mvCI);
        save();
    }
    
    /**
     * Removal depends on the descriptor's equals; the file is saved even when nothing was removed.
     */
    public void removeMvConnection(MvConnectionDescriptor mvCI) throws Exception {
    	m_config.removeMvConnection(mvCI);
        save();   	
    }
    
    /**
     * False when either the provider or the service is unknown, since getService returns null for
     * a null provider.
     */
    public boolean serviceExists(String wpName, String wsName) throws Exception {
    	WebServiceProviderDescriptor wp = getProvider(wpName);	
    	WebServiceDescriptor ws = getService(wp, wsName);
    	if (ws != null)
    		return true;
    	return false;
    }
    
    /**
     * Each lookup ignores case and returns null for a null parent, so an unknown provider, service
     * or operation all give false.
     */
    public boolean operationExists(String wpName, String wsName, String wsOpName) throws Exception {
    	WebServiceProviderDescriptor wp = getProvider(wpName);	
    	WebServiceDescriptor ws = getService(wp, wsName);
    	WebServiceOperationDescriptor wsOp = getOperation(ws, wsOpName);
    	if (wsOp != null)
    		return true;
    	return false;
    }
    
    public String[] listAccounts(MvConnectionDescriptor mvCI) throws Exception {
        return m_TLUtil.listAccounts(mvCI);
    }
        
    public String[] listFiles(MvConnectionDescriptor mvCI, String account, String filter) throws Exception {
        return m_TLUtil.listFiles(mvCI, account, filter);
    }
    
    /**
     * The extra arguments are fixed to null and false for this listing.
     */
    public String[] listSubroutines(MvConnectionDescriptor mvCI, String account, String file) throws Exception {
        return m_TLUtil.listSubroutines(mvCI, account, file, null, false);
    }
                
    public WebServiceConfig getConfig() {
        return m_config;
    }
        
    /**
     * A missing file gives an empty config. A parse error is logged and also gives an empty
     * config, which the next save writes over the old file.
     */
    private void load() {
        final File f = new File(m_fileName);
        
        if (f.exists()) try {
            final FileReader reader = new FileReader(f);
            try {
                m_config = (WebServiceConfig)Unmarshaller.unmarshal(WebServiceConfig.class, reader);
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
            m_config = new WebServiceConfig();
        }
        else m_config = new WebServiceConfig();
    }
       
    private WebServiceProviderDescriptor getProvider(String wpName) throws Exception {
    	return getProvider(wpName, null);
    }
    
    /**
     * Takes the first entry whose name matches ignoring case. When provider is given, its
     * connection fields are written onto that entry in memory only; the file changes at the next
     * save.
     */
    private WebServiceProviderDescriptor getProvider(String wpName, WebServiceProviderDescriptor provider) throws Exception {
    	final Enumeration<WebServiceProviderConnectionDescriptor> wpcs = m_config.enumerateWebServiceProviderConnection();
    	WebServiceProviderConnectionDescriptor wpc = null;
    	WebServiceProviderDescriptor wp = provider;
    	while (wpcs.hasMoreElements()) {   	
    		WebServiceProviderConnectionDescriptor next = wpcs.nextElement();
    		if (next.getName().equalsIgnoreCase(wpName)) {
    			wpc = next;
    	        break;
    		}
    	}
        if (wpc != null) {
        	if (provider != null) {
	        	wpc.setHost(provider.getHost());
	        	wpc.setPort(provider.getPort());
	        	wpc.setUser(provider.getUser());
	        	wpc.setPassword(provider.getPassword());
	        	wpc.setSSL(provider.getSSL());
	    	}
        	// Exceptions from reading propagate; a null result is returned as is, even when a
        	// provider argument was passed.
        	wp = m_TLUtil.readProvider(wpc);
        }
        return wp;
    }
    
    /**
     * Returns the first service whose name matches ignoring case, or null.
     */
    private WebServiceDescriptor getService(WebServiceProviderDescriptor wp, String wsName) {
    	if (wp == null)
    		return null;
    	Enumeration <WebServiceDescriptor> wsList = wp.enumerateWebService();
    	WebServiceDescriptor ws = null;
    	while (wsList.hasMoreElements()) {
    		ws = wsList.nextElement();
    		if (ws.getName().equalsIgnoreCase(wsName))
    			return ws;
    	}
    	return null;
    }
    
    private WebServiceOperationDescriptor getOperation(WebServiceDescriptor ws, String wsOpName) {
    	if (ws == null)
    		return null;
    	Enumeration <WebServiceOperationDescriptor> wsOpList = ws.enumerateWebServiceOperation();
    	WebServiceOperationDescriptor wsOp = null;
    	while (wsOpList.hasMoreElements()) {
    		wsOp = wsOpList.nextElement();
    		if (wsOp.getName().equalsIgnoreCase(wsOpName))
    			return wsOp;
    	}
    	return null;
    }     

    /**
     * FileWriter truncates the file when opened, so the whole file is replaced by the marshalled
     * config, with "mvtk" as the namespace prefix. The writer is closed even when marshalling
     * fails.
     */
    private void save() throws Exception {
        final FileWriter writer = new FileWriter(m_fileName);
        try {
            final Marshaller marshaller = new Marshaller(writer);
            marshaller.setNamespaceMapping("mvtk", "http://www.bramemex.com/namespaces/ws");
            marshaller.marshal(m_config);
        } finally {
            writer.close();
        }
    }
    
    private void updateProvider(WebServiceProviderDescriptor wp) throws Exception {
    	m_TLUtil.updateProvider(wp);	
    }
    
    private void updateProvider(WebServiceProviderDescriptor wp, XQConnection connection) throws Exception {
    	m_TLUtil.updateProvider(wp, connection);	
    }
    
    /**
     * Copies the connection fields and sets empty web service settings: host "", port "0", cache
     * size and connection limit 0. Callers adjust these afterwards.
     */
    private WebServiceProviderDescriptor setDefaultProvider(WebServiceProviderConnectionDescriptor wpc) {
        final WebServiceProviderDescriptor wp = new WebServiceProviderDescriptor();
        
        wp.setName(wpc.getName());
        wp.setHost(wpc.getHost());
        wp.setPort(wpc.getPort());
        wp.setSSL(wpc.getSSL());
        wp.setUser(wpc.getUser());
        wp.setPassword(wpc.getPassword());
        wp.setWshost("");
        wp.setWsport("0");
        wp.setCacheSize(0);
        wp.setMaxConnections(0);
        return wp;
    }
}
