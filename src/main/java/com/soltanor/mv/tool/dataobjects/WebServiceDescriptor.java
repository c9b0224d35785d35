package com.soltanor.mv.tool.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.exolab.castor.util.IteratorEnumeration;

/**
 * A web service of a provider: its name, endpoint, SOAP or REST kind, HTTP methods, security
 * policy and operations. Stored inside the provider document by Castor through
 * WebServiceDescriptorDescriptor; the provider link is set after reading (TLUtil.readProvider).
 * In the providers tree its children are its operations.
 */
public class WebServiceDescriptor implements IModelObject, Serializable
{
	private static final long serialVersionUID = 1L;

	private String _name;

	private String _endPoint;

	private String _providerName;

	private boolean _isSoap;

	private boolean _isRest;

	private boolean _isHttpGet;

	private boolean _isHttpPost;

	private boolean _isHttpPut;

	private boolean _isHttpDelete;

	private boolean _authenticationNamePassword;

	private boolean _authenticationX509;

	private boolean _embedWSDLImports;

	private List<WebServiceOperationDescriptor> _webServiceOperationList;

	/**
	 * Runtime link to the owning provider; not stored.
	 */
	private WebServiceProviderDescriptor provider;

	public WebServiceDescriptor()
	{
		super();
		_webServiceOperationList = new ArrayList<WebServiceOperationDescriptor>();
	}

	/**
	 * Deep copy of the stored properties and operations. The copy keeps the provider link, and its
	 * operations are linked to the provider and to the copy.
	 */
	public Object clone()
	{
		WebServiceDescriptor copy = (WebServiceDescriptor) NodeClassDescriptor.copy(this);
		if (copy != null)
		{
			copy.setProvider(provider);
			for (WebServiceOperationDescriptor operation : copy._webServiceOperationList)
			{
				operation.setProvider(provider);
				operation.setService(copy);
			}
		}
		return copy;
	}

	public void addWebServiceOperation(WebServiceOperationDescriptor vWebServiceOperation)
	{
		_webServiceOperationList.add(vWebServiceOperation);
	}

	public void clearWebServiceOperation()
	{
		_webServiceOperationList.clear();
	}

	/**
	 * Backed by the live list, so the list must not change while enumerating.
	 */
	public Enumeration<WebServiceOperationDescriptor> enumerateWebServiceOperation()
	{
		return new IteratorEnumeration(_webServiceOperationList.iterator());
	}

	public WebServiceOperationDescriptor getWebServiceOperation(int index) throws IndexOutOfBoundsException
	{
		return _webServiceOperationList.get(index);
	}

	/**
	 * Returns a new array; the operations in it are shared with this service.
	 */
	public WebServiceOperationDescriptor[] getWebServiceOperation()
	{
		return _webServiceOperationList.toArray(new WebServiceOperationDescriptor[_webServiceOperationList.size()]);
	}

	public int getWebServiceOperationCount()
	{
		return _webServiceOperationList.size();
	}

	/**
	 * Removes the first element equal to the argument and reports whether one was found.
	 */
	public boolean removeWebServiceOperation(WebServiceOperationDescriptor vWebServiceOperation)
	{
		return _webServiceOperationList.remove(vWebServiceOperation);
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getEndPoint()
	{
		return _endPoint;
	}

	public void setEndPoint(String endPoint)
	{
		_endPoint = endPoint;
	}

	public String getProviderName()
	{
		return _providerName;
	}

	public void setProviderName(String providerName)
	{
		_providerName = providerName;
	}

	public boolean getIsSoap()
	{
		return _isSoap;
	}

	public void setIsSoap(boolean isSoap)
	{
		_isSoap = isSoap;
	}

	public boolean getIsRest()
	{
		return _isRest;
	}

	public void setIsRest(boolean isRest)
	{
		_isRest = isRest;
	}

	public boolean getIsHttpGet()
	{
		return _isHttpGet;
	}

	public void setIsHttpGet(boolean isHttpGet)
	{
		_isHttpGet = isHttpGet;
	}

	public boolean getIsHttpPost()
	{
		return _isHttpPost;
	}

	public void setIsHttpPost(boolean isHttpPost)
	{
		_isHttpPost = isHttpPost;
	}

	public boolean getIsHttpPut()
	{
		return _isHttpPut;
	}

	public void setIsHttpPut(boolean isHttpPut)
	{
		_isHttpPut = isHttpPut;
	}

	public boolean getIsHttpDelete()
	{
		return _isHttpDelete;
	}

	public void setIsHttpDelete(boolean isHttpDelete)
	{
		_isHttpDelete = isHttpDelete;
	}

	public boolean getAuthenticationNamePassword()
	{
		return _authenticationNamePassword;
	}

	public void setAuthenticationNamePassword(boolean authenticationNamePassword)
	{
		_authenticationNamePassword = authenticationNamePassword;
	}

	public boolean getAuthenticationX509()
	{
		return _authenticationX509;
	}

	public void setAuthenticationX509(boolean authenticationX509)
	{
		_authenticationX509 = authenticationX509;
	}

	public boolean getEmbedWSDLImports()
	{
		return _embedWSDLImports;
	}

	public void setEmbedWSDLImports(boolean embedWSDLImports)
	{
		_embedWSDLImports = embedWSDLImports;
	}

	public WebServiceProviderDescriptor getProvider()
	{
		return provider;
	}

	public void setProvider(WebServiceProviderDescriptor provider)
	{
		this.provider = provider;
	}

	/**
	 * Values a new service starts with in the create wizard: empty name and endpoint (the page
	 * puts them straight into text fields), a SOAP service.
	 */
	public void setDefaultValue()
	{
		setName("");
		setEndPoint("");
		setIsSoap(true);
		setIsRest(false);
	}

	public Object[] getChildren()
	{
		return getWebServiceOperation();
	}

	public boolean hasChildren()
	{
		return getWebServiceOperationCount() > 0;
	}

	public String getText()
	{
		return getName();
	}

	/**
	 * No icon is shipped for a web service.
	 */
	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return provider;
	}
}
