package com.soltanor.mv.tool.dataobjects;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps WebServiceDescriptor to a
 * web-service-descriptor element with the stored properties only, so the provider link and the
 * tree getters stay out of the provider document.
 */
public class WebServiceDescriptorDescriptor extends NodeClassDescriptor
{
	public WebServiceDescriptorDescriptor()
	{
		super(WebServiceDescriptor.class, "web-service-descriptor");
		addElement("Name", "name", String.class, false);
		addElement("EndPoint", "end-point", String.class, false);
		addElement("ProviderName", "provider-name", String.class, false);
		addElement("IsSoap", "is-soap", Boolean.TYPE, false);
		addElement("IsRest", "is-rest", Boolean.TYPE, false);
		addElement("IsHttpGet", "is-http-get", Boolean.TYPE, false);
		addElement("IsHttpPost", "is-http-post", Boolean.TYPE, false);
		addElement("IsHttpPut", "is-http-put", Boolean.TYPE, false);
		addElement("IsHttpDelete", "is-http-delete", Boolean.TYPE, false);
		addElement("AuthenticationNamePassword", "authentication-name-password", Boolean.TYPE, false);
		addElement("AuthenticationX509", "authentication-x509", Boolean.TYPE, false);
		addElement("EmbedWSDLImports", "embed-wsdl-imports", Boolean.TYPE, false);
		addElement("WebServiceOperation", "web-service-operation", WebServiceOperationDescriptor.class, true);
	}
}
