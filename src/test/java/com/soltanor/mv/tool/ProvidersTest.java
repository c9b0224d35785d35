package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import javax.xml.xquery.XQException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.TLUtil;

/**
 * The jobs of the Service Providers view against the web services stand-in, then the
 * error paths. The stand-in keeps one provider document, so each test writes what it reads.
 */
public class ProvidersTest
{
	private static final TLUtil TL = TLUtil.getInstance();

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.start();
	}

	private static WSConfiguration config()
	{
		return WSConfigurationProvider.getInstance().getWSConfiguration();
	}

	/** The provider a new WSConfiguration lists under name, as after a restart of the program. */
	private static WebServiceProviderDescriptor afterRestart(String name) throws Exception
	{
		for (WebServiceProviderDescriptor provider : Collections.list(new WSConfiguration(config().getFileName()).enumerateWebServiceProvider()))
		{
			if (provider.getName().equals(name))
			{
				return provider;
			}
		}
		return null;
	}

	/** The WSP.xml entry of a provider, as the add wizard stores it. */
	private static WebServiceProviderConnectionDescriptor entry(WebServiceProviderDescriptor provider, String password)
	{
		WebServiceProviderConnectionDescriptor entry = new WebServiceProviderConnectionDescriptor();
		entry.setName(provider.getName());
		entry.setHost(provider.getHost());
		entry.setPort(provider.getPort());
		entry.setUser(provider.getUser());
		entry.setPassword(password);
		entry.setSSL(provider.getSSL());
		return entry;
	}

	/** A provider added to WSP.xml and connected as ConnectProviderHandler does. */
	private static WebServiceProviderDescriptor connected(String name) throws Exception
	{
		config().addWebServiceProvider(StandIns.provider(name));
		WebServiceProviderDescriptor provider = StandIns.provider(name);
		provider.handleConnect();
		return provider;
	}

	private static WebServiceDescriptor createService(WebServiceProviderDescriptor provider, String name) throws Exception
	{
		WebServiceDescriptor service = new WebServiceDescriptor();
		service.setDefaultValue();
		service.setName(name);
		service.setEndPoint(name);
		service.setProviderName(provider.getName());
		service.setProvider(provider);
		provider.addWebService(service);
		TL.createWebService(provider, service, null);
		return service;
	}

	/**
	 * Before it is added no provider document exists (readProvider answers null); after,
	 * its web server settings come back with the WSP.xml entry when the program starts again.
	 */
	@Test
	public void addedProviderIsStoredAndSurvivesRestart() throws Exception
	{
		WebServiceProviderDescriptor provider = StandIns.provider("pv-add");
		provider.setWshost("webhost");
		provider.setWsport("8282");
		provider.setCacheSize(20);
		provider.setMaxConnections(30);
		TL.dropProvider(provider);
		assertNull(TL.readProvider(entry(provider, provider.getPassword())));

		config().addWebServiceProvider(provider);

		WebServiceProviderDescriptor read = afterRestart("pv-add");
		assertEquals(provider.getPort(), read.getPort());
		assertEquals("mvadmin", TLUtil.decrypt(read.getPassword()));
		assertEquals("webhost:8282 20 30", read.getWshost() + ":" + read.getWsport() + " " + read.getCacheSize() + " " + read.getMaxConnections());
	}

	/**
	 * Connecting reads the stored services back, takes the web server's name and port from
	 * its configuration, and creates again a service the server no longer has.
	 */
	@Test
	public void connectReadsServicesBackAndRecreatesMissingOnes() throws Exception
	{
		WebServiceDescriptor service = createService(connected("pv-connect"), "pvConnectService");
		TL.dropWebService(service.getProvider(), service);
		assertFalse(TL.webServiceExists(service.getProvider(), "pvConnectService"));

		WebServiceProviderDescriptor again = StandIns.provider("pv-connect");
		again.handleConnect();
		assertTrue(again.isConnected());
		assertEquals("localhost:" + StandIns.ws.getHttpPort(), again.getWshost() + ":" + again.getWsport());
		WebServiceDescriptor read = null;
		for (WebServiceDescriptor each : again.getWebService())
		{
			read = each.getName().equals("pvConnectService") ? each : read;
		}
		assertSame(again, read.getProvider());
		assertTrue(TL.webServiceExists(again, "pvConnectService"));
	}

	/**
	 * The editor's save writes the provider's web server values (back after a restart) and
	 * the server configuration (back on the next read and the next connect).
	 */
	@Test
	public void webServerSettingsSavedAndReadBack() throws Exception
	{
		WebServiceProviderDescriptor provider = connected("pv-settings");
		provider.setCacheSize(75);
		provider.setMaxConnections(40);
		config().updateWebServiceProvider(provider);
		Map<String, String> settings = TL.getServerConfiguration(provider);
		settings.put(TLUtil.SERVER_MAX_CACHE_SIZE, "75");
		settings.put(TLUtil.SERVER_MAX_CONCURRENT_REQUESTS, "40");
		settings.put(TLUtil.LOG_PRIORITY, "debug");
		TL.setServerConfiguration(provider, settings);

		Map<String, String> read = TL.getServerConfiguration(provider);
		assertEquals("75 40 debug", read.get(TLUtil.SERVER_MAX_CACHE_SIZE) + " " + read.get(TLUtil.SERVER_MAX_CONCURRENT_REQUESTS) + " "
				+ read.get(TLUtil.LOG_PRIORITY));
		assertEquals(Integer.toString(StandIns.ws.getHttpPort()), read.get(TLUtil.SERVER_PORT));
		WebServiceProviderDescriptor restarted = afterRestart("pv-settings");
		assertEquals(75, restarted.getCacheSize());
		assertEquals(40, restarted.getMaxConnections());
		WebServiceProviderDescriptor again = StandIns.provider("pv-settings");
		again.handleConnect();
		assertEquals(75, again.getCacheSize());
	}

	/**
	 * The web server log shows each entry with its UTC time in local time; after
	 * Clear Logs it is empty.
	 */
	@Test
	public void webServerLogShownThenCleared() throws Exception
	{
		WebServiceProviderDescriptor provider = StandIns.provider("pv-log");
		WebServiceProviderDescriptor nobody = StandIns.provider("pv-log");
		nobody.setUser("nobody");
		try
		{
			TL.openConnection(nobody);
			fail("nobody logged in");
		}
		catch (XQException e)
		{
			// logged by the server
		}

		String log = TL.getWebServiceLog(provider);
		assertTrue(log, log.matches("(?s)(.*\n)?\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ warning Login failed for user nobody\n.*"));
		TL.clearLogs(provider);
		assertEquals("", TL.getWebServiceLog(provider));
	}

	/**
	 * Deleting a provider drops its services and its document on the server and its entry
	 * in WSP.xml.
	 */
	@Test
	public void deletedProviderLosesServicesDocumentAndEntry() throws Exception
	{
		WebServiceProviderDescriptor provider = connected("pv-delete");
		createService(provider, "pvDeleteService");

		config().removeWebServiceProvider("pv-delete", true);

		assertFalse(TL.webServiceExists(provider, "pvDeleteService"));
		assertNull(TL.readProvider(entry(provider, provider.getPassword())));
		assertNull(afterRestart("pv-delete"));
	}

	/** A wrong password and a port where nothing listens end in an XQException with a message. */
	@Test
	public void failedLoginEndsInXQException() throws Exception
	{
		WebServiceProviderDescriptor dead = StandIns.provider("pv-dead");
		try (ServerSocket socket = new ServerSocket(0))
		{
			dead.setPort(Integer.toString(socket.getLocalPort()));
		}
		WebServiceProviderConnectionDescriptor[] entries = { entry(StandIns.provider("pv-wrong"), TLUtil.encrypt("wrong")),
				entry(dead, dead.getPassword()) };
		for (WebServiceProviderConnectionDescriptor entry : entries)
		{
			try
			{
				TL.readProvider(entry);
				fail("read from port " + entry.getPort());
			}
			catch (XQException e)
			{
				assertFalse(e.getMessage().isEmpty());
			}
		}
	}
}
