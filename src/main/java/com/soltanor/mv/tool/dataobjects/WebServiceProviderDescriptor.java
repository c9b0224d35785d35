/*
 * Holds one web service provider's connection settings and its list of web service descriptors,
 * and acts as a tree node whose children and icon depend on a connected flag. Castor writes the
 * object to XML, reads it back and validates it, and clone works by streaming the object's marshal
 * events into an unmarshal handler. handleConnect finds the saved connection whose name matches
 * this provider, reads the server's provider descriptor and configuration, and copies the
 * credentials, server settings and services into this object. It then calls verifyServices, which
 * creates on the server any service or operation the server does not list, or drops and recreates
 * them all when forced. The connected flag turns true only after that whole sequence succeeds, and
 * false on any failure.
 */
package com.soltanor.mv.tool.dataobjects;

import com.drabenix.error.TLException;
import com.drabenix.server.datasources.mv.util.MVEncryption;
import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.xml.xquery.XQConnection;

import org.eclipse.swt.graphics.Image;
import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class WebServiceProviderDescriptor.
 */
 public class WebServiceProviderDescriptor implements IModelObject, Serializable {
	 private static final long serialVersionUID = 1L;

	 /**
	  * Default values that setDefaultValue applies; the password default is stored there only in
	  * encrypted form.
	  */
	 public static final String DEFAULT_HOST = "localhost";
	 public static final String DEFAULT_PORT = "3410";
	 public static final boolean DEFAULT_SSL = true;
	 public static final String DEFAULT_WSHOST = "localhost";
	 public static final String DEFAULT_WSPORT = "8181";
	 public static final String DEFAULT_NAME = "localserver";
	 public static final String DEFAULT_USER = "admin";
	 public static final String DEFAULT_PWD = "mvadmin";
	 public static final int DEFAULT_CACHE_SIZE = 50;
	 public static final int DEFAULT_MAX_CONNECTIONS = 50;


	 /**
	  * equals does not compare this flag. It turns true only at the end of a successful
	  * handleConnect and false through handleDisconnect or a failed connect, and getChildren,
	  * hasChildren and getImage all read it.
	  */
	 private boolean connected;
       // connection status

      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private String _name;

    private String _user;

    /**
     * Holds whatever setPassword receives: setDefaultValue stores the encrypted default, while
     * handleConnect copies the connection descriptor's value as given.
     */
    private String _password;

    private String _host;

    private String _port;

    /**
     * Stays false until setSSL runs, which also sets _has_SSL, so false with _has_SSL false means
     * never set rather than explicitly off.
     */
    private boolean _SSL;

      /**
       * keeps track of state for field: _SSL
     */
    private boolean _has_SSL;

    private String _wshost; // web service server host

    private String _wsport; // web service server port

    /**
     * A value of 0 with _has_cacheSize false means never set; setCacheSize(0) gives the same
     * number but sets the flag, and equals tells the two apart.
     */
    private int _cacheSize;

      /**
       * keeps track of state for field: _cacheSize
     */
    private boolean _has_cacheSize;

    private int _maxConnections;

      /**
       * keeps track of state for field: _maxConnections
     */
    private boolean _has_maxConnections;

      /**
       * Created once in the constructor and never replaced, so the list methods assume it is
       * non-null; the add methods accept any element, including null and duplicates.
       */
      private List<WebServiceDescriptor>_webServiceList;


      //----------------/
      //- Constructors -/
      //----------------/

      public WebServiceProviderDescriptor() {
            super();
            _webServiceList = new ArrayList<WebServiceDescriptor>();
      }


      //-----------/
      //- Methods -/
      //-----------/

      /**
     * 
     * @param vWebService
     */
    public void addWebService(WebServiceDescriptor vWebService)
            throws IndexOutOfBoundsException
    {
            // Appends to the end of the ArrayList, which never throws the declared
            // IndexOutOfBoundsException for a plain add.
            _webServiceList.add(vWebService);
      }

      /**
     * 
     * @param index
     * @param vWebService
     */
    public void addWebService(int index, WebServiceDescriptor vWebService)
            throws IndexOutOfBoundsException
    {
            // Inserts and shifts later elements right; index may run from 0 to size, so on a
            // 3-element list index 3 appends and index 4 throws.
            _webServiceList.add(index, vWebService);
      }

    public void clearWebService()
    {
            _webServiceList.clear();
      }

      /**
       * Method clone.
     * 
     * @return Object
     */
  public Object clone() {
    
    // The copy is made by marshalling this object straight into an unmarshal handler rather than
    // by copying fields. Errors are logged and then thrown as an unchecked exception.
    Unmarshaller unmar = new Unmarshaller(this.getClass(), this.getClass().getClassLoader());
    UnmarshalHandler uhand = unmar.createHandler();

    try {
      // Any MarshalException, ValidationException or IOException raised while producing events is
      // logged and rethrown as IllegalStateException, so callers of clone see no checked
      // exception.
      this.marshal(uhand);
    } catch (Exception ex) {
        LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
        throw new IllegalStateException(ex.getLocalizedMessage(), ex);
    }
    
    // Returns the new instance the handler built from the events, a different object from this
    // one, with its own list created by the constructor.
    return uhand.getObject();
  }

  /**
   * Method clone.
   * 
   * @return Object
   */
public Object clone(ClassLoader classLoader) {
  
  // Uses the same event-streaming copy as clone(), but the Unmarshaller resolves classes through
  // the caller's loader instead of this class's own loader.
  Unmarshaller unmar = new Unmarshaller(this.getClass(), classLoader);
  UnmarshalHandler uhand = unmar.createHandler();

  try {
    this.marshal(uhand);
  } catch (Exception ex) {
      LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
      throw new IllegalStateException(ex.getLocalizedMessage(), ex);
  }
  
  return uhand.getObject();
}

    /**
     * Method enumerateWebService.
     * 
     * @return Enumeration
     */
    public Enumeration<WebServiceDescriptor> enumerateWebService()
    {
            // Wraps a live ArrayList iterator, so adding or removing services while the
            // enumeration is in use can make it throw ConcurrentModificationException.
            return new IteratorEnumeration(_webServiceList.iterator());
      }

      /**
     * 
     * @param obj
     */
    public boolean equals(Object obj)
    {
            // Compares every field except connected, including the _has_ flags. Strings and the
            // list are compared with equals, and null matches only null.
            if ( this == obj ) {
                  return true;
            }
            
            if (obj instanceof WebServiceProviderDescriptor) {

                  WebServiceProviderDescriptor temp = (WebServiceProviderDescriptor)obj;
                  if (this._name != null) {
                        if (temp._name == null) return false;
                        else if (!(this._name.equals(temp._name))) 
                              return false;
                  }
                  else if (temp._name != null)
                        return false;
                  if (this._user != null) {
                        if (temp._user == null) return false;
                        else if (!(this._user.equals(temp._user))) 
                              return false;
                  }
                  else if (temp._user != null)
                        return false;
                  if (this._password != null) {
                        if (temp._password == null) return false;
                        else if (!(this._password.equals(temp._password))) 
                              return false;
                  }
                  else if (temp._password != null)
                        return false;
                  if (this._host != null) {
                        if (temp._host == null) return false;
                        else if (!(this._host.equals(temp._host))) 
                              return false;
                  }
                  else if (temp._host != null)
                        return false;
                  if (this._port != null) {
                        if (temp._port == null) return false;
                        else if (!(this._port.equals(temp._port))) 
                              return false;
                  }
                  else if (temp._port != null)
                        return false;
                  if( this._SSL != temp._SSL)
                        return false;
                  if( this._has_SSL != temp._has_SSL)
                        return false;
                  if (this._wshost != null) {
                        if (temp._wshost == null) return false;
                        else if (!(this._wshost.equals(temp._wshost))) 
                              return false;
                  }
                  else if (temp._wshost != null)
                        return false;
                  if (this._wsport != null) {
                        if (temp._wsport == null) return false;
                        else if (!(this._wsport.equals(temp._wsport))) 
                              return false;
                  }
                  else if (temp._wsport != null)
                        return false;
                  if( this._cacheSize != temp._cacheSize)
                        return false;
                  if( this._has_cacheSize != temp._has_cacheSize)
                        return false;
                  if( this._maxConnections != temp._maxConnections)
                        return false;
                  if( this._has_maxConnections != temp._has_maxConnections)
                        return false;
                  // List equality is element by element in order, so the same services held in a
                  // different order make two providers unequal.
                  if (this._webServiceList != null) {
                        if (temp._webServiceList == null) return false;
                        else if (!(this._webServiceList.equals(temp._webServiceList))) 
                              return false;
                  }
                  else if (temp._webServiceList != null)
                        return false;

                  return true;
            }
            return false;
      }

      /**
     * Returns the value of field 'cacheSize'.
     * 
     * @return int
     */
    public int getCacheSize()
    {
            return this._cacheSize;
      }

      /**
     * Returns the value of field 'host'.
     * 
     * @return String
     */
    public String getHost()
    {
            return this._host;
      }

      /**
     * Returns the value of field 'maxConnections'.
     * 
     * @return int
     */
    public int getMaxConnections()
    {
            return this._maxConnections;
      }

      /**
     * Returns the value of field 'name'.
     * 
     * @return String
     */
    public String getName()
    {
            return this._name;
      }

      /**
     * Returns the value of field 'password'.
     * 
     * @return String
     */
    public String getPassword()
    {
            return this._password;
      }

      /**
     * Returns the value of field 'port'.
     * 
     * @return String
     */
    public String getPort()
    {
            return this._port;
      }

      /**
     * Returns the value of field 'SSL'.
     * 
     * @return boolean
     */
    public boolean getSSL()
    {
            return this._SSL;
      }

      /**
     * Returns the value of field 'user'.
     * 
     * @return String
     */
    public String getUser()
    {
            return this._user;
      }

      /**
     * 
     * @param index
     */
    public WebServiceDescriptor getWebService(int index)
            throws IndexOutOfBoundsException
    {
            //-- check bounds for index
            if (index < 0 || index > _webServiceList.size()) {
                  throw new IndexOutOfBoundsException();
            }
            
            return (WebServiceDescriptor) _webServiceList.get(index);
      }

      /**
     * Method getWebService.Returns the contents of the collection
     * in an Array.
     * 
     * @return WebServiceDescriptor
     */
    public WebServiceDescriptor[] getWebService()
    {
        // Copies the element references into a new array: changing the array leaves the list
        // alone, but changing a descriptor in it changes the one in the list.
        int size = _webServiceList.size();
            WebServiceDescriptor[] mArray = new WebServiceDescriptor[size];
            
            for (int index = 0; index < size; index++) {
                  mArray[index] = (WebServiceDescriptor) _webServiceList.get(index);
            }
            
            return mArray;
      }

      /**
     * Method getWebServiceCount.
     * 
     * @return int
     */
    public int getWebServiceCount()
    {
            return _webServiceList.size();
      }

      /**
     * Returns the value of field 'wshost'.
     * 
     * @return String
     */
    public String getWshost()
    {
            return this._wshost;
      }

      /**
     * Returns the value of field 'wsport'.
     * 
     * @return String
     */
    public String getWsport()
    {
            return this._wsport;
      }

      /**
     * Method hasCacheSize.
     * 
     * @return boolean
     */
    public boolean hasCacheSize()
    {
            return this._has_cacheSize;
      }

      /**
     * Method hasMaxConnections.
     * 
     * @return boolean
     */
    public boolean hasMaxConnections()
    {
            return this._has_maxConnections;
      }

      /**
     * Method hasSSL.
     * 
     * @return boolean
     */
    public boolean hasSSL()
    {
            return this._has_SSL;
      }

      /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
            // validate reports failure only by throwing; this turns that into false, with no
            // logging and no detail about which constraint failed.
            try {
                  validate();
            } catch (ValidationException vex) {
                  return false;
            }
            
            return true;
      }

      /**
     * 
     * @param out
     */
    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {
            // Writes this object as XML through Castor's static marshaller; the ContentHandler
            // overload below is what clone feeds its events through.
            Marshaller.marshal(this, out);
      }

      /**
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
            Marshaller.marshal(this, handler);
      }

      /**
     * Method removeWebService.
     * 
     * @param vWebService
     */
    public boolean removeWebService(WebServiceDescriptor vWebService)
    {
            // Removes the first element that WebServiceDescriptor.equals matches; returns false
            // and leaves the list unchanged when none matches.
            boolean removed = _webServiceList.remove(vWebService);
            return removed;
      }

      /**
     * Sets the value of field 'cacheSize'.
     * 
     * @param cacheSize the value of field 'cacheSize'.
     */
    public void setCacheSize(int cacheSize)
    {
            this._cacheSize = cacheSize;
            // Every call, even with 0, marks the field as set for hasCacheSize and equals.
            this._has_cacheSize = true;
      }

      /**
     * Sets the value of field 'host'.
     * 
     * @param host the value of field 'host'.
     */
    public void setHost(String host)
    {
            this._host = host;
      }

      /**
     * Sets the value of field 'maxConnections'.
     * 
     * @param maxConnections the value of field 'maxConnections'.
     */
    public void setMaxConnections(int maxConnections)
    {
            this._maxConnections = maxConnections;
            // As with cacheSize, any call sets the has-flag, so hasMaxConnections tells an
            // explicit value apart from the int default of 0.
            this._has_maxConnections = true;
      }

      /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name)
    {
            this._name = name;
      }

      /**
     * Sets the value of field 'password'.
     * 
     * @param password the value of field 'password'.
     */
    public void setPassword(String password)
    {
            this._password = password;
      }

      /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(String port)
    {
            this._port = port;
      }

      /**
     * Sets the value of field 'SSL'.
     * 
     * @param SSL the value of field 'SSL'.
     */
    public void setSSL(boolean SSL)
    {
            this._SSL = SSL;
            // Sets _has_SSL even when SSL is false, so after this call hasSSL is true whatever
            // value was passed.
            this._has_SSL = true;
      }

      /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(String user)
    {
            this._user = user;
      }

      /**
     * 
     * @param index
     * @param vWebService
     */
    public void setWebService(int index, WebServiceDescriptor vWebService)
            throws IndexOutOfBoundsException
    {
            //-- check bounds for index
            if (index < 0 || index > _webServiceList.size()) {
                  throw new IndexOutOfBoundsException();
            }
            // Replaces the element at index without shifting the others, so the service count
            // stays the same.
            _webServiceList.set(index, vWebService);
      }

      /**
     * 
     * @param vWebServiceArray
     */
    public void setWebService(WebServiceDescriptor[] vWebServiceArray)
    {
            //-- copy array
            _webServiceList.clear();
            
            // The list is cleared before the array is read, so a null array throws
            // NullPointerException and leaves the list empty.
            for (int i = 0; i < vWebServiceArray.length; i++) {
                  _webServiceList.add(vWebServiceArray[i]);
            }
      }

      /**
     * Sets the value of field 'wshost'.
     * 
     * @param wshost the value of field 'wshost'.
     */
    public void setWshost(String wshost)
    {
            this._wshost = wshost;
      }

      /**
     * Sets the value of field 'wsport'.
     * 
     * @param wsport the value of field 'wsport'.
     */
    public void setWsport(String wsport)
    {
            this._wsport = wsport;
      }

      /**
     * Method unmarshalWebServiceProviderDescriptor.
     * 
     * @param reader
     * @return WebServiceProviderDescriptor
     */
    public static WebServiceProviderDescriptor unmarshalWebServiceProviderDescriptor(Reader reader)
            throws MarshalException, ValidationException
    {
            // Builds a new instance from the XML in reader; the cast holds because this class is
            // passed to Castor as the root type.
            return (WebServiceProviderDescriptor) Unmarshaller.unmarshal(WebServiceProviderDescriptor.class, reader);
      }

      /**
     * 
     * @exception ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws ValidationException
    {
            // Castor's Validator checks this object against its class descriptor and throws
            // ValidationException on the first broken constraint.
            Validator validator = new Validator();
            validator.validate(this);
      }
      public Object[] getChildren() {
    	  // A disconnected provider shows no children in the tree, even when it still holds
    	  // services from an earlier connect.
    	  if(isConnected()){return getWebService();}else return new Object[0];
      }

      public String getText() {
    	  return getName();
      }

      public boolean hasChildren() {
    	  if(isConnected()){
    	  // Reaches true only when the provider is connected and the array copy has at least one
    	  // element.
    	  if (getWebService().length > 0){return true;}else{return false;}
    	  }else{return false;}
      }

      public Image getImage() {
    	  // The icon follows the connected flag: provider.png while connected,
    	  // provider_disconnected.png otherwise, both loaded from this plugin's icons folder.
    	  if(isConnected()) {
          Image iProv = ResourceManager.getPluginImage(Activator.getDefault(), "/icons/provider.png");
          return iProv;
    	  }else{
              Image iProv = ResourceManager.getPluginImage(Activator.getDefault(), "/icons/provider_disconnected.png");
              return iProv;
    	  }
	  }

      public IModelObject getParent() {
		try {
			// The parent is always the singleton root node; if getInstance throws, the error is
			// logged and null is returned, so callers must allow for a null parent.
			return MVWebServiceProviderRootNode.getInstance();
		} catch (Exception e) {
	        LoggingUtil.logError("com.soltanor.mv.tool", Messages.Error, e);
		}
      return null;
      }

      public Object getDefaultSelection(){
    	  return null;
      }

      public void setDefaultValue(){
    	  // Every setter called here that has a has-flag sets it, so afterwards hasSSL,
    	  // hasCacheSize and hasMaxConnections all return true.
    	  setName(WebServiceProviderDescriptor.DEFAULT_NAME);
    	  setUser(WebServiceProviderDescriptor.DEFAULT_USER);
    	  try {
			// The password is stored encrypted. On TLException the error is logged, the password
			// keeps its previous value, and the remaining defaults are still applied.
			setPassword(MVEncryption.encrypt(WebServiceProviderDescriptor.DEFAULT_PWD));
		} catch (TLException e) {
	        LoggingUtil.logError("com.soltanor.mv.tool", Messages.Error, e);
		}
    	  setHost(WebServiceProviderDescriptor.DEFAULT_HOST);
    	  setPort(WebServiceProviderDescriptor.DEFAULT_PORT);
    	  setSSL(WebServiceProviderDescriptor.DEFAULT_SSL);
    	  setWshost(WebServiceProviderDescriptor.DEFAULT_WSHOST);
    	  setWsport(WebServiceProviderDescriptor.DEFAULT_WSPORT);
    	  setCacheSize(WebServiceProviderDescriptor.DEFAULT_CACHE_SIZE);
    	  setMaxConnections(WebServiceProviderDescriptor.DEFAULT_MAX_CONNECTIONS);
      }

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void handleConnect() throws Exception{
        // Walks all saved provider connections from the shared configuration; when none matches,
        // the method returns with nothing changed and connected left as it was.
        Enumeration enumConn = WSConfigurationProvider.getInstance().getWSConfiguration().getConfig()
                .enumerateWebServiceProviderConnection();
        // The match below ignores case, so a provider named LocalServer matches a connection named
        // localserver; the loop stops at the first match, either by break on success or by the
        // rethrown exception.
        String providerName = getName();
        while(enumConn.hasMoreElements()) {
            WebServiceProviderConnectionDescriptor conn = (WebServiceProviderConnectionDescriptor) enumConn.nextElement();
            
            // find connection descriptor matching the name
            if (providerName.equalsIgnoreCase(conn.getName())) {
                WebServiceProviderDescriptor providerDescriptor = null;
                try {
					TLUtil tlUtil = TLUtil.getInstance();
					// readProvider loads the server's descriptor for this connection. A null
					// result still updates the credentials and server settings below, but leaves
					// the current service list as it is.
					providerDescriptor = tlUtil.readProvider(conn);

					// update provider descriptor
		            setUser(conn.getUser());
		            // Credentials are copied before getWSServerConfiguration is called with this
		            // object, so that call sees the connection's user and password.
		            setPassword(conn.getPassword());

					Map map = TLUtil.getInstance().getWSServerConfiguration(
							this);
					String host = (String) map.get(TLUtil.SERVER_SERVER_NAME);
					String port = (String) map.get(TLUtil.SERVER_PORT);
					// The map holds strings. A missing or non-numeric value makes Integer.valueOf
					// throw NumberFormatException, which the catch below turns into a disconnected
					// state before rethrowing.
					int cacheSize = Integer.valueOf((String) map
							.get(TLUtil.SERVER_MAX_CACHE_SIZE));
					int connections = Integer.valueOf((String) map
							.get(TLUtil.SERVER_MAX_CONCURRENT_REQUESTS));

                    this.setWshost(host);
                    this.setWsport(port);
                    this.setCacheSize(cacheSize);
                    this.setMaxConnections(connections);
					// update model
					if (providerDescriptor != null) {
						// Local services are discarded before the server's are added, so the list
						// ends up holding exactly what readProvider returned.
						clearWebService();

						// SSL is taken from the connection only when a provider descriptor was
						// read; otherwise the earlier SSL value stays.
						setSSL(conn.getSSL());

						Enumeration services = providerDescriptor.enumerateWebService();
						while (services.hasMoreElements()) {
							WebServiceDescriptor webService = (WebServiceDescriptor) services
									.nextElement();
							addWebService(webService);
							// Each service and each of its operations is pointed back at this
							// object, so later getProvider calls, such as the one in
							// verifyServices, return this descriptor and not the one readProvider
							// built.
							webService.setProvider(this);

							Enumeration operations = webService.enumerateWebServiceOperation();
							while (operations.hasMoreElements()) {
								WebServiceOperationDescriptor webServiceOperation = (WebServiceOperationDescriptor) operations
										.nextElement();
								webServiceOperation.setProvider(this);
								webServiceOperation.setService(webService);
							}
						}
					}
					// The server is updated from this object and its services are verified before
					// connected becomes true; a failure in either one reaches the catch.
					tlUtil.updateProvider(this);
					verifyServices(false);
					setConnected(true);
					break;
				} catch (Exception e) {
					// Any failure after the match leaves connected false and propagates to the
					// caller unchanged.
					setConnected(false);
					throw e;
				}
            }
        }
	}

	public void handleDisconnect() {
		setConnected(false);
	}
	
	public void recreateServices() throws Exception {
		// Forces every service and operation to be dropped and created again, not just the ones
		// missing on the server.
		verifyServices(true);
	}
	
    public void verifyServices(boolean forceRecreation) throws Exception {
        // check services

        TLUtil tlUtil = TLUtil.getInstance();

        // Walks the local services, not the server's list, so services that exist only on the
        // server are left untouched.
        Enumeration services = enumerateWebService();
        XQConnection connection = null;
        try {
			// One connection serves the whole pass and is closed in the finally block, even when a
			// step throws.
			connection = tlUtil.openConnection(this);

        // The server's service names are fetched once up front; in forced mode they are never
        // consulted.
        List existingServices = tlUtil.listWebServices(this, connection);
        while (services.hasMoreElements()) {
            WebServiceDescriptor webService = (WebServiceDescriptor) services.nextElement();
            
            String serviceName = webService.getName();
            
            boolean found = false;
            
            if (forceRecreation) {
            	// In forced mode each service is dropped and then created, and counted as found
            	// without checking the server again.
            	tlUtil.dropWebService(this, webService, connection);
            	tlUtil.createWebService(this, webService, connection);
                
            	found = true;
            } else {
            	        // A match needs an element of the fetched list equal to the service name
            	        // string.
            	        found = existingServices.contains(serviceName);
            }
            
            // if the service doesn't currently exist, create it and check again
            if (!found) {
            	// After creating the service, its existence is checked again on the shared
            	// connection; if it is still absent, found stays false and the operation loop is
            	// skipped.
            	tlUtil.createWebService(this, webService);
            	found = tlUtil.webServiceExists(this, serviceName, connection);
            }
            
            // check service operations
            List webServiceOperations = tlUtil.listWebServiceOperations(this, serviceName, connection);
            // Only a service confirmed to exist gets its operations checked; the operation names
            // fetched above are used only in that case.
            if (found) {
                Enumeration operations = webService.enumerateWebServiceOperation();
                while (operations.hasMoreElements()) {
                    WebServiceOperationDescriptor webServiceOperation = (WebServiceOperationDescriptor) operations.nextElement();
                    
                    // if the operation doesn't currently exist, create it
                    if (forceRecreation || !webServiceOperations.contains(webServiceOperation.getName())) {
                        Collection dynamicArrays = null;
                        try {
                        	// A failure while listing dynamic arrays is logged, and the operation
                        	// is still created, with dynamicArrays left null.
                        	dynamicArrays = tlUtil.listDynamicArrays(webServiceOperation.getProvider(), webServiceOperation, connection);
                        } catch (Exception ex) {
                        	LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
                        }
                        
                        tlUtil.createWebServiceOperation(this, webService, webServiceOperation, dynamicArrays, connection, false);
                    }
                }
            }
        }
        }finally{
        	// Closes the connection only if openConnection succeeded; if it threw, connection is
        	// still null and nothing is closed.
        	if(connection != null) {tlUtil.closeConnection(connection);}
        }
    } //verifyServices
}
