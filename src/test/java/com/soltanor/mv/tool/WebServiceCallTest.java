package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Service;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.editor.OperationModel;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.ui.DynamicArrayParser;
import com.soltanor.mv.tool.ui.DynamicArrayRow;
import com.soltanor.mv.tool.utilities.OperationPart;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.utilities.WSClient;
import com.soltanor.mv.tool.utilities.WSClient.RequestType;
import com.soltanor.mv.tool.utilities.WSDLVar;
import com.soltanor.mv.tool.utilities.WSRequest;

/**
 * Calls of the Test Web Service editor through WSClient against the stand-ins,
 * then the rules they rest on. WSClient.request reads its argument values from the editor's SWT
 * tables, so it runs here only for operations without arguments; a call with values is set on a
 * WSRequest as request() would build it, from the argument names the WSDL gives.
 */
public class WebServiceCallTest
{
	private static final TLUtil TL = TLUtil.getInstance();
	private static WebServiceProviderDescriptor provider;
	private static WebServiceDescriptor soap;
	private static WebServiceDescriptor rest;
	private static final String SOAP_PORT = "CallSoapSoapPort";

	@BeforeClass
	public static void createServices() throws Exception
	{
		StandIns.start();
		provider = StandIns.provider("callwsp");
		WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceProvider(provider);
		provider.handleConnect();

		soap = service(provider, "CallSoap", false);
		addOperation(subroutine(soap, "add", "callmv"), null);
		addOperation(subroutine(soap, "addArray", "callmv"), array("NUMBER", "VALUE"));
		addOperation(query(soap, "customers", "callmv"), null);
		rest = service(provider, "CallRest", true);
		addOperation(subroutine(rest, "add", "callmv"), null);
		addOperation(query(rest, "customers", "callmv"), null);
	}

	/** A service as CreateWebServiceWizard.performFinish creates it, with the page's defaults. */
	static WebServiceDescriptor service(WebServiceProviderDescriptor provider, String name, boolean isRest) throws Exception
	{
		WebServiceDescriptor service = new WebServiceDescriptor();
		service.setProvider(provider);
		service.setProviderName(provider.getName());
		service.setDefaultValue();
		service.setName(name);
		service.setEndPoint(name);
		service.setIsSoap(!isRest);
		service.setIsRest(isRest);
		service.setIsHttpGet(true);
		service.setIsHttpPost(true);
		service.setIsHttpPut(true);
		service.setIsHttpDelete(true);
		provider.addWebService(service);
		TL.createWebService(provider, service);
		return service;
	}

	/** An operation as CreateOperationWizard starts it, on the SALES account of the MV server named server. */
	private static WebServiceOperationDescriptor operation(WebServiceDescriptor service, String name, String server) throws IOException
	{
		WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
		operation.setName(name);
		operation.setMvAccountPassword(TLUtil.encrypt(""));
		operation.setDefaultValue(service);
		operation.setMvConnection(StandIns.server(server));
		operation.setMvAccount("SALES");
		return operation;
	}

	/** An operation mapped to the subroutine ADDNUMBERS (A, B, SUM), as the subroutine page sets it. */
	static WebServiceOperationDescriptor subroutine(WebServiceDescriptor service, String name, String server) throws Exception
	{
		WebServiceOperationDescriptor operation = operation(service, name, server);
		operation.setOperationType(OperationType.SUB);
		operation.setSubroutine(TL.getSubroutineDescriptor(operation.getMvConnection(), "SALES", "", "ADDNUMBERS"));
		return operation;
	}

	/** An operation mapped to a query of CUSTOMERS with the outputs NAME and CITY, as the AQL page sets it. */
	static WebServiceOperationDescriptor query(WebServiceDescriptor service, String name, String server) throws Exception
	{
		WebServiceOperationDescriptor operation = operation(service, name, server);
		operation.setOperationType(OperationType.AQL);
		AqlDescriptor aql = new AqlDescriptor();
		aql.setFileName("CUSTOMERS");
		for (String adi : new String[] { "NAME", "CITY" })
		{
			OutputDescriptor output = new OutputDescriptor();
			output.setAttributeName(adi);
			aql.addOutput(output);
		}
		operation.setAql(aql);
		return operation;
	}

