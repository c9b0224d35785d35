package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.bramemex.mvapi.MVConstants;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.SelectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SortDescriptor;
import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;
import com.soltanor.mv.tool.provider.AqlOutputLabelProvider;
import com.soltanor.mv.tool.provider.AqlOutputSorter;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.WebServiceNameValidator;
import com.soltanor.mv.tool.validator.WebServiceOperationNameValidator;

/**
 * Services, operations and dynamic arrays written through TLUtil and WSConfiguration to
 * the stand-ins and read back after a reconnect of the provider, then the rules they rest on.
 */
public class WebServicesTest
{
	private static final TLUtil TL = TLUtil.getInstance();
	private static final String PROVIDER = "pv-services";

	@BeforeClass
	public static void addProvider() throws Exception
	{
		StandIns.start();
		config().addWebServiceProvider(StandIns.provider(PROVIDER));
	}

	private static WSConfiguration config()
	{
		return WSConfigurationProvider.getInstance().getWSConfiguration();
	}

	/** The provider as ConnectProviderHandler leaves it: services read back from the stand-in. */
	private static WebServiceProviderDescriptor connect() throws Exception
	{
		WebServiceProviderDescriptor provider = StandIns.provider(PROVIDER);
		provider.handleConnect();
		return provider;
	}

	private static WebServiceDescriptor service(WebServiceProviderDescriptor provider, String name)
	{
		for (WebServiceDescriptor service : provider.getWebService())
		{
			if (service.getName().equals(name))
			{
				return service;
			}
		}
		return null;
	}

	/** A service as CreateWebServiceWizard.performFinish creates it. */
	private static WebServiceDescriptor createService(WebServiceProviderDescriptor provider, String name, boolean rest) throws Exception
	{
		WebServiceDescriptor service = new WebServiceDescriptor();
		service.setDefaultValue();
		service.setName(name);
		service.setEndPoint(name);
		service.setProviderName(provider.getName());
		service.setProvider(provider);
		service.setIsSoap(!rest);
		service.setIsRest(rest);
		service.setIsHttpGet(rest);
		service.setIsHttpPost(rest);
		service.setAuthenticationNamePassword(!rest);
		assertFalse(TL.webServiceExists(provider, name));
		provider.addWebService(service);
		TL.createWebService(provider, service, null);
		return service;
	}

	/** A new operation as CreateOperationWizard starts it, on account SALES of the MV stand-in. */
	private static WebServiceOperationDescriptor operation(WebServiceDescriptor service, String name, String server, String subroutine)
			throws Exception
	{
		WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
		operation.setName(name);
		operation.setMvAccountPassword(TLUtil.encrypt(""));
		operation.setDefaultValue(service);
		operation.setMvConnection(StandIns.server(server));
		operation.setMvAccount("SALES");
		operation.setOperationType(subroutine == null ? OperationType.AQL : OperationType.SUB);
		if (subroutine != null)
		{
			operation.setSubroutine(TL.getSubroutineDescriptor(operation.getMvConnection(), "SALES", "", subroutine));
		}
		return operation;
	}

	/** The wizard's finish: the arrays the server holds, then the operation saved with a login test. */
	private static void save(WebServiceOperationDescriptor operation) throws Exception
	{
		Collection<MVDynamicArrayDescriptor> arrays = TL.listDynamicArrays(operation.getProvider(), operation, null);
		config().addWebServiceOperation(PROVIDER, operation.getServiceName(), operation, arrays, true, false);
	}

	private static AqlDescriptor aql(String file, String output)
	{
		AqlDescriptor aql = new AqlDescriptor();
		aql.setFileName(file);
		OutputDescriptor column = new OutputDescriptor();
		column.setAttributeName(output);
		aql.addOutput(column);
		return aql;
	}

	/** The function the stand-in stores for an operation, the only one in its data source document. */
	private static Element function(String server)
	{
		return (Element) StandIns.ws.document("tig:///admin/datasource/" + server).getElementsByTagNameNS("*", "function-descriptor").item(0);
	}

	private static String first(Element parent, String name)
	{
		return parent.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}

