/*
 * Builds, sends and reads web-service calls described by a WSDL. getWSDL reads the WSDL at the
 * given location with "?WSDL" appended and creates the WSVarHandler that request() needs to expand
 * element-typed parts into child variables. request() turns the parameter tables into a WSRequest
 * holding a SOAP envelope, or, for HTTP bindings, a URL plus key-value parameters and an optional
 * JSON body. execute() opens an HttpURLConnection from that WSRequest, writes the body, returns
 * the decoded response and keeps the connection for getHttpConnection and disconnect. Both network
 * paths install an SSL socket factory and a JVM-wide authenticator first, and restore the saved
 * SSL defaults afterwards.
 */
package com.soltanor.mv.tool.utilities;

import com.drabenix.server.datasources.mv.util.MVConstants;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.editor.OperationModel;
import com.soltanor.mv.tool.editor.OperationModelValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import javax.net.ssl.SSLSocketFactory;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 *
 * This class is to execute requested operation to the Web service endpoint
 *
 *
 */
public class WSClient {

	/**
	 * Private member reference to WSDL representation.
	 */
	private Definition m_WSDL;

	/**
	 * Null until loadWSDL runs; request() dereferences it for element-typed parts, so getWSDL must
	 * be called before building such requests.
	 */
	private WSVarHandler m_WSVarHandler;

	/**
	 * Private member to store and restore the default SSL configuration used by the
	 * JVM
	 */
	private SSLSocketFactory m_factory = null;
	/**
	 * Holds the default verifier captured by setSSLHandler so that resetSSLHandler can put it back
	 * alongside the factory.
	 */
	private HostnameVerifier m_verifier = null;

	/**
	 * Created once per WSClient and installed as the JVM-wide default Authenticator, so only the
	 * shell passed on the first call is ever used.
	 */
	private MVAuthenticator m_mvHttpAuthenticator = null;

	/**
	 * Replaced by each execute() call and cleared by disconnect(); getHttpConnection exposes it to
	 * callers.
	 */
	private HttpURLConnection m_httpConnection;

	/**
	 * WS request type
	 */
	public enum RequestType {
		/**
		 * SOAP_REQUEST is what getRequestType returns when the binding has no recognised HTTP
		 * verb.
		 */
		HTTP_GET_REQUEST, HTTP_POST_REQUEST, HTTP_PUT_REQUEST, HTTP_DELETE_REQUEST, SOAP_REQUEST
	}

	/**
	 * 
	 * @param parentShell
	 * @param wsendpoint
	 * @param service
	 * @param portName
	 * @param operation
	 * @param request
	 * @param header
	 * @throws Exception
	 */
	public String execute(Shell parentShell, final String wsendpoint, final Service service, final String portName, final Operation operation,
			final WSRequest request, TableViewer header) throws Exception {
		// Uses the operation name as the SOAPAction header and derives the request type from the
		// port's binding.
		return execute(parentShell, wsendpoint, operation.getName(), request, getRequestType(service, portName), header);
	}

