package com.soltanor.mv.tool.dataobjects;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps WebServiceProviderDescriptor
 * to a web-service-provider-descriptor element with the stored properties only; introspection
 * would also write getParent (the root node, which cannot be read back), getChildren, getText and
 * the connected flag.
 */
public class WebServiceProviderDescriptorDescriptor extends NodeClassDescriptor
{
	public WebServiceProviderDescriptorDescriptor()
	{
		super(WebServiceProviderDescriptor.class, "web-service-provider-descriptor");
		addElement("Name", "name", String.class, false);
		addElement("User", "user", String.class, false);
		addElement("Password", "password", String.class, false);
		addElement("Host", "host", String.class, false);
		addElement("Port", "port", String.class, false);
		addElement("SSL", "SSL", Boolean.TYPE, false);
		addElement("Wshost", "wshost", String.class, false);
		addElement("Wsport", "wsport", String.class, false);
		addElement("CacheSize", "cache-size", Integer.TYPE, false);
		addElement("MaxConnections", "max-connections", Integer.TYPE, false);
		addElement("WebService", "web-service", WebServiceDescriptor.class, true);
	}
}
