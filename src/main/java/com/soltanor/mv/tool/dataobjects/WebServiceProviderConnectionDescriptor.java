package com.soltanor.mv.tool.dataobjects;

import java.io.Serializable;

/**
 * The entry of a web service provider in the local WSP.xml: its name and how to reach and log in
 * to its server (the password is kept encrypted). Everything else about the provider is stored
 * on the server itself (TLUtil.readProvider / updateProvider). Written by Castor introspection
 * inside WebServiceConfig.
 */
public class WebServiceProviderConnectionDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _name;

	private String _host;

	private String _port;

	private String _user;

	private String _password;

	private boolean _SSL;

	public WebServiceProviderConnectionDescriptor()
	{
		super();
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getHost()
	{
		return _host;
	}

	public void setHost(String host)
	{
		_host = host;
	}

	public String getPort()
	{
		return _port;
	}

	public void setPort(String port)
	{
		_port = port;
	}

	public String getUser()
	{
		return _user;
	}

	public void setUser(String user)
	{
		_user = user;
	}

	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String password)
	{
		_password = password;
	}

	public boolean getSSL()
	{
		return _SSL;
	}

	public void setSSL(boolean SSL)
	{
		_SSL = SSL;
	}
}