	/** An argument's bindings as "input type mode array|output type mode array". */
	private static String bindings(Element function, String argument)
	{
		NodeList arguments = function.getElementsByTagNameNS("*", "argument");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < arguments.getLength(); i++)
		{
			if (((Element) arguments.item(i)).getAttribute("name").equals(argument))
			{
				for (Node n = arguments.item(i).getFirstChild(); n != null; n = n.getNextSibling())
				{
					if (n instanceof Element)
					{
						Element e = (Element) n;
						text.append(text.length() > 0 ? "|" : "").append(e.getLocalName()).append(" ").append(e.getAttribute("type")).append(" ")
								.append(e.getAttribute("mode")).append(" ").append(e.getAttribute("dynamic-array-name"));
					}
				}
			}
		}
		return text.toString().trim();
	}

	private static List<String> names(Collection<MVDynamicArrayDescriptor> arrays)
	{
		List<String> names = new ArrayList<String>();
		for (MVDynamicArrayDescriptor array : arrays)
		{
			names.add(array.getName() + "/" + array.getAttributeCount());
		}
		return names;
	}

	/** A SOAP and a REST service come back with their settings after a reconnect. */
	@Test
	public void soapAndRestServicesReadBackAfterReconnect() throws Exception
	{
		WebServiceProviderDescriptor provider = connect();
		createService(provider, "wsSoap", false);
		createService(provider, "wsRest", true);

		WebServiceProviderDescriptor again = connect();
		WebServiceDescriptor soap = service(again, "wsSoap");
		WebServiceDescriptor rest = service(again, "wsRest");
		assertTrue(soap.getIsSoap() && !soap.getIsRest() && soap.getAuthenticationNamePassword());
		assertTrue(rest.getIsRest() && rest.getIsHttpGet() && rest.getIsHttpPost() && !rest.getIsHttpPut() && !rest.getIsHttpDelete());
		assertTrue(TL.webServiceExists(again, "wsSoap") && TL.webServiceExists(again, "wsRest"));
	}

	/**
	 * An operation mapped to a subroutine and one to an AQL query come back after a
	 * reconnect, exist on the server and are listed among its cached services.
	 */
	@Test
	public void subroutineAndQueryOperationsReadBackAfterReconnect() throws Exception
	{
		WebServiceDescriptor service = createService(connect(), "wsOperations", true);
		save(operation(service, "getCustomer", "ops-mv", "GETCUSTOMER"));
		WebServiceOperationDescriptor query = operation(service, "customers", "ops-mv", null);
		query.setAql(aql("CUSTOMERS", "NAME"));
		save(query);

		WebServiceProviderDescriptor again = connect();
		WebServiceOperationDescriptor[] read = service(again, "wsOperations").getWebServiceOperation();
		assertEquals(2, read.length);
		assertEquals("SUB GETCUSTOMER BP CUSTID,CUSTOMER ops-mv " + WebServiceOperationDescriptor.CONTENT_TYPE_JSON, read[0].getOperationType() + " "
				+ read[0].getSubroutine().getName() + " " + read[0].getSubroutine().getFileName() + " " + read[0].getSubroutine().getArgument(0).getName()
				+ "," + read[0].getSubroutine().getArgument(1).getName() + " " + read[0].getMvConnection().getName() + " " + read[0].getDefaultContentType());
		assertEquals("AQL CUSTOMERS NAME SALES", read[1].getOperationType() + " " + read[1].getAql().getFileName() + " "
				+ read[1].getAql().getOutput(0).getAttributeName() + " " + read[1].getMvAccount());
		assertTrue(TL.webServiceOperationExists(again, "wsOperations", "getCustomer") && TL.webServiceOperationExists(again, "wsOperations", "customers"));
		String cache = TL.listWebServiceCache(again);
		assertTrue(cache, cache.contains("<service name=\"wsOperations\"><operations name=\"getCustomer customers\"/></service>"));
	}

	/**
	 * As WebServiceEditorPart saves: a renamed service with new methods replaces the old
	 * one, and its operation keeps its dynamic array and is found under the new name after a
	 * reconnect.
	 */
	@Test
	public void editedServiceReplacesOldOneAfterReconnect() throws Exception
	{
		WebServiceDescriptor service = createService(connect(), "wsBefore", true);
		WebServiceOperationDescriptor operation = operation(service, "lookup", "edit-mv", "GETCUSTOMER");
		save(operation);
		assertTrue(TL.createDynamicArray(service.getProvider(), operation, WebServiceCallTest.array("CUST", "NAME"), null));
		service = service(connect(), "wsBefore");
		service.setName("wsAfter");
		service.setIsHttpPut(true);
		config().alterWebService(PROVIDER, "wsBefore", service);

		WebServiceProviderDescriptor again = connect();
		assertNull(service(again, "wsBefore"));
		assertFalse(TL.webServiceExists(again, "wsBefore"));
		assertTrue(service(again, "wsAfter").getIsHttpPut());
		WebServiceOperationDescriptor read = service(again, "wsAfter").getWebServiceOperation(0);
		assertEquals("wsAfter", read.getServiceName());
		assertTrue(TL.webServiceOperationExists(again, "wsAfter", "lookup"));
		assertEquals(List.of("CUST/1"), names(TL.listDynamicArrays(again, read, null)));
	}

	/**
	 * As WebServiceOperationEditorPart saves a subroutine operation: the arrays are read,
	 * the old entry removed with its data source, the renamed operation added with the arrays.
	 */
	@Test
	public void editedOperationRenamedWithItsArrays() throws Exception
	{
		WebServiceProviderDescriptor provider = connect();
		WebServiceOperationDescriptor operation = operation(createService(provider, "wsEditOperation", false), "before", "rename-mv", "ORDERTOTAL");
		save(operation);
		assertTrue(TL.createDynamicArray(provider, operation, WebServiceCallTest.array("ORDER", "ID", "TOTAL"), null));

		Collection<MVDynamicArrayDescriptor> arrays = TL.listDynamicArrays(provider, operation, null);
		operation.setName("after");
		config().removeWebServiceOperation(PROVIDER, "wsEditOperation", "before", null, true);
		config().addWebServiceOperation(PROVIDER, "wsEditOperation", operation, arrays, null, false, false);

		WebServiceOperationDescriptor[] read = service(connect(), "wsEditOperation").getWebServiceOperation();
		assertEquals(1, read.length);
		assertEquals("after", read[0].getName());
		assertFalse(TL.webServiceOperationExists(provider, "wsEditOperation", "before"));
		assertEquals(List.of("ORDER/2"), names(TL.listDynamicArrays(provider, read[0], null)));
	}

	/**
	 * A dynamic array of a subroutine operation is created, renamed with other
	 * attributes, listed as the operation's child and dropped.
	 */
	@Test
	public void dynamicArrayCreatedAlteredListedDropped() throws Exception
	{
		WebServiceProviderDescriptor provider = connect();
		WebServiceOperationDescriptor operation = operation(createService(provider, "wsArrays", false), "getArrays", "arrays-mv", "GETCUSTOMER");
		save(operation);

		assertTrue(TL.createDynamicArray(provider, operation, WebServiceCallTest.array("CUST", "NAME"), null));
		assertTrue(TL.alterDynamicArray(provider, operation, "CUST", WebServiceCallTest.array("CUSTOMER", "NAME", "CITY")));
		assertEquals(List.of("CUSTOMER/2"), names(TL.listDynamicArrays(provider, operation, null)));
		Object[] children = operation.getChildren();
		assertEquals(1, children.length);
		assertEquals("CUSTOMER", ((IModelObject) children[0]).getText());
		assertEquals(operation, ((IModelObject) children[0]).getParent());

		assertTrue(TL.dropDynamicArray(provider, operation, "CUSTOMER"));
		assertEquals(List.of(), names(TL.listDynamicArrays(provider, operation, null)));
		assertFalse(operation.hasChildren());
	}

	/**
	 * A deleted operation leaves the server with its data source (its last
	 * subroutine gone), and a deleted service is gone after a reconnect.
	 */
	@Test
	public void deletedOperationAndServiceAreGone() throws Exception
	{
		WebServiceProviderDescriptor provider = connect();
		save(operation(createService(provider, "wsDelete", false), "doomed", "delete-mv", "ORDERTOTAL"));
		assertTrue(TL.webServiceOperationExists(provider, "wsDelete", "doomed"));

		config().removeWebServiceOperation(PROVIDER, "wsDelete", "doomed", null, true);
		assertFalse(TL.webServiceOperationExists(provider, "wsDelete", "doomed"));
		assertNull(StandIns.ws.document("tig:///admin/datasource/delete-mv"));
		assertEquals(0, service(connect(), "wsDelete").getWebServiceOperationCount());

		config().removeWebService(PROVIDER, "wsDelete");
		assertFalse(TL.webServiceExists(provider, "wsDelete"));
		assertNull(service(connect(), "wsDelete"));
	}

	/**
	 * The AQL text of a query operation as CreateOperationAqlPage stores its rows (operator keyword,
	 * internal sort name): selections joined by their logical operators, an "@" value bound to a new
	 * input argument, sorts and outputs in order, an alias only where the display name differs.
	 */
	@Test
	public void aqlTextBuiltFromSelectionSortAndOutput() throws Exception
	{
		WebServiceOperationDescriptor operation = operation(createService(connect(), "wsAql", false), "find", "aql-mv", null);
		AqlDescriptor aql = aql("CUSTOMERS", "NAME");
		String[][] selections = { { "AND", "CITY", "=", "Boston" }, { "OR", "BALANCE", ">", " @MINIMUM " } };
		for (String[] row : selections)
		{
			SelectionDescriptor selection = new SelectionDescriptor();
			selection.setLogicalOperator(row[0]);
			selection.setAttributeName(row[1]);
			selection.setRelationalOperator(TL.convertAQLOperatorToAlt(row[2]));
			selection.setValue(row[3]);
			aql.addSelection(selection);
		}
		for (String[] row : new String[][] { { "Ascending", "NAME" }, { "Exploding Descending", "PHONES" } })
		{
			SortDescriptor sort = new SortDescriptor();
			sort.setSortOrder(ProviderUtility.getInternalSortName(row[0]));
			sort.setAttributeName(row[1]);
			aql.addSort(sort);
		}
		OutputDescriptor owed = new OutputDescriptor();
		owed.setAttributeName("BALANCE");
		owed.setDisplayName("OWED");
		aql.addOutput(owed);
		operation.setAql(aql);
		save(operation);

		Element function = function("aql-mv");
		assertEquals("wsAql-find true", function.getAttribute("name") + " " + function.getAttribute("isAQL"));
		assertEquals("WITH CITY EQ \"Boston\" OR WITH BALANCE GT \"" + MVConstants.SVM + "$MINIMUM" + MVConstants.SVM + "\"",
				first(function, "selection-criteria"));
		assertEquals("BY NAME BY-EXP-DSND PHONES", first(function, "sort-criteria"));
		assertEquals("NAME BALANCE", first(function, "output-criteria"));
		assertEquals(1, function.getElementsByTagNameNS("*", "adi-mapping").getLength());
		assertEquals("BALANCE OWED", first(function, "adi-name") + " " + first(function, "adi-alias"));
		assertEquals("input xs:string simple", bindings(function, "MINIMUM"));
		assertEquals("> Exploding Descending", TL.convertAQLOperatorFromAlt("GT") + " " + ProviderUtility.getExternalSortName("BY-EXP-DSND"));
	}

	/**
	 * The AQL output table sorts its rows by the field the clicked column header shows, for every
	 * column; the two rows are ordered one way and the other in turn, column by column.
	 */
	@Test
	public void aqlOutputSortsByClickedColumn() throws Exception
	{
		MVADIDefinition[] rows = { new MVADIDefinition(), new MVADIDefinition() };
		for (int i = 0; i < 2; i++)
		{
			String low = String.valueOf((char) ('A' + i)), high = String.valueOf((char) ('B' - i));
			rows[i].setID(low);
			rows[i].setDisplayName(high);
			rows[i].setType(low);
			rows[i].setAttribute(2 - i);
			rows[i].setName(low);
			rows[i].setConv(high);
			rows[i].setCorr(low);
			rows[i].setJust(high);
			rows[i].setLen(1 + i);
		}
		AqlOutputLabelProvider labels = new AqlOutputLabelProvider();
		for (int column = 0; column < ViewerConstants.AQL_OUTPUT_COLUMN_NAMES.length; column++)
		{
			int sorted = new AqlOutputSorter(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[column], SWT.UP).compare(null, rows[0], rows[1]);
			int shown = labels.getColumnText(rows[0], column).compareTo(labels.getColumnText(rows[1], column));
			assertEquals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[column], Integer.signum(shown), Integer.signum(sorted));
		}
	}

	/**
	 * Argument usage: the last argument of a subroutine is its output; an input/output argument is
	 * bound both ways, and one bound to a dynamic array is typed element() and gets its array.
	 */
	@Test
	public void argumentUsageAndDynamicArrayBinding() throws Exception
	{
		WebServiceOperationDescriptor operation = operation(createService(connect(), "wsUsage", false), "add", "usage-mv", "ADDNUMBERS");
		ArgumentDescriptor second = operation.getSubroutine().getArgument(1);
		second.setUsage(Usage.valueOf("input/output"));
		second.setBindingMode(BindingMode.valueOf("dynamic-array"));
		second.setDynamicArrayName("NUMBERS");
		second.setType(Type.valueOf("string"));
		save(operation);

		Element function = function("usage-mv");
		assertEquals("wsUsage-add false", function.getAttribute("name") + " " + function.getAttribute("isAQL"));
		assertEquals("input xs:string simple", bindings(function, "A"));
		assertEquals("input element() dynamic-array NUMBERS|output element() dynamic-array NUMBERS", bindings(function, "B"));
		assertEquals("output xs:string simple", bindings(function, "SUM"));
		assertEquals(List.of("NUMBERS/0"), names(TL.listDynamicArrays(operation.getProvider(), operation, null)));
	}

	/** A test double of the field decoration the validators show and hide; it needs no display. */
	private static class Decoration extends ControlDecoration
	{
		boolean shown;

		Decoration()
		{
			super(null, 0);
		}

		public void show()
		{
			shown = true;
		}

		public void hide()
		{
			shown = false;
		}
	}

	private static Decoration decoration() throws Exception
	{
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object u = unsafe.get(null);
		return (Decoration) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, Decoration.class);
	}

	/** Name checks: an empty name, and one the provider or service already has, are refused. */
	@Test
	public void nameValidatorsRefuseEmptyAndTakenNames() throws Exception
	{
		WizardPage page = new WizardPage("page")
		{
			public void createControl(Composite parent)
			{
			}
		};
		Decoration decoration = decoration();
		assertFalse(NotEmptyValidator.validateWizard(page, decoration, "Name", "  "));
		assertTrue(page.getErrorMessage().contains("Name") && decoration.shown);
		assertTrue(NotEmptyValidator.validateWizard(page, decoration, "Name", " x "));
		assertTrue(page.getErrorMessage() == null && !decoration.shown);

		WebServiceProviderDescriptor provider = StandIns.provider("pv-validate");
		WebServiceDescriptor service = new WebServiceDescriptor();
		service.setName("Orders");
		provider.addWebService(service);
		WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
		operation.setName("get");
		service.addWebServiceOperation(operation);
		assertFalse(WebServiceNameValidator.validateWizard(page, decoration, provider, "Web Service Name", "Orders"));
		assertEquals("Web Service Name already exists.", page.getErrorMessage());
		assertTrue(WebServiceNameValidator.validateWizard(page, decoration, provider, "Web Service Name", "Orders2"));
		assertFalse(WebServiceOperationNameValidator.validateWizard(page, decoration, service, "Operation Name", "get"));
		assertTrue(decoration.shown);
		assertTrue(WebServiceOperationNameValidator.validateWizard(page, decoration, service, "Operation Name", "put"));
		assertTrue(page.getErrorMessage() == null && !decoration.shown);
	}
}
