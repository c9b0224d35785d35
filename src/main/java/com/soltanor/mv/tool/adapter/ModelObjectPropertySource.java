/*
 * Presents model objects as read-only entries in the Properties view. getPropertyDescriptors picks
 * property ids and labels from the model's class through an instanceof chain. getPropertyValue
 * maps those same ids back to the model's getters through a parallel chain, so adding a property
 * means changing both methods. In each chain the first matching class wins. Ids are shared across
 * types; for instance, PROPERTY_SERVER_NAME serves both connection and provider models. Setting
 * and resetting do nothing, and no property ever reports itself as set.
 */
package com.soltanor.mv.tool.adapter;

import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ModelObjectPropertySource implements IPropertySource
{

	/**
	 * Property ids, matched by equals in getPropertyValue; two ids with the same text could not be
	 * told apart there.
	 */
	static private final String PROPERTY_SERVER_NAME="property.server.name"; //$NON-NLS-1$
    static private final String PROPERTY_OPERATION_NAME="property.operation.name"; //$NON-NLS-1$
    static private final String PROPERTY_OPERATION_TYPE="property.operation.type"; //$NON-NLS-1$
    static private final String PROPERTY_WEB_SERVICE_NAME="property.web.service.name"; //$NON-NLS-1$
    static private final String PROPERTY_DYNAMIC_ARRAY_NAME="property.dynamic.array.name"; //$NON-NLS-1$
    static private final String PROPERTY_ENDPOINT_URL="property.endpoint.url"; //$NON-NLS-1$
    static private final String PROPERTY_PROTOCOL="property.protocol"; //$NON-NLS-1$
    static private final String PROPERTY_AUTHENTICATION="property.authentication"; //$NON-NLS-1$
    static private final String PROPERTY_USER_ID = "property.user.id"; //$NON-NLS-1$
    static private final String PROPERTY_PROVIDER_HOST_NAME="property.provider.host.name"; //$NON-NLS-1$
    static private final String PROPERTY_PROVIDER_HOST_PORT="property.provider.host.port"; //$NON-NLS-1$
    static private final String PROPERTY_DATABASE = "property.database"; //$NON-NLS-1$
    static private final String PROPERTY_SSL_CONNECTION = "property.use.ssl.connection"; //$NON-NLS-1$
    static private final String PROPERTY_SERVER_HOST_NAME="property.server.host.name"; //$NON-NLS-1$
    static private final String PROPERTY_SERVER_HOST_PORT="property.server.host.port"; //$NON-NLS-1$
    static private final String PROPERTY_CACHE_SIZE="property.cache.size"; //$NON-NLS-1$
    static private final String PROPERTY_MAXIMUM_CONCURRENCY="property.maximum.concurrency"; //$NON-NLS-1$
    static private final String PROPERTY_ACCOUNT_NAME="property.account.name"; //$NON-NLS-1$

    /**
     * These category labels separate the provider's own settings from its web server settings in
     * the view. They are read from Messages, whose static initializer fills the fields before they
     * are read.
     */
    static private final String CATEGORY_WEB_SERVICE_PROVIDER = Messages.Web_Service_Provider;
    static private final String CATEGORY_WEB_SERVER = Messages.Web_Server;

    /**
     * The wrapped model, fixed at construction and tested with instanceof on every call.
     */
    private IModelObject model;

	/**
	 * Creates a property source for the given model object
	 * 
	 * @param model
	 */
	public ModelObjectPropertySource(IModelObject model)
	{
		this.model = model;
	}

	/**
	 * Empty because every descriptor is a plain PropertyDescriptor, which creates no cell editor,
	 * so the view offers no way to edit a value.
	 */
	public void setPropertyValue(Object id, Object value)
	{
	}

	public void resetPropertyValue(Object id)
	{
	}

	/**
	 * Returns the value for id from the first matching model branch. An id that branch does not
	 * know, or a model of no listed class, yields null; for example, a provider model asked for
	 * PROPERTY_DATABASE returns null.
	 */
	public Object getPropertyValue(Object id)
	{
		
		if (model instanceof MvConnectionDescriptor)
		{
			MvConnectionDescriptor descriptor = (MvConnectionDescriptor)model;
			if (id.equals(PROPERTY_SERVER_NAME)){
				return descriptor.getName();
			}
			else if (id.equals(PROPERTY_USER_ID))
			{
				return descriptor.getUser();
			}
			else if (id.equals(PROPERTY_SERVER_HOST_NAME))
			{
				return descriptor.getHost();
			}
			else if (id.equals(PROPERTY_SERVER_HOST_PORT))
			{
				return descriptor.getPort();
			}
			else if (id.equals(PROPERTY_DATABASE))
			{
				// The Database property shows the connection descriptor's type.
				return descriptor.getType();
			}
			
		}
		else if (model instanceof WebServiceProviderDescriptor)
		{
			WebServiceProviderDescriptor descriptor = (WebServiceProviderDescriptor)model;
			if (id.equals(PROPERTY_SERVER_NAME)){
				return descriptor.getName();
			}
			else if (id.equals(PROPERTY_USER_ID))
			{
				return descriptor.getUser();
			}
			else if (id.equals(PROPERTY_PROVIDER_HOST_NAME))
			{
				return descriptor.getHost();
			}
			else if (id.equals(PROPERTY_PROVIDER_HOST_PORT))
			{
				return descriptor.getPort();
			}
			else if (id.equals(PROPERTY_SSL_CONNECTION))
			{
				return descriptor.getSSL();
			}
			else if (id.equals(PROPERTY_SERVER_HOST_NAME))
			{
				// The server host and port ids read the provider's web server host and port. They
				// are answered even when the provider is not connected, though
				// getPropertyDescriptors lists them only when it is.
				return descriptor.getWshost();
			}
			else if (id.equals(PROPERTY_SERVER_HOST_PORT))
			{
				return descriptor.getWsport();
			}
			else if (id.equals(PROPERTY_CACHE_SIZE))
			{
				return descriptor.getCacheSize();
			}
			else if (id.equals(PROPERTY_MAXIMUM_CONCURRENCY))
			{
				return descriptor.getMaxConnections();
			}
		}
		else if (model instanceof Account)
		{
			Account descriptor = (Account)model;
			if (id.equals(PROPERTY_ACCOUNT_NAME))
			{
				// Account, operation and dynamic array names come from getText rather than
				// getName.
				return descriptor.getText();
			}
		}
		else if (model instanceof WebServiceOperationDescriptor)
		{
			WebServiceOperationDescriptor descriptor = (WebServiceOperationDescriptor)model;
			if (id.equals(PROPERTY_OPERATION_NAME)){
				return descriptor.getText();
			}
			else if (id.equals(PROPERTY_OPERATION_TYPE))
			{
				// The operation type is shown as its toString text.
				return descriptor.getOperationType().toString();
			}
		}
		else if (model instanceof WebServiceDescriptor)
		{
			WebServiceDescriptor descriptor = (WebServiceDescriptor)model;
			if (id.equals(PROPERTY_WEB_SERVICE_NAME))
			{
				return descriptor.getName();
			}
			else if (id.equals(PROPERTY_ENDPOINT_URL))
			{
				return descriptor.getEndPoint();
			}
			else if (id.equals(PROPERTY_PROTOCOL))
			{
				// Joins the enabled protocols in the fixed order SOAP, GET, POST, PUT, DELETE,
				// writing COMMA only before an entry that is not first. With SOAP and POST enabled
				// the result is Messages.SOAP + Messages.COMMA + Messages.HTTP_POST; with none
				// enabled it is an empty string.
				StringBuffer buffer = new StringBuffer();
				if (descriptor.getIsSoap())
				{
					buffer.append(Messages.SOAP);
				}
				if (descriptor.getIsHttpGet())
				{
					if (buffer.length() > 0){
						buffer.append(Messages.COMMA);
					}
					buffer.append(Messages.HTTP_GET);
				}
				if (descriptor.getIsHttpPost())
				{
					if (buffer.length() > 0){
						buffer.append(Messages.COMMA);
					}
					buffer.append(Messages.HTTP_POST);
				}
				if (descriptor.getIsHttpPut())
				{
					if (buffer.length() > 0){
						buffer.append(Messages.COMMA);
					}
					buffer.append(Messages.HTTP_PUT);
				}
				if (descriptor.getIsHttpDelete())
				{
					if (buffer.length() > 0){
						buffer.append(Messages.COMMA);
					}
					buffer.append(Messages.HTTP_DELETE);
				}
				return buffer.toString();
			}
			else if (id.equals(PROPERTY_AUTHENTICATION))
			{
				// Uses the same joining for authentication: name/password first, then X509, and an
				// empty string when neither is set.
				StringBuffer buffer = new StringBuffer();
				if (descriptor.getAuthenticationNamePassword())
				{
					buffer.append(Messages.USER_PASSWORD_COMBINATION);
				}
				if (descriptor.getAuthenticationX509())
				{
					if (buffer.length() > 0){
						buffer.append(Messages.COMMA);
					}
					buffer.append(Messages.X509);
				}
				return buffer.toString();
			}
		}
		else if (model instanceof DynamicArrayDescriptor)
		{
			DynamicArrayDescriptor descriptor = (DynamicArrayDescriptor)model;
			if (id.equals(PROPERTY_DYNAMIC_ARRAY_NAME))
			{
				return descriptor.getText();
			}		
		}
		return null;
	}

	/**
	 * Builds the properties shown for the model. Labels come from Messages, except the operation
	 * and dynamic array labels, which are literals. Any other model gets an empty array, so the
	 * view shows nothing for it.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{

		if (model instanceof MvConnectionDescriptor)
		{
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
			
			descriptors.add(new PropertyDescriptor(PROPERTY_SERVER_NAME, Messages.Server_Name));
			descriptors.add(new PropertyDescriptor(PROPERTY_USER_ID, Messages.User_ID));
			descriptors.add(new PropertyDescriptor(PROPERTY_SERVER_HOST_NAME, Messages.Host_Name));
			descriptors.add(new PropertyDescriptor(PROPERTY_SERVER_HOST_PORT, Messages.Host_Port));
			descriptors.add(new PropertyDescriptor(PROPERTY_DATABASE, Messages.Database));
			
			// The cast is redundant, since toArray with a typed array already returns
			// IPropertyDescriptor[].
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
			
		}
		else if (model instanceof WebServiceProviderDescriptor)
		{
			WebServiceProviderDescriptor descriptor = (WebServiceProviderDescriptor)model;
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

			// The provider's own settings always appear under the Web Service Provider category.
			PropertyDescriptor property = new PropertyDescriptor(PROPERTY_SERVER_NAME, Messages.Server_Name);
			property.setCategory(CATEGORY_WEB_SERVICE_PROVIDER);
			descriptors.add(property);

			property = new PropertyDescriptor(PROPERTY_USER_ID, Messages.User_ID);
			property.setCategory(CATEGORY_WEB_SERVICE_PROVIDER);
			descriptors.add(property);
			
			property = new PropertyDescriptor(PROPERTY_PROVIDER_HOST_NAME, Messages.Host_Name);
			property.setCategory(CATEGORY_WEB_SERVICE_PROVIDER);
			descriptors.add(property);
			
			property = new PropertyDescriptor(PROPERTY_PROVIDER_HOST_PORT, Messages.Host_Port);
			property.setCategory(CATEGORY_WEB_SERVICE_PROVIDER);
			descriptors.add(property);
			
			property = new PropertyDescriptor(PROPERTY_SSL_CONNECTION, Messages.Use_SSL_Connection);
			property.setCategory(CATEGORY_WEB_SERVICE_PROVIDER);
			descriptors.add(property);
			
			// The web server group reuses the server host and port ids and is added only while the
			// provider is connected. An unconnected provider therefore shows five properties, and
			// a connected one shows nine.
			if (descriptor.isConnected())
			{
				property = new PropertyDescriptor(PROPERTY_SERVER_HOST_NAME, Messages.Host_Name);
				property.setCategory(CATEGORY_WEB_SERVER);
				descriptors.add(property);
				
				property = new PropertyDescriptor(PROPERTY_SERVER_HOST_PORT, Messages.Host_Port);
				property.setCategory(CATEGORY_WEB_SERVER);
				descriptors.add(property);
			
				property = new PropertyDescriptor(PROPERTY_CACHE_SIZE, Messages.Cache_Size);
				property.setCategory(CATEGORY_WEB_SERVER);
				descriptors.add(property);
				
				property = new PropertyDescriptor(PROPERTY_MAXIMUM_CONCURRENCY, Messages.Maximum_Concurrency);
				property.setCategory(CATEGORY_WEB_SERVER);
				descriptors.add(property);
			}
			
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
			
		}
		else if (model instanceof Account)
		{
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

			descriptors.add(new PropertyDescriptor(PROPERTY_ACCOUNT_NAME, Messages.Account_Name));
			
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
			
		}
		else if (model instanceof WebServiceDescriptor)
		{
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
			
			descriptors.add(new PropertyDescriptor(PROPERTY_WEB_SERVICE_NAME, Messages.Web_Service_Name));
			descriptors.add(new PropertyDescriptor(PROPERTY_ENDPOINT_URL, Messages.Endpoint_URL));
			descriptors.add(new PropertyDescriptor(PROPERTY_PROTOCOL, Messages.Protocol));
			descriptors.add(new PropertyDescriptor(PROPERTY_AUTHENTICATION, Messages.Authentication));
			
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
			
		}
		else if (model instanceof WebServiceOperationDescriptor)
		{
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
			
			descriptors.add(new PropertyDescriptor(PROPERTY_OPERATION_NAME, "Operation Name"));
			descriptors.add(new PropertyDescriptor(PROPERTY_OPERATION_TYPE, "Operation Type"));
			
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);		
		}
		else if (model instanceof DynamicArrayDescriptor)
		{
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
			
			descriptors.add(new PropertyDescriptor(PROPERTY_DYNAMIC_ARRAY_NAME, "Dynamic Array Name"));
			
			return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
			
		}
		else
		{
			// An empty array rather than null, for models this class does not describe.
			return new IPropertyDescriptor[0];
		}

	}

	public boolean isPropertySet(Object id)
	{
		// No property reports a non-default value, which matches the no-op resetPropertyValue.
		return false;
	}

	public Object getEditableValue()
	{
		// The source itself stands for the editable value, since nothing here can be edited.
		return this;
	}

}