	/**
	 * CreateOperationWizard.performFinish: the stored arrays, then WSConfiguration.addWebServiceOperation.
	 * With an array, the subroutine's first argument is bound to it (ArgumentDialog).
	 */
	static void addOperation(WebServiceOperationDescriptor operation, MVDynamicArrayDescriptor array) throws Exception
	{
		WebServiceProviderDescriptor provider = operation.getProvider();
		XQConnection connection = TL.openConnection(provider);
		try
		{
			Collection<MVDynamicArrayDescriptor> dynamicArrays = TL.listDynamicArrays(provider, operation, connection);
			if (array != null)
			{
				ArgumentDescriptor argument = operation.getSubroutine().getArgument(0);
				argument.setBindingMode(BindingMode.VALUE_1);
				argument.setDynamicArrayName(array.getName());
				dynamicArrays.add(array);
			}
			WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceOperation(provider.getName(),
					operation.getServiceName(), operation, dynamicArrays, connection, true, false);
		}
		finally
		{
			TL.closeConnection(connection);
		}
		operation.getService().addWebServiceOperation(operation);
	}

	/** A dynamic array with one attribute per name, numbered from 1. */
	static MVDynamicArrayDescriptor array(String name, String... attributes)
	{
		MVDynamicArrayDescriptor array = new MVDynamicArrayDescriptor();
		array.setName(name);
		for (int i = 0; i < attributes.length; i++)
		{
			MVAttribute attribute = new MVAttribute();
			attribute.setName(attributes[i]);
			attribute.setType("xs:string");
			attribute.setAttributeNumber(i + 1);
			array.addAttribute(attribute);
		}
		return array;
	}

	/** The end point as the editor builds it from the provider's web server (HTTP, port not 80). */
	private static String endpoint(WebServiceDescriptor service)
	{
		return "http://" + provider.getWshost() + ":" + provider.getWsport() + "/" + service.getEndPoint();
	}

	/** The tester's WSDL of a service: its one service, named after it. */
	private static Service wsdlService(WSClient client, WebServiceDescriptor service) throws Exception
	{
		Definition definition = client.getWSDL(null, endpoint(service));
		return definition.getService(new QName(definition.getTargetNamespace(), service.getName() + "Service"));
	}

	private static Operation wsdlOperation(Service service, String port, String name)
	{
		return service.getPort(port).getBinding().getPortType().getOperation(name, null, null);
	}

	/** The editor's argument rows of an operation: one per variable of its element part. */
	private static List<WSDLVar> arguments(WSClient client, Service service, String port, Operation operation)
	{
		Part part = (Part) operation.getInput().getMessage().getOrderedParts(null).get(0);
		QName element = client.setElementNamespace(service, operation, port, part.getElementName());
		return client.getWSVarHandler().getVariables(element).getVarList();
	}

