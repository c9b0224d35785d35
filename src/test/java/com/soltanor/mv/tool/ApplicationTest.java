package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

import com.soltanor.mv.tool.adapter.ModelObjectAdapterFactory;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;

/**
 * The part that runs without a display: the Properties view's rows of a selected node.
 * PreferenceInitializer needs the running plug-in (Activator.getDefault()), so its
 * defaults are not tested here.
 */
public class ApplicationTest
{
	/** The rows the Properties view shows for a node, "category/label" to value, in order. */
	private static Map<String, Object> rows(IModelObject node)
	{
		IPropertySource source = (IPropertySource) new ModelObjectAdapterFactory().getAdapter(node, IPropertySource.class);
		Map<String, Object> rows = new LinkedHashMap<String, Object>();
		for (IPropertyDescriptor row : source.getPropertyDescriptors())
		{
			rows.put((row.getCategory() == null ? "" : row.getCategory() + "/") + row.getDisplayName(), source.getPropertyValue(row.getId()));
		}
		return rows;
	}

	/** A server, an account and an operation each show their own values. */
	@Test
	public void propertiesOfServerAccountAndOperation()
	{
		MvConnectionDescriptor server = new MvConnectionDescriptor();
		server.setDefaultValue();
		server.setName("main");
		server.setPort("9100");
		assertEquals("{Server Name=main, User ID=DM, Host Name=localhost, Host Port=9100, Database=D3}", rows(server).toString());

		assertEquals("{Account Name=SALES}", rows(new Account("SALES", server)).toString());

		WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
		operation.setName("getCustomer");
		operation.setOperationType(OperationType.SUB);
		assertEquals("{Operation Name=getCustomer, Operation Type=SUB}", rows(operation).toString());
	}

	/** A provider shows its web server rows only while connected, with the web server's values. */
	@Test
	public void providerShowsWebServerRowsOnlyWhileConnected()
	{
		WebServiceProviderDescriptor provider = new WebServiceProviderDescriptor();
		provider.setDefaultValue();
		provider.setName("wsp");
		provider.setHost("dbhost");
		provider.setPort("9200");
		provider.setWshost("webhost");
		provider.setWsport("8181");
		provider.setCacheSize(20);
		provider.setMaxConnections(30);
		String providerRows = "Web Service Provider/Server Name=wsp, Web Service Provider/User ID=" + provider.getUser()
				+ ", Web Service Provider/Host Name=dbhost, Web Service Provider/Host Port=9200, Web Service Provider/Use SSL Connection="
				+ provider.getSSL();
		assertEquals("{" + providerRows + "}", rows(provider).toString());

		provider.setConnected(true);
		assertEquals("{" + providerRows + ", Web Server/Host Name=webhost, Web Server/Host Port=8181, Web Server/Cache Size=20"
				+ ", Web Server/Maximum Concurrency=30}", rows(provider).toString());
	}

	/** A service's protocol and authentication rows join the enabled ones in a fixed order. */
	@Test
	public void serviceProtocolAndAuthenticationRows()
	{
		WebServiceDescriptor service = new WebServiceDescriptor();
		service.setName("Customers");
		service.setEndPoint("http://localhost:8181/Customers");
		service.setIsSoap(false);
		service.setIsHttpGet(true);
		service.setIsHttpPost(false);
		service.setIsHttpPut(true);
		service.setIsHttpDelete(true);
		service.setAuthenticationNamePassword(false);
		service.setAuthenticationX509(true);
		assertEquals("{Web Service Name=Customers, Endpoint URL=http://localhost:8181/Customers, Protocol=HTTP GET, HTTP PUT, HTTP DELETE"
				+ ", Authentication=X.509 Certificate}", rows(service).toString());

		service.setIsSoap(true);
		service.setAuthenticationNamePassword(true);
		assertEquals("SOAP, HTTP GET, HTTP PUT, HTTP DELETE", rows(service).get("Protocol"));
		assertEquals("User ID/Password, X.509 Certificate", rows(service).get("Authentication"));
		assertNull(new ModelObjectAdapterFactory().getAdapter(service, String.class));
	}
}