	/**
	 * Execute
	 *
	 * @param parentShell Used for prompting for basic authentication
	 * @param wsendpoint  Web service URI
	 * @param soapAction  the SOAP operation
	 * @param request     The request
	 * @param type        The request type
	 * @param header      The header table
	 * 
	 * @throws Exception
	 * @throws IOException
	 */
	private String execute(Shell parentShell, final String wsendpoint, final String soapAction, final WSRequest request, RequestType type, TableViewer header)
			throws Exception {
		final int BUFFER_SIZE = 4096;
		StringBuilder response = new StringBuilder();
		// The SSL factory and authenticator are installed before the connection opens; the finally
		// block below restores the SSL defaults.
		setSSLHandler();
		setHttpAuthenticator(parentShell);
		try {

			URL url = null;

			// SOAP posts to the endpoint itself, while HTTP calls use the URL that request()
			// stored in WSRequest.getRequest().
			if (type == RequestType.SOAP_REQUEST) {
				url = new URL(wsendpoint);
			} else {
				if (type == RequestType.HTTP_GET_REQUEST || type == RequestType.HTTP_DELETE_REQUEST) {
					String fullUrl = request.getRequest();
					
					String params = request.getParameters();
					if (params.length() > 0) {
						fullUrl += "?" + params;
					}
					url = new URL(fullUrl);
				} else {
					url = new URL(request.getRequest());
				}
			}

			m_httpConnection = (HttpURLConnection) url.openConnection();
			setRequestMethod(type);
			// setRequestProperties may set a form content type; the lines below must come after it
			// to override it for SOAP and JSON bodies.
			setRequestProperties(header);
			
			if (type == RequestType.SOAP_REQUEST) {
				m_httpConnection.addRequestProperty("SOAPAction", soapAction);
				m_httpConnection.setRequestProperty("content-type", "text/xml; charset=UTF-8");
			} else if (request.isJson() && type != RequestType.HTTP_GET_REQUEST && type != RequestType.HTTP_DELETE_REQUEST) {
				m_httpConnection.setRequestProperty("content-type", "application/json; charset=UTF-8");
			}
			// Only POST, PUT and SOAP carry a body: the SOAP envelope, the JSON object, or the
			// key-value string; GET and DELETE send their data in the URL.
			if (type != RequestType.HTTP_GET_REQUEST && type != RequestType.HTTP_DELETE_REQUEST) {
				m_httpConnection.setDoOutput(true);
				OutputStream os = m_httpConnection.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(os, "UTF8");
				try {

				
				if(type == RequestType.SOAP_REQUEST) {
					wr.write(request.getRequest());
				}else {
					if(request.isJson()) {
						wr.write(request.getJsonItem());
					}else {
						wr.write(request.getParameters());
					}
				}
				wr.flush();
				} finally {
					os.close();
				}
			} 

			// Get the response
			int numCharRead;
			char[] charArray = new char[BUFFER_SIZE];
			// HttpURLConnection sends the request here and throws an IOException for error status
			// codes, so no response text is returned in that case.
			InputStream inputStream =  m_httpConnection.getInputStream();
			try {
			// The body is written as UTF-8 and the response is decoded as UTF-8.
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// Reads in 4096-char chunks until end of stream, appending only the count actually
			// read.
			while (true) {
				numCharRead = bufReader.read(charArray);
				if (numCharRead == -1) {
					break;
				}
				response.append(charArray, 0, numCharRead);
			}
			} finally {
				inputStream.close();
			}
		} finally {
			// Restores the saved SSL defaults even when the call fails; the installed
			// authenticator stays in place.
			resetSSLHandler();
		}
		return response.toString();

	} 	

	/**
	 * $SECURITY_POLICY is replaced in request() by the wsse:Security block or by an empty string.
	 */
	private static final String SOAP_REQUEST_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " + "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
			+ "\t<soapenv:Header>$SECURITY_POLICY\n\t</soapenv:Header>\n" + "\t<soapenv:Body>";

	private static final String SOAP_REQUEST_TAIL = "\n\t</soapenv:Body>\n</soapenv:Envelope>";

	/**
	 * The $user-name and $password placeholders are filled with XML-escaped values in request().
	 */
	private static final String SOAP_SECURITY_USERNAMEPASSWORD = "\n\t\t\t<wsse:UsernameToken>\n"
			+ "\t\t\t\t<wsse:Username>$user-name</wsse:Username>\n"
			+ "\t\t\t\t<wsse:Password>$password</wsse:Password>\n" + "\t\t\t</wsse:UsernameToken>";

	/**
	 * $x509-certificate is replaced with the certificate text exactly as given.
	 */
	private static final String SOAP_SECURITY_X509 = "\n\t\t\t<wsse:BinarySecurityToken "
			+ "EncodingType=\"wsse:Base64Binary\" ValueType=\"wsse:X509v3\" wsu:Id=\"BinarySecurityToken-1\" "
			+ "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
			+ "$x509-certificate" + "</wsse:BinarySecurityToken>";

