package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xquery.XQConnection;

import org.exolab.castor.xml.Marshaller;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.ui.Messages;
import com.soltanor.mv.tool.ui.TestOperationConnections;
import com.soltanor.mv.tool.utilities.TLUtil;

import stubs.wsserver.WsServer;

/**
 * Export, import and paste of services, then the rules they rest on.
 * The export is built in ExportWebServiceWizard.performFinish and read in the private
 * ImportWebServiceServicesPage.initServices, both SWT code; the chain is run here through the
 * program classes they call (Castor with the mvtk mapping, TLUtil.listDynamicArrays, formatXML,
 * the unmarshal methods), followed by the back end of ImportWebServiceWizard.performFinish.
 * The second provider runs on a web services stand-in of its own.
 */
public class ExportImportTest
{
	private static final TLUtil TL = TLUtil.getInstance();
	private static WebServiceProviderDescriptor source;
	private static WebServiceProviderDescriptor target;
	private static WebServiceDescriptor service;
	private static WebServiceDescriptor taken;

	@BeforeClass
	public static void createServices() throws Exception
	{
		StandIns.start();
		source = provider("expwsp", StandIns.ws);
		WsServer second = new WsServer(0, 0, "localhost", StandIns.mvPort);
		second.start();
		target = provider("impwsp", second);

		service = WebServiceCallTest.service(source, "ExpSoap", false);
		WebServiceCallTest.addOperation(WebServiceCallTest.subroutine(service, "add", "expmv"), WebServiceCallTest.array("NUMBER", "VALUE"));
		WebServiceCallTest.addOperation(WebServiceCallTest.query(service, "customers", "expmv"), null);
		taken = WebServiceCallTest.service(target, "ExpSoap", false);
	}

	/** A provider added and connected as the Service Providers view does. */
	private static WebServiceProviderDescriptor provider(String name, WsServer server) throws Exception
	{
		WebServiceProviderDescriptor provider = StandIns.provider(name);
		provider.setPort(Integer.toString(server.getXqjPort()));
		WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceProvider(provider);
		provider.handleConnect();
		return provider;
	}

	/** ExportWebServiceWizard.performFinish: the provider with the services, then each operation's arrays. */
	private static String export(WebServiceProviderDescriptor provider, WebServiceDescriptor service) throws Exception
	{
		WebServiceProviderDescriptor providerClone = new WebServiceProviderDescriptor();
		providerClone.setName(provider.getName());
		providerClone.setHost(provider.getHost());
		providerClone.setPort(provider.getPort());
		providerClone.setUser(provider.getUser());
		providerClone.setPassword(provider.getPassword());
		providerClone.setSSL(provider.getSSL());
		providerClone.setWshost(provider.getWshost());
		providerClone.setWsport(provider.getWsport());
		StringWriter writer = new StringWriter();
		StringBuilder arrays = new StringBuilder();
		Marshaller marshaller = new Marshaller(writer);
		marshaller.setMarshalAsDocument(false);
		providerClone.addWebService(service);
		for (WebServiceOperationDescriptor operation : service.getWebServiceOperation())
		{
			for (MVDynamicArrayDescriptor array : TL.listDynamicArrays(provider, operation, null))
			{
				writer.getBuffer().setLength(0);
				marshaller.marshal(array);
				arrays.append("<dynamic-array service=\"" + operation.getService().getName() + "\" operation=\"" + operation.getName() + "\">")
						.append(writer.toString().replace("http://legacy.example/namespaces/tig", "http://vendor.example/namespaces/ws")
								.replace("xmlns:tig", "xmlns:mvtk"))
						.append("</dynamic-array>");
			}
		}
		writer.getBuffer().setLength(0);
		marshaller = new Marshaller(writer);
		marshaller.setMarshalAsDocument(false);
		marshaller.setNamespaceMapping("mvtk", "http://vendor.example/namespaces/ws");
		marshaller.marshal(providerClone);
		return TL.formatXML("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MVToolExport>" + writer + arrays + "</MVToolExport>");
	}

