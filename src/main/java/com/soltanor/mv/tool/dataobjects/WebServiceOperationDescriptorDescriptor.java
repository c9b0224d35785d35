package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.dataobjects.types.OperationType;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps
 * WebServiceOperationDescriptor to a web-service-operation-descriptor element with the stored
 * properties only; the provider and service links, the dynamic-array children and the wizard
 * state stay out of the provider document.
 */
public class WebServiceOperationDescriptorDescriptor extends NodeClassDescriptor
{
	public WebServiceOperationDescriptorDescriptor()
	{
		super(WebServiceOperationDescriptor.class, "web-service-operation-descriptor");
		addElement("Name", "name", String.class, false);
		addElement("ProviderName", "provider-name", String.class, false);
		addElement("ServiceName", "service-name", String.class, false);
		addElement("OperationType", "operation-type", OperationType.class, false);
		addElement("MvConnection", "mv-connection", MvConnectionDescriptor.class, false);
		addElement("MvAccount", "mv-account", String.class, false);
		addElement("MvAccountPassword", "mv-account-password", String.class, false);
		addElement("Subroutine", "subroutine", SubroutineDescriptor.class, false);
		addElement("Aql", "aql", AqlDescriptor.class, false);
		addElement("Statement", "statement", String.class, false);
		addElement("DefaultContentType", "default-content-type", String.class, false);
	}
}