	private static final String SOAP_SECURITY_BEGIN = "\n\t\t<wsse:Security soapenv:mustUnderstand=\"0\" xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/12/secext\">";

	private static final String SOAP_SECURITY_END = "\n\t\t</wsse:Security>";

	/**
	 * Always starts a SOAP envelope, then for HTTP bindings discards it and stores
	 * endpoint/operation[/suffix] instead. soapParameters supplies the part values and
	 * httpParameters supplies extra HTTP values; either table may be null.
	 */
	public WSRequest request(final String wsendpoint, final Service service, final String portName, final Operation operation, String userName,
			String password, String x509Certificate, TableViewer soapParameters, TableViewer httpParameters, WebServiceOperationDescriptor wsSpecDescriptor
			)
			throws UnsupportedEncodingException {
		WSRequest wsSpec = new WSRequest();
		// Only when the descriptor's default content type is JSON is a JSON object built, and only
		// then does execute() send it.
		boolean isJsonItem = wsSpecDescriptor.getDefaultContentType().equals(WebServiceOperationDescriptor.CONTENT_TYPE_JSON);  

		TableItem[] soapItems = null;
		TableItem[] httpItems = null;

		if (soapParameters != null) {
			soapItems = soapParameters.getTable().getItems();
		}

		if (httpParameters != null) {
			httpItems = httpParameters.getTable().getItems();
		}

		StringBuilder request = new StringBuilder(SOAP_REQUEST_HEAD);
		// Opens the operation element; an xmlns attribute taken from the soap:body binding is
		// added before the ">".
		request.append("\n\t\t").append("<").append(operation.getName());

		// retrieve the target namespace from soap body
		List bos = (List) service.getPort(portName).getBinding().getBindingOperation(operation.getName(), null, null).getBindingInput()
				.getExtensibilityElements();
		// Each SOAPBody extensibility element appends its own xmlns attribute.
		for (Iterator ebIter = bos.iterator(); ebIter.hasNext();) {
			ExtensibilityElement ext = (ExtensibilityElement) ebIter.next();

			if (ext instanceof SOAPBody) {
				SOAPBody soapBindOp = ((SOAPBody) ext);
				request.append(" xmlns=\"").append(soapBindOp.getNamespaceURI()).append("\"");
			}
		}
		request.append(">\n");

		RequestType type = getRequestType(service, portName);
		StringBuilder parametersInKV = new StringBuilder();// used by http request
		StringBuilder requestInJson = new StringBuilder();// used request in json items
		Input onputToOperation = operation.getInput();
		if (onputToOperation != null) {
			// getOrderedParts(null) returns every part of the input message in declaration order,
			// which fixes the order of the elements and parameters.
			List params = onputToOperation.getMessage().getOrderedParts(null);
			for (Iterator iter = params.iterator(); iter.hasNext();) {
				Part missText = (Part) iter.next();
				QName dataTypeToPart = missText.getTypeName();
				QName elementNameToPart = missText.getElementName();

				if (type == RequestType.SOAP_REQUEST) { // SOAP CALL
					// A part with a type name becomes one element in the service namespace with an
					// xsi:type of "xs:" plus the type's local part. Its value comes from the
					// table, or is the placeholder "$name" when no row matches.
					if (dataTypeToPart != null) { // TypeName to Part
						request.append("\t\t\t\t<").append(missText.getName());
						request.append(" xmlns=\"").append(service.getQName().getNamespaceURI()).append("\"");
						request.append(" xsi:type=\"").append("xs:").append(dataTypeToPart.getLocalPart()).append("\">");
						request.append(getValue(missText.getName(), soapItems));
						request.append("</").append(missText.getName()).append(">\n");
					} else if (elementNameToPart != null) {// ElementName to Part
						// The element's namespace is aligned with the soap:body namespace before
						// the variable lookup. Each child variable becomes an element, and an
						// unmatched child keeps "$childName".
						QName targetElement = setElementNamespace(service, operation, portName, elementNameToPart);
						WSDLVar wsdlVar = m_WSVarHandler.getVariables(targetElement);

						if (wsdlVar != null && wsdlVar.getVarList() != null) {
							for (Iterator itr = wsdlVar.getVarList().iterator(); itr.hasNext();) {
								WSDLVar subVar = (WSDLVar) itr.next();

								String subVarName = subVar.getName();
								OperationModel model;
								String value = "$" + subVar.getName();
								model = getModel(subVar.getName(), soapItems);
								if (model != null) {
									value = model.getValue();
								}

								request.append("\t\t\t\t<").append(subVarName).append(">");
								request.append(value);
								request.append("</").append(subVarName).append(">\n");
							}
						}
					}
				} else { // HTTP CALL
					// Typed HTTP parts always go into the key-value string URL-encoded; for
					// example name "q" with value "a b" adds "&q=a+b" and, for JSON, "q" : "a b".
					if (dataTypeToPart != null) {

						String name = missText.getName();
						String value = getValue(missText.getName(), soapItems);

						parametersInKV.append("&").append(name).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));

						if(isJsonItem) {
							// The value goes between quotes with JSON escaping, while the
							// key-value copy is URL-encoded.
							requestInJson.append(",\n").append("\"").append(name).append("\"").append(" : ").append("\"").append(jsonEscape(value)).append("\"");
						}

					} else if (elementNameToPart != null) {// ElementName to Part
						QName targetElement = setElementNamespace(service, operation, portName, elementNameToPart);
						WSDLVar wsdlVar = m_WSVarHandler.getVariables(targetElement);
						if (wsdlVar != null && wsdlVar.getVarList() != null) {
							for (Iterator itr = wsdlVar.getVarList().iterator(); itr.hasNext();) {
								WSDLVar subVar = (WSDLVar) itr.next();

								String name = subVar.getName();
								// The key is written first; the value defaults to "$name" and is
								// appended at the end of the loop whether or not a model matched.
								parametersInKV.append("&").append(name).append("=");
								String value = "$" + subVar.getName();
								OperationModel model = getModel(subVar.getName(), soapItems);
								if (model != null) {
									// For dynamic arrays, JSON receives the URL-encoded value
									// unquoted, while the non-JSON case wraps the raw value in
									// child tags. Non-array values are URL-encoded in both copies
									// and quoted in JSON.
									if (model.getPart().isDynamicArray()) {
										if (isJsonItem) {
											// just get the value								
											value = URLEncoder.encode(model.getValue(), "UTF-8");
											requestInJson.append(",\n").append("\"").append(name).append("\"").append(" : ");
											
											requestInJson.append(value);
										} else {
											value = "<" + subVar.getName() + ">" + model.getValue() + "</"
												+ subVar.getName() + ">";
										}
									} else {
										value = URLEncoder.encode(model.getValue(), "UTF-8");
										if(isJsonItem) {
											requestInJson.append(",\n").append("\"").append(name).append("\"").append(" : ").append("\"").append(value).append("\"");
										}
									}
								}
								parametersInKV.append(value);
							}
						}
					}
				}
			}
		}

		// Closes the operation element and the envelope; for HTTP this text is discarded a few
		// lines later.
		request.append("\t\t").append("</").append(operation.getName()).append(">");
		request.append(SOAP_REQUEST_TAIL);

		String httpMethod = "";
		if (type != RequestType.SOAP_REQUEST) {

			// A row named MVConstants.URL_ID supplies a path suffix; other rows are added as
			// parameters only when their value is non-empty.
			if (httpItems != null) {
				for (TableItem item : httpItems) {
					OperationModelValue value = (OperationModelValue) item.getData();
					String name = value.getName();
					String val = value.getValue();

					if (name.equals(MVConstants.URL_ID)) {// URL suffix given as a property of the HTTP request
						httpMethod = val;
					} else {
						if (val.length() > 0) {
							parametersInKV.append("&").append(name).append("=")
									.append(URLEncoder.encode(val, "UTF-8"));
							if (isJsonItem) {
								requestInJson.append(",\n").append("\"").append(name).append("\"").append(" : ").append("\"").append(jsonEscape(val)).append("\"");
							}
						}
					}
				}
			}
			request.setLength(0);
			request.append(wsendpoint).append("/").append(operation.getName());
			if (httpMethod.length() > 0) {
				request.append("/").append(httpMethod);
			}
			if (parametersInKV.length() > 0) {
				// Drops the leading "&": "&a=1&b=2" becomes "a=1&b=2"; with no parameters the
				// WSRequest keeps its empty default.
				wsSpec.setParameters(parametersInKV.toString().substring(1));
			}
		}
		
		// For HTTP the URL contains no $SECURITY_POLICY, so the replacement below leaves it
		// unchanged.
		String soapRequest = request.toString();
		StringBuilder securityPolicySoap = new StringBuilder();
		if (userName != null && userName.length() > 0) {
			// User name and password are XML-escaped, the certificate is inserted as given; a null
			// password becomes empty.
			securityPolicySoap.append(SOAP_SECURITY_USERNAMEPASSWORD.replace("$user-name", XMLHandler.escape(userName, false)).replace("$password",
					password == null ? "" : XMLHandler.escape(password, false)));
		}
		if (x509Certificate != null && x509Certificate.length() > 0) {
			securityPolicySoap.append(SOAP_SECURITY_X509.replace("$x509-certificate", x509Certificate));
		}
		// The wsse:Security wrapper is added only when at least one token was produced; otherwise
		// the header stays empty.
		soapRequest = soapRequest.replace("$SECURITY_POLICY",
				securityPolicySoap.length() > 0
						? SOAP_SECURITY_BEGIN + securityPolicySoap.toString() + SOAP_SECURITY_END
						: "");
		wsSpec.setRequest(soapRequest);
		
		// Each JSON entry starts with ",\n", so removing the first char leaves the newline:
		// ",\n\"a\" : \"1\"" yields "{\n\"a\" : \"1\"\n}". setJsonItem also marks the request as
		// JSON.
		if(isJsonItem) {
			// drop the leading comma
			String jsonRequest = requestInJson.toString();
			if(jsonRequest.length() > 0) {
				jsonRequest = jsonRequest.substring(1);
			}
			wsSpec.setJsonItem("{" + jsonRequest +"\n" + "}");
		}
		return wsSpec;
	}

	private static String jsonEscape(final String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The first row whose name matches exactly wins; with no match the result is the placeholder
	 * "$" plus the name, so it can still be seen in the request.
	 */
	private String getValue(final String name, final TableItem[] items) throws UnsupportedEncodingException {

		String value = "$" + name;

		for (TableItem item : items) {
			OperationModelValue model = (OperationModelValue) (item.getData());

			if (model.getName().equals(name)) {
				value = model.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Returns the first row whose name matches exactly, or null, in which case callers keep their
	 * "$name" placeholder.
	 */
	private OperationModel getModel(final String name, final TableItem[] items) throws UnsupportedEncodingException {

		OperationModel model = null;

		for (TableItem item : items) {
			OperationModel thiModel = (OperationModel) (item.getData());

			if (thiModel.getName().equals(name)) {
				model = thiModel;
				break;
			}
		}
		return model;
	}

	/**
	 * Get WSDL
	 *
	 * @param wsdlLoc
	 * @return Definition
	 */
	public Definition getWSDL(Shell parentShell, String wsdlLoc) throws Exception {
		// Reloads on every call, replacing both m_WSDL and m_WSVarHandler.
		loadWSDL(parentShell, wsdlLoc);
		return m_WSDL;
	}

	/**
	 * Get WSVarHandler
	 *
	 * @return WSVarHandler
	 */
	public WSVarHandler getWSVarHandler() {
		return m_WSVarHandler;
	}

	/**
	 * Load WSDL
	 *
	 * @param wsdlLoc
	 * @throws Exception
	 */
	private void loadWSDL(Shell parentShell, String wsdlLoc) throws Exception {
		setSSLHandler();
		setHttpAuthenticator(parentShell);
		try {
			wsdlLoc = wsdlLoc += "?WSDL";

			// Load the WSDL from the Web service.
			try {
				// Create a WSDL definition object to hold the values of the WSDL
				// content.
				WSDLFactory factory = WSDLFactory.newInstance();
				WSDLReader reader = factory.newWSDLReader();
				m_WSDL = reader.readWSDL(wsdlLoc);
				// A null definition is logged and reported as an Exception; a WSDLException is
				// logged and rethrown, and in both cases the handler is not replaced.
				if (m_WSDL == null) {
					LoggingUtil.logError("com.soltanor.mv.tool", "definition element is null", null);
					throw new Exception("Unable to load WSDL from URI " + wsdlLoc);
				}
			} catch (WSDLException e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
				throw e;
			}

			m_WSVarHandler = new WSVarHandler(wsdlLoc);
		} finally {
			resetSSLHandler();
		}
	}

	/**
	 * Scans the binding's extensibility elements and stops at the first HTTPBinding with GET,
	 * POST, PUT or DELETE, compared case-insensitively. Null or other verbs keep the scan going,
	 * and SOAP_REQUEST is returned if nothing matches.
	 */
	public RequestType getRequestType(Service service, final String portName) {

		RequestType type = RequestType.SOAP_REQUEST;
		Port sPort = service.getPort(portName);

		// the HTTP verb of the binding decides the request type
		List extEleList = sPort.getBinding().getExtensibilityElements();
		for (Iterator extIter = extEleList.iterator(); extIter.hasNext();) {
			ExtensibilityElement httpEle = (ExtensibilityElement) extIter.next();
			if (httpEle instanceof HTTPBinding) { // get verb
				// get http request verb
				String requestVerb = ((HTTPBinding) httpEle).getVerb();
				if (requestVerb == null) {
					continue;
				}
				if (requestVerb.equalsIgnoreCase("GET")) {
					type = RequestType.HTTP_GET_REQUEST;
					break;
				} else if (requestVerb.equalsIgnoreCase("POST")) {
					type = RequestType.HTTP_POST_REQUEST;
					break;
				} else if (requestVerb.equalsIgnoreCase("PUT")) {
					type = RequestType.HTTP_PUT_REQUEST;
					break;
				} else if (requestVerb.equalsIgnoreCase("DELETE")) {
					type = RequestType.HTTP_DELETE_REQUEST;
					break;
				}
			}
		}

		return type;
	}

	/**
	 * Uses the first soap:body namespace of the operation's binding input; if it is non-empty and
	 * differs, the result is a new QName with that namespace and the same local part. Otherwise
	 * the given name is returned.
	 */
	public QName setElementNamespace(Service service, final Operation operation, final String portName,
			QName elementName) {
		String namespace = null;

		// retrieve the target namespace from soap body
		List bos = (List) service.getPort(portName).getBinding().getBindingOperation(operation.getName(), null, null).getBindingInput()
				.getExtensibilityElements();
		for (Iterator ebIter = bos.iterator(); ebIter.hasNext();) {
			ExtensibilityElement ext = (ExtensibilityElement) ebIter.next();
			if (ext instanceof SOAPBody) {
				SOAPBody soapBindOp = ((SOAPBody) ext);
				namespace = soapBindOp.getNamespaceURI();
				break;
			}
		}
		if (namespace != null && namespace.length() > 0) {
			if (!namespace.equals(elementName.getNamespaceURI())) {
				elementName = new QName(namespace, elementName.getLocalPart());
			}
		}
		return elementName;

	}

	/**
	 * Set SSL handler
	 * 
	 */
	private void setSSLHandler() {

		// The current defaults are saved before SSL.getFactory() is installed; if that call
		// throws, the error is logged and the previous factory stays active.
		m_factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		m_verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(SSL.getFactory());
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
		}
	}

	private void resetSSLHandler() {
		// Puts back the factory and verifier captured by the last setSSLHandler call.
		HttpsURLConnection.setDefaultSSLSocketFactory(m_factory);
		HttpsURLConnection.setDefaultHostnameVerifier(m_verifier);
	}

	private void setHttpAuthenticator(Shell parentShell) {
		// Installed at most once per WSClient, and the setting is JVM-wide, affecting every URL
		// connection made by the process.
		if (m_mvHttpAuthenticator == null) {
			m_mvHttpAuthenticator = new MVAuthenticator(parentShell);
			Authenticator.setDefault(m_mvHttpAuthenticator);
		}
	}

	/**
	 * @return the m_httpConnection
	 */
	public HttpURLConnection getHttpConnection() {
		return m_httpConnection;
	}

	/**
	 * disconnect HTTP connection
	 */
	public void disconnect() {

		// Any IOException while closing the streams is ignored, and the connection is still
		// disconnected and the field cleared.
		try {
			// Closes the response and request streams before disconnecting; the field is cleared
			// in both the normal and the IOException path.
			if (m_httpConnection != null) {
				InputStream is = m_httpConnection.getInputStream();
				if (is != null) {
					is.close();
				}

				OutputStream os = m_httpConnection.getOutputStream();
				if (os != null) {
					os.close();
				}

				m_httpConnection.disconnect();
				m_httpConnection = null;
			}
		} catch (IOException e) {
			m_httpConnection.disconnect();
			m_httpConnection = null;

		}
	}

	/**
	 * Any type other than POST, PUT or DELETE, including SOAP_REQUEST, leaves the method as "GET".
	 */
	private void setRequestMethod(RequestType type) throws ProtocolException {

		String requestTypeInString = "GET";
		if (type == RequestType.HTTP_POST_REQUEST) {
			requestTypeInString = "POST";
		} else if (type == RequestType.HTTP_PUT_REQUEST) {
			requestTypeInString = "PUT";
		} else if (type == RequestType.HTTP_DELETE_REQUEST) {
			requestTypeInString = "DELETE";
		} 

		m_httpConnection.setRequestMethod(requestTypeInString);
	}

	/**
	 * Does nothing without a header table. Otherwise it sets a form content type and uses only
	 * rows named "accept" (any case) with non-empty values, joining several with ";":
	 * "application/json" then "text/xml" give "application/json;text/xml".
	 */
	private void setRequestProperties(final TableViewer headerTableViewer) {

		if (headerTableViewer != null) {
			TableItem[] tableItem = headerTableViewer.getTable().getItems();

			// Key-value bodies are form data; execute() relabels a SOAP envelope or a JSON body.
			m_httpConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			// No further headers are added when the table has no items array.
			if (tableItem == null) {
				return;
			}

			for (TableItem item : tableItem) {
				OperationModelValue headerValue = (OperationModelValue) item.getData();

				String name = headerValue.getName();
				String value = headerValue.getValue();

				if (name.equalsIgnoreCase("accept")) {
					if (value != null && value.length() > 0) {
						String existingValue = m_httpConnection.getRequestProperty("accept");
						if (existingValue == null || existingValue.length() == 0) {
							existingValue = value;
						} else {
							existingValue += ";" + value;
						}
						m_httpConnection.setRequestProperty("accept", existingValue);
					}
				}
			}

		}

	}
}
