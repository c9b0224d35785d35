package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * An operation (SOAP) or resource (REST) of a web service, mapped either to an MV subroutine or
 * to an AQL query on a file, run through an MV server connection and account. Stored inside its
 * service in the provider document through WebServiceOperationDescriptorDescriptor; the provider
 * and service links are set after reading. In the providers tree the dynamic arrays of a
 * subroutine operation are its children; they live on the web services server, not here.
 */
public class WebServiceOperationDescriptor implements IModelObject, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Default content types of an operation: XML for SOAP, JSON or XML for REST resources.
	 */
	public static final String CONTENT_TYPE_XML = "text/xml";
	public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Labels of the two kinds of operation, index 0 the AQL query and index 1 the subroutine.
	 */
	public static final String[] SOAP_CHOICES = { "AQL Query Operation", "Subroutine Operation" };
	public static final String[] REST_CHOICES = { "AQL Query Resource", "Subroutine Resource" };

	private String _name;

	private String _providerName;

	private String _serviceName;

	private OperationType _operationType;

	private MvConnectionDescriptor _mvConnection;

	private String _mvAccount;

	/**
	 * Stored encrypted (TLUtil.encrypt); TLUtil decrypts it when mapping.
	 */
	private String _mvAccountPassword;

	private SubroutineDescriptor _subroutine;

	private AqlDescriptor _aql;

	private String _statement;

	private String _defaultContentType;

	/**
	 * Runtime state, not stored: links to the owning provider and service, the label chosen in the
	 * wizards and the name of the selected MV server.
	 */
	private WebServiceProviderDescriptor provider;

	private WebServiceDescriptor service;

	private String choice;

	private String serverName;

	public WebServiceOperationDescriptor()
	{
		super();
	}

	/**
	 * Deep copy of the stored properties; the copy keeps the provider and service links.
	 */
	public Object clone()
	{
		WebServiceOperationDescriptor copy = (WebServiceOperationDescriptor) NodeClassDescriptor.copy(this);
		if (copy != null)
		{
			copy.setProvider(provider);
			copy.setService(service);
		}
		return copy;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getProviderName()
	{
		return _providerName;
	}

	public void setProviderName(String providerName)
	{
		_providerName = providerName;
	}

	public String getServiceName()
	{
		return _serviceName;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	public OperationType getOperationType()
	{
		return _operationType;
	}

	public void setOperationType(OperationType operationType)
	{
		_operationType = operationType;
	}

	public MvConnectionDescriptor getMvConnection()
	{
		return _mvConnection;
	}

	public void setMvConnection(MvConnectionDescriptor mvConnection)
	{
		_mvConnection = mvConnection;
	}

	public String getMvAccount()
	{
		return _mvAccount;
	}

	public void setMvAccount(String mvAccount)
	{
		_mvAccount = mvAccount;
	}

	public String getMvAccountPassword()
	{
		return _mvAccountPassword;
	}

	public void setMvAccountPassword(String mvAccountPassword)
	{
		_mvAccountPassword = mvAccountPassword;
	}

	public SubroutineDescriptor getSubroutine()
	{
		return _subroutine;
	}

	public void setSubroutine(SubroutineDescriptor subroutine)
	{
		_subroutine = subroutine;
	}

	public AqlDescriptor getAql()
	{
		return _aql;
	}

	public void setAql(AqlDescriptor aql)
	{
		_aql = aql;
	}

	public String getStatement()
	{
		return _statement;
	}

	public void setStatement(String statement)
	{
		_statement = statement;
	}

	public String getDefaultContentType()
	{
		return _defaultContentType;
	}

	public void setDefaultContentType(String defaultContentType)
	{
		_defaultContentType = defaultContentType;
	}

	public WebServiceProviderDescriptor getProvider()
	{
		return provider;
	}

	public void setProvider(WebServiceProviderDescriptor provider)
	{
		this.provider = provider;
	}

	public WebServiceDescriptor getService()
	{
		return service;
	}

	public void setService(WebServiceDescriptor service)
	{
		this.service = service;
	}

	public void setChoice(String choice)
	{
		this.choice = choice;
	}

	public void set_serverName(String serverName)
	{
		this.serverName = serverName;
	}

	/**
	 * Ties a new operation to its service: links, provider and service names, and the content
	 * type the service kind defaults to (JSON for REST, XML otherwise).
	 */
	public void setDefaultValue(WebServiceDescriptor service)
	{
		setService(service);
		setProvider(service.getProvider());
		setProviderName(service.getProviderName());
		setServiceName(service.getName());
		setDefaultContentType(service.getIsRest() ? CONTENT_TYPE_JSON : CONTENT_TYPE_XML);
	}

	/**
	 * The dynamic arrays of a subroutine operation, read from the web services server on each
	 * call; an AQL operation has none. A failed read is logged and gives no children.
	 */
	public Object[] getChildren()
	{
		List<DynamicArrayDescriptor> arrays = new ArrayList<DynamicArrayDescriptor>();
		if (OperationType.SUB.equals(getOperationType()))
		{
			try
			{
				TLUtil.getInstance().listDynamicArraysAsModelObjects(getProvider(), this, arrays);
			}
			catch (Exception e)
			{
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}
		return arrays.toArray(new DynamicArrayDescriptor[arrays.size()]);
	}

	public boolean hasChildren()
	{
		if (OperationType.SUB.equals(getOperationType()))
		{
			try
			{
				return TLUtil.getInstance().hasDynamicArrays(getProvider(), this, null);
			}
			catch (Exception e)
			{
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}
		return false;
	}

	public String getText()
	{
		return getName();
	}

	/**
	 * No icon is shipped for an operation.
	 */
	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return service;
	}
}