	/** ImportWebServiceServicesPage.initServices: the provider, then the arrays with their service and operation. */
	private static WebServiceProviderDescriptor read(String file, List<String[]> names, List<MVDynamicArrayDescriptor> arrays) throws Exception
	{
		String end = "</web-service-provider-descriptor>";
		int start = file.indexOf("<web-service-provider-descriptor", file.indexOf("<MVToolExport>"));
		int stop = file.indexOf(end, start) + end.length();
		WebServiceProviderDescriptor provider = WebServiceProviderDescriptor.unmarshalWebServiceProviderDescriptor(new StringReader(file
				.substring(start, stop).replace("http://www.tigerlogic.com/TigerLogic/namespaces/tig", "http://www.bramemex.com/namespaces/ws")
				.replace("xmlns:tig", "xmlns:mvtk")));
		while ((start = file.indexOf("<dynamic-array", stop)) != -1)
		{
			stop = file.indexOf("</dynamic-array>", start) + "</dynamic-array>".length();
			String array = file.substring(start, stop);
			Element wrapper = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(array)))
					.getDocumentElement();
			names.add(new String[] { wrapper.getAttribute("service"), wrapper.getAttribute("operation") });
			int from = array.indexOf("<MVDynamic-array-descriptor");
			int to = array.indexOf("</MVDynamic-array-descriptor>", from);
			array = to != -1 ? array.substring(from, to + "</MVDynamic-array-descriptor>".length()) : array.substring(from, array.indexOf("/>", from) + 2);
			arrays.add(MVDynamicArrayDescriptor.unmarshalMVDynamicArrayDescriptor(new StringReader(array
					.replace("http://www.bramemex.com/namespaces/ws", TLUtil.RDNS_URI).replace("http://www.tigerlogic.com/TigerLogic/namespaces/tig", TLUtil.RDNS_URI)
					.replace("xmlns:mvtk", "xmlns:tig"))));
		}
		return provider;
	}

	/**
	 * ImportWebServiceWizard.performFinish: each service under its new name without operations,
	 * then each operation with the arrays of its service and operation (with pooling off, as here,
	 * the wizard creates no further data sources; the server registration needs the Servers view).
	 */
	private static void importInto(WebServiceProviderDescriptor provider, Map<String, String> newNames, List<WebServiceDescriptor> services,
			List<String[]> names, List<MVDynamicArrayDescriptor> arrays) throws Exception
	{
		WSConfiguration configuration = WSConfigurationProvider.getInstance().getWSConfiguration();
		for (WebServiceDescriptor imported : services)
		{
			WebServiceDescriptor clone = (WebServiceDescriptor) imported.clone();
			clone.setName(newNames.get(imported.getName()));
			clone.setEndPoint(clone.getName());
			clone.clearWebServiceOperation();
			configuration.addWebService(provider.getName(), clone);
		}
		XQConnection connection = TL.openConnection(provider);
		try
		{
			for (WebServiceDescriptor imported : services)
			{
				for (WebServiceOperationDescriptor operation : imported.getWebServiceOperation())
				{
					List<MVDynamicArrayDescriptor> operationArrays = new ArrayList<MVDynamicArrayDescriptor>();
					for (int i = 0; i < names.size(); i++)
					{
						if (names.get(i)[0].equals(operation.getServiceName()) && names.get(i)[1].equals(operation.getName()))
						{
							operationArrays.add(arrays.get(i));
						}
					}
					operation.setService(imported);
					operation.setServiceName(newNames.get(operation.getServiceName()));
					operation.setDefaultContentType(imported.getIsSoap() ? WebServiceOperationDescriptor.CONTENT_TYPE_XML
							: WebServiceOperationDescriptor.CONTENT_TYPE_JSON);
					operation.setProviderName(provider.getName());
					operation.setProvider(provider);
					configuration.addWebServiceOperation(operation, operationArrays, connection, false, true);
				}
			}
		}
		finally
		{
			TL.closeConnection(connection);
		}
	}

	/**
	 * A service as a reconnect reads it from the provider's server: its operations and the one array
	 * of its first, "2 operations, add (1 array NUMBER: VALUE 1)".
	 */
	private static String readBack(WebServiceProviderDescriptor provider, String name) throws Exception
	{
		provider.handleDisconnect();
		provider.handleConnect();
		WebServiceDescriptor read = null;
		for (WebServiceDescriptor service : provider.getWebService())
		{
			read = service.getName().equals(name) ? service : read;
		}
		WebServiceOperationDescriptor add = read.getWebServiceOperation(0);
		Collection<MVDynamicArrayDescriptor> arrays = TL.listDynamicArrays(provider, add, null);
		MVDynamicArrayDescriptor array = arrays.iterator().next();
		return read.getWebServiceOperationCount() + " operations, " + add.getName() + " (" + arrays.size() + " array " + array.getName()
				+ ": " + array.getAttribute(0).getName() + " " + array.getAttribute(0).getAttributeNumber() + ")";
	}

	/**
	 * A service exported to a file with its operations and dynamic array reads back
	 * from the file, and imported into a second provider under a new name (its own is taken there)
	 * it reads back from that provider's server after a reconnect.
	 */
	@Test
	public void exportedServiceImportsIntoAnotherProvider() throws Exception
	{
		File file = File.createTempFile("export", ".xml");
		Files.writeString(file.toPath(), export(source, service));
		String content = Files.readString(file.toPath());
		assertTrue(content, content.trim().startsWith("<MVToolExport>"));

		List<String[]> names = new ArrayList<String[]>();
		List<MVDynamicArrayDescriptor> arrays = new ArrayList<MVDynamicArrayDescriptor>();
		WebServiceProviderDescriptor read = read(content, names, arrays);
		assertEquals(1, read.getWebServiceCount());
		assertEquals("ExpSoap add NUMBER", names.get(0)[0] + " " + names.get(0)[1] + " " + arrays.get(0).getName());

		assertTrue(TL.webServiceExists(target, "ExpSoap"));
		importInto(target, Map.of("ExpSoap", "ExpSoapFile"), List.of(read.getWebService(0)), names, arrays);
		assertEquals("2 operations, add (1 array NUMBER: VALUE 1)", readBack(target, "ExpSoapFile"));
	}

	/** The export is formatted with markup characters in values still escaped, so it parses again. */
	@Test
	public void formattedExportKeepsMarkupEscaped() throws Exception
	{
		String xml = TL.formatXML("<MVToolExport><value name=\"a &amp; &quot;b&quot;\">1 &lt; 2 &amp; 3</value></MVToolExport>");
		Element value = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement().getElementsByTagName("value").item(0);
		assertEquals("a & \"b\" 1 < 2 & 3", value.getAttribute("name") + " " + value.getTextContent());
	}

	/**
	 * A copied service pasted into another provider where its name is taken gets the first
	 * free name with a number, keeps its operations and the source's arrays, and reads back.
	 */
	@Test
	public void pastedServiceTakesFirstFreeName() throws Exception
	{
		WebServiceDescriptor copy = (WebServiceDescriptor) service.clone();
		String newName = copy.getName();
		for (int index = 0; TL.webServiceExists(target, newName);)
		{
			newName = copy.getName() + ++index;
		}
		assertEquals("ExpSoap1", newName);
		List<String[]> names = new ArrayList<String[]>();
		List<MVDynamicArrayDescriptor> arrays = new ArrayList<MVDynamicArrayDescriptor>();
		for (WebServiceOperationDescriptor operation : copy.getWebServiceOperation())
		{
			for (MVDynamicArrayDescriptor array : TL.listDynamicArrays(source, copy.getName(), operation, null))
			{
				names.add(new String[] { operation.getServiceName(), operation.getName() });
				arrays.add(array);
			}
		}
		importInto(target, Map.of("ExpSoap", newName), List.of(copy), names, arrays);
		assertEquals("2 operations, add (1 array NUMBER: VALUE 1)", readBack(target, "ExpSoap1"));
		assertEquals("expwsp", service.getWebServiceOperation(0).getProviderName());
	}

	/**
	 * The operations page's connection check (TestOperationConnections): a connection that works
	 * and logs on; the same connection with a wrong account password connects but cannot log on;
	 * a port where no MV server listens is an error until the connection is mended; a connection
	 * named like a known server with other settings is a conflict.
	 */
	@Test
	public void connectionCheckOfImportedOperations() throws Exception
	{
		WebServiceOperationDescriptor works = WebServiceCallTest.subroutine(taken, "works", "expmv");
		WebServiceOperationDescriptor noLogon = WebServiceCallTest.subroutine(taken, "noLogon", "expmv");
		noLogon.setMvAccountPassword(TLUtil.encrypt("wrong"));
		WebServiceOperationDescriptor deadPort = WebServiceCallTest.subroutine(taken, "deadPort", "expmv");
		deadPort.getMvConnection().setPort(Integer.toString(WebServiceCallTest.deadPort()));
		WebServiceOperationDescriptor conflict = WebServiceCallTest.subroutine(taken, "conflict", "expconflict");
		MvConnectionDescriptor known = StandIns.server("expconflict");
		known.setPort("1");
		MVServerExplorerRootNode.getInstance().addServer(known);

		Map<String, String> status = new HashMap<String, String>();
		TestOperationConnections check = new TestOperationConnections(status);
		List<WebServiceOperationDescriptor> operations = List.of(works, noLogon, deadPort, conflict);
		check.testConnections(operations, null);
		List<String> results = new ArrayList<String>();
		for (WebServiceOperationDescriptor operation : operations)
		{
			results.add(check.getConnectionStatus(operation) + " " + check.canLogon(operation));
		}
		assertEquals(List.of(Messages.Successful + " true", Messages.Successful + " false", Messages.Error + " false",
				Messages.Error + ": conflicts with existing expconflict connection due to different port true"), results);
		assertEquals(2, check.getConnectionErrors());
		assertEquals(1, check.getConnectionConflict());

		deadPort.setMvConnection(StandIns.server("expmv"));
		check.testConnections(List.of(deadPort), null);
		assertEquals(Messages.Successful + " true", check.getConnectionStatus(deadPort) + " " + check.canLogon(deadPort));
		assertEquals(0, check.getConnectionErrors());
	}

	/**
	 * The verify page's checks on the provider: a catalogued subroutine answers its precision and
	 * argument count, an unknown one too short an answer; the query's ADIs are all defined in the
	 * file, and an unknown one is an error.
	 */
	@Test
	public void verifyPageChecksSubroutineAndAdis() throws Exception
	{
		WebServiceOperationDescriptor operation = WebServiceCallTest.query(taken, "verify", "expmv");
		MvConnectionDescriptor server = operation.getMvConnection();
		assertEquals("4 3", TL.getSubInfo(target, server, operation, "ADDNUMBERS"));
		assertTrue(TL.getSubInfo(target, server, operation, "NOSUCH").length() < 2);
		String defined = TL.listADIs(target, server, operation, operation.getAql(), "(\"NAME\",\"CITY\")");
		assertFalse(defined, defined.startsWith("Error: "));
		String unknown = TL.listADIs(target, server, operation, operation.getAql(), "(\"NAME\",\"NOSUCH\")");
		assertTrue(unknown, unknown.startsWith("Error: "));
	}
}