	/** A SOAP envelope with the operation element in the SOAP body's namespace, as request() writes it. */
	private static WSRequest envelope(WSClient client, Service service, String port, Operation operation, String... values)
	{
		List<WSDLVar> arguments = arguments(client, service, port, operation);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			String name = arguments.get(i).getName();
			body.append("<").append(name).append(">").append(values[i]).append("</").append(name).append(">");
		}
		String namespace = client.setElementNamespace(service, operation, port, new QName("", "x")).getNamespaceURI();
		WSRequest request = new WSRequest();
		request.setRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Header/><soapenv:Body><" + operation.getName() + " xmlns=\"" + namespace + "\">" + body + "</"
				+ operation.getName() + "></soapenv:Body></soapenv:Envelope>");
		return request;
	}

	/** Execute as the editor's Execute button does: XML answers are pretty-printed, the connection is closed. */
	private static String send(WSClient client, String endpoint, Service service, String port, Operation operation, WSRequest request)
			throws Exception
	{
		try
		{
			String response = client.execute(null, endpoint, service, port, operation, request, null);
			if (response.length() != 0 && client.getHttpConnection().getContentType().contains(WebServiceOperationDescriptor.CONTENT_TYPE_XML))
			{
				response = TL.formatXML(response);
			}
			return response;
		}
		finally
		{
			client.disconnect();
		}
	}

	/** A SOAP call to the end point; the WSDL is read from the service's own end point. */
	private static String soapCall(String endpoint, String operationName, String... values) throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, soap);
		Operation operation = wsdlOperation(service, SOAP_PORT, operationName);
		return send(client, endpoint, service, SOAP_PORT, operation, envelope(client, service, SOAP_PORT, operation, values));
	}

	/** A REST call on a port with the URL and parameters request() would give; json is the POST/PUT body, or null. */
	private static String restCall(String port, String path, String parameters, String json) throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, rest);
		Operation operation = wsdlOperation(service, port, path.split("/")[0]);
		WSRequest request = new WSRequest();
		request.setRequest(endpoint(rest) + "/" + path);
		request.setParameters(parameters);
		if (json != null)
		{
			request.setJsonItem(json);
		}
		return send(client, endpoint(rest), service, port, operation, request);
	}

	static int deadPort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * SOAP: an operation without arguments through the editor's own request() answers the
	 * query's records; the subroutine answers the sum of the arguments sent, other values another sum.
	 */
	@Test
	public void soapCallAnswersFromTheValues() throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, soap);
		Operation customers = wsdlOperation(service, SOAP_PORT, "customers");
		WSRequest request = client.request(endpoint(soap), service, SOAP_PORT, customers, null, null, null, null, null,
				soap.getWebServiceOperation(2));
		String records = send(client, endpoint(soap), service, SOAP_PORT, customers, request);
		assertTrue(records, records.contains("<NAME>Acme Tools</NAME>") && records.contains("<CITY>Denver</CITY>"));

		String first = soapCall(endpoint(soap), "add", "2", "3");
		assertTrue(first, first.contains("<SUM>5</SUM>"));
		String second = soapCall(endpoint(soap), "add", "10", "0.5");
		assertTrue(second, second.contains("<SUM>10.5</SUM>"));
	}

	/**
	 * REST: an operation without arguments through the editor's own request() on the GET
	 * port answers the query's records as JSON; a GET and a JSON POST with values answer their sums.
	 */
	@Test
	public void restCallAnswersFromTheValues() throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, rest);
		String port = "CallRestHttpGetPort";
		Operation operation = wsdlOperation(service, port, "customers");
		WSRequest request = client.request(endpoint(rest), service, port, operation, null, null, null, null, null,
				rest.getWebServiceOperation(1));
		assertEquals(endpoint(rest) + "/customers", request.getRequest());
		String customers = send(client, endpoint(rest), service, port, operation, request);
		assertTrue(customers, customers.startsWith("{\"customersResponse\" : {\"record\" : [{\"id\" : \"C100\", \"NAME\" : \"Acme Tools\""));
		assertTrue(customers, customers.contains("\"id\" : \"C400\", \"NAME\" : \"Delta Garden Supply\", \"CITY\" : \"Boston\""));

		assertEquals("{\"addResponse\" : {\"SUM\" : \"5\"}}", restCall(port, "add", "A=2&B=3", null));
		assertEquals("{\"addResponse\" : {\"SUM\" : \"15.25\"}}",
				restCall("CallRestHttpPostPort", "add", "", "{\n\"A\" : \"7\",\n\"B\" : \"8.25\"\n}"));
	}

	/**
	 * A subroutine that fails (ADDNUMBERS on a non-number) answers HTTP 500, the status the editor
	 * reads its error number from; an end point on a port where nothing listens fails to connect.
	 */
	@Test
	public void failingSubroutineAndWrongPortGiveErrors() throws Exception
	{
		try
		{
			soapCall(endpoint(soap), "add", "two", "3");
			fail("a failing subroutine answered");
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Server returned HTTP response code: 500 "));
		}
		try
		{
			soapCall("http://" + provider.getWshost() + ":" + deadPort() + "/" + soap.getEndPoint(), "add", "2", "3");
			fail("a call to a port where nothing listens answered");
		}
		catch (ConnectException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
		}
	}

	/** The request type comes from the binding's HTTP verb; a SOAP binding has none. */
	@Test
	public void requestTypeFollowsBindingVerb() throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, rest);
		assertEquals(RequestType.HTTP_GET_REQUEST, client.getRequestType(service, "CallRestHttpGetPort"));
		assertEquals(RequestType.HTTP_POST_REQUEST, client.getRequestType(service, "CallRestHttpPostPort"));
		assertEquals(RequestType.HTTP_PUT_REQUEST, client.getRequestType(service, "CallRestHttpPutPort"));
		assertEquals(RequestType.HTTP_DELETE_REQUEST, client.getRequestType(service, "CallRestHttpDeletePort"));
		assertEquals(RequestType.SOAP_REQUEST, client.getRequestType(wsdlService(client, soap), SOAP_PORT));
	}

	/**
	 * URL parameters: the id row is a path segment; the other rows travel in the query string for
	 * GET and DELETE, in the form body for POST and in the JSON body for PUT.
	 */
	@Test
	public void urlParametersReachTheQueryOnEveryVerb() throws Exception
	{
		String c200 = "{\"customersResponse\" : {\"record\" : {\"id\" : \"C200\", \"NAME\" : \"Blue River Foods\"}}}";
		assertEquals(c200, restCall("CallRestHttpGetPort", "customers/C200", "attributes=NAME", null));
		assertEquals(c200, restCall("CallRestHttpDeletePort", "customers/C200", "attributes=NAME", null));
		assertEquals(c200, restCall("CallRestHttpPostPort", "customers/C200", "attributes=NAME", null));
		assertEquals(c200, restCall("CallRestHttpPutPort", "customers/C200", "", "{\n\"attributes\" : \"NAME\"\n}"));
	}

	/**
	 * With a dynamic-array argument: the array's stored descriptor turns the MV data into its
	 * XML or, for a JSON operation, its JSON (DynamicArrayInputSelectPage.toXml, toJSON); the row
	 * keeps the inner XML, and the subroutine computes from the value inside.
	 */
	@Test
	public void dynamicArrayArgumentAnswersFromItsValue() throws Exception
	{
		WSClient client = new WSClient();
		Service service = wsdlService(client, soap);
		WSDLVar a = arguments(client, service, SOAP_PORT, wsdlOperation(service, SOAP_PORT, "addArray")).get(0);
		assertEquals("tigws:NUMBER", a.getType());
		MVDynamicArrayDescriptor number = TL.listDynamicArrays(provider, soap.getWebServiceOperation(1), null).iterator().next();

		OperationModel row = new OperationModel(0);
		row.setPart(new OperationPart(a, true));
		row.setValue(TL.dynamicArrayToXml(provider, number, "7", false), "7");
		assertEquals("<VALUE>7</VALUE>", row.getValue());
		assertEquals("{\"VALUE\":\"7\"}", TL.dynamicArrayToJSON("A", provider, number, "7"));
		String answer = soapCall(endpoint(soap), "addArray", row.getValue(), "3");
		assertTrue(answer, answer.contains("<SUM>10</SUM>"));
	}

	/**
	 * The dynamic-array input table loads every value of an argument as a row, past its
	 * first 300, and an attribute without data keeps its own attribute number.
	 */
	@Test
	public void dynamicArrayInputRows()
	{
		StringBuilder data = new StringBuilder("v1");
		for (int i = 2; i <= 301; i++)
		{
			data.append('\u00fd').append("v").append(i);
		}
		MVDynamicArrayDescriptor descriptor = array("LIST", "VALUE", "NOTE");
		descriptor.getAttribute(1).setAttributeNumber(5);
		DynamicArrayRow row = new DynamicArrayParser(descriptor, data.toString()).getRows()[300];
		assertEquals("v301 5", row.getData(0) + " " + row.getAMC(1));
	}
}
