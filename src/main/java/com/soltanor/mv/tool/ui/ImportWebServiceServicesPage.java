/*
 * Builds a wizard page that lists web services, or the operations of one service, and lets the
 * user check which ones to import, with their dynamic arrays. The rows come from one of two
 * sources. In file mode, initServices reads an export file, unmarshals the provider block, and
 * slices out every dynamic-array block after it. In paste mode, pasteServices clones the wizard's
 * copied services and gets their arrays from the source provider. The services and arrays lists
 * are shared state that setViewer, the button handlers and the renameArray calls read and update,
 * so an edited service name carries over to the arrays tagged with it.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WebServiceOperationViewerContentProvider;
import com.soltanor.mv.tool.provider.WebServiceOperationViewerLabelProvider;
import com.soltanor.mv.tool.provider.WebServiceViewerContentProvider;
import com.soltanor.mv.tool.provider.WebServiceViewerLabelProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImportWebServiceServicesPage extends WizardPage {
	
	/**
	 * Holds the error decoration created for each decorated control; only the file path text is
	 * registered, and its decoration starts hidden.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	
	private Button editButton;
	
	private Button selectAllButton;
	
	private Button deselectAllButton;
	
	private Text filePath;
	
	private TableViewer serviceViewer;
	
	/**
	 * Service rows for the table, in the order they were read or pasted; both loaders clear this
	 * list before filling it.
	 */
	private List<ImportWebServiceDecorator> services = new ArrayList<ImportWebServiceDecorator>();
	
	/**
	 * Dynamic arrays to import, each tagged with a service and operation name that renameArray
	 * rewrites when services are renamed.
	 */
	private List<ImportDynamicArrayDescriptor> arrays = new ArrayList<ImportDynamicArrayDescriptor>();
	
	private ImportWebServiceWizard parentWiz;
	
	/**
	 * Path of the last file loaded; initServices compares against it so the same file is not
	 * parsed again. It is reset to empty while loading, so an early return leaves it empty and the
	 * next refresh parses again.
	 */
	private String currentFilePath;
	
	/**
	 * Text markers that initServices finds with plain indexOf calls, not with an XML parser, to
	 * cut the provider and array blocks out of the export file.
	 */
	private static final String MVTOOL_EXPORT_TAG = "<MVToolExport>";
	
	private static final String WEB_SERVICE_PROVIDER_BEG = "<web-service-provider-descriptor";
	
	private static final String WEB_SERVICE_PROVIDER_END = "</web-service-provider-descriptor>";
	
	private static final String ARRAY_BEG = "<dynamic-array";
	
	private static final String ARRAY_END = "</dynamic-array>";
	
	private static final String DARRAY_BEG = "<MVDynamic-array-descriptor";
	
	private static final String DARRAY_END = "</MVDynamic-array-descriptor>";
	
	/**
	 * Static, so every page instance shares the parser that the latest createControl call built;
	 * it stays null if the factory cannot be configured.
	 */
	private static DocumentBuilder documentBuilder;
	
	private final TLUtil tlUtil = TLUtil.getInstance();

	public ImportWebServiceServicesPage(Wizard wizard) {
		// Uses the export page title as this page's title key; init then sets the visible title to
		// empty.
		super(Messages.ExportService_Page_Title);
		
		init(wizard);
	}

	public ImportWebServiceServicesPage(Wizard wizard, String title, String description) {
		super(title);
		
		setDescription(description);
		init(wizard);
	}

	/**
	 * The cast means the page only works inside an ImportWebServiceWizard. Services load here,
	 * before any control exists, which setViewer allows by skipping a null viewer.
	 */
	private void init(Wizard wizard) {
		this.parentWiz = ((ImportWebServiceWizard) wizard);
		this.currentFilePath = "";
		setTitle("");
		setPageComplete(false);
		initServices(false);
	}
	
	/**
	 * Create the webservice ui components.
	 * 
	 * @param parent the parent composite
	 */
	public void createControl(Composite parent) {
		// The layout depends on the wizard mode: paste mode has no location group field and shows
		// two columns, while import shows three, with operation rows instead of service rows when
		// importing operations.
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
		
		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		locationGroup.setText(Messages.ImportService_Location);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(locationGroup);
		
		// The read-only path field exists only outside paste mode; refresh keeps the same guard
		// because filePath stays null there.
		if (!parentWiz.isPaste()) {
			filePath = new Text(locationGroup, SWT.NONE);
			filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			filePath.setText(parentWiz.getFilePage().getFilePath());
			filePath.setEnabled(false);
			createControlDecoration(filePath);
		}
		
		Group serviceGroup = new Group(composite, SWT.NONE);
		serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serviceGroup.setText(Messages.Web_Service);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(serviceGroup);
		
		Composite serviceComposite = new Composite(serviceGroup, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		serviceComposite.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).generateLayout(serviceComposite);
		
		// A check-list viewer, so each row carries a checkbox that getServices and
		// updateButtonStatus read through TableItem.getChecked.
		serviceViewer = CheckboxTableViewer.newCheckList(serviceComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData viewerData = new GridData(GridData.FILL_HORIZONTAL);
		viewerData.heightHint = 200;
		Table table = serviceViewer.getTable();
		table.setLayoutData(viewerData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		if (parentWiz.isPaste()) {
			TableColumn column = new TableColumn(table, SWT.LEFT, 0);
			column.setText(ViewerConstants.WEB_SERVICE_PASTE_COLUMN_NAMES[0]);
			column.setWidth(150);
			column = new TableColumn(table, SWT.LEFT, 1);
			column.setText(ViewerConstants.WEB_SERVICE_PASTE_COLUMN_NAMES[1]);
			column.setWidth(150);
			serviceViewer.setUseHashlookup(true);
			serviceViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_PASTE_COLUMN_NAMES);
			serviceViewer.setContentProvider(new WebServiceViewerContentProvider());
			serviceViewer.setLabelProvider(new WebServiceViewerLabelProvider(parentWiz.isPaste()));
		} else if (parentWiz.isImportOperation()) {
			TableColumn column = new TableColumn(table, SWT.LEFT, 0);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES[0]);
			column.setWidth(150);
			column = new TableColumn(table, SWT.LEFT, 1);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES[1]);
			column.setWidth(150);
			column = new TableColumn(table, SWT.LEFT, 2);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES[2]);
			column.setWidth(150);
			serviceViewer.setUseHashlookup(true);
			serviceViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES);
			serviceViewer.setContentProvider(new WebServiceOperationViewerContentProvider());
			// The operation label provider gets the wizard's target service, unlike the other
			// modes, which label service decorators.
			serviceViewer.setLabelProvider(new WebServiceOperationViewerLabelProvider(parentWiz.getService()));
		} else {
			TableColumn column = new TableColumn(table, SWT.LEFT, 0);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[0]);
			column.setWidth(150);
			column = new TableColumn(table, SWT.LEFT, 1);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[1]);
			column.setWidth(150);
			column = new TableColumn(table, SWT.LEFT, 2);
			column.setText(ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[2]);
			column.setWidth(150);
			serviceViewer.setUseHashlookup(true);
			serviceViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES);
			serviceViewer.setContentProvider(new WebServiceViewerContentProvider());
			serviceViewer.setLabelProvider(new WebServiceViewerLabelProvider(parentWiz.isPaste()));
		}
		
		// Row selection decides whether Edit is enabled, so the button state is recomputed on
		// every selection change.
		serviceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				updateButtonStatus();
			}
		});
		
		// The raw table listener also fires when a checkbox is toggled, which the viewer's
		// selection listener does not report, so the check counts stay current.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateButtonStatus();
			}
		});
		
		// Fills the table from the data that the constructor already loaded and checks every row.
		setViewer();
		
		Composite buttonComposite = new Composite(serviceComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(buttonComposite);
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(Messages.Edit);
		GridData editData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		editButton.setLayoutData(editData);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleEdit();
				updateButtonStatus();
			}
		});
		
		selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(Messages.Select_All);
		GridData selectAllData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		selectAllButton.setLayoutData(selectAllData);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Checking items directly on the widget fires no event, so the button state is
				// refreshed by hand afterward.
				for (TableItem item : serviceViewer.getTable().getItems()) {
					item.setChecked(true);
				}
				updateButtonStatus();
			}
		});
		
		deselectAllButton = new Button(buttonComposite, SWT.PUSH);
		deselectAllButton.setText(Messages.Deselect_All);
		GridData deselectAllData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		deselectAllButton.setLayoutData(deselectAllData);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				for (TableItem item : serviceViewer.getTable().getItems()) {
					item.setChecked(false);
				}
				updateButtonStatus();
			}
		});
		
		updateButtonStatus();
		
		// The parser is built only here, after the constructor has already run initServices; later
		// reloads through refresh use it.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			documentBuilder = null;
		}
		
		// In paste mode the pasted services may have been given new names, so their arrays are
		// moved to those names once the rows exist.
		if (parentWiz.isPaste()) {
			renameArrays();
		}
	}
	
	private void createControlDecoration(Control control) {
		ControlDecoration decoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decoration.hide();
		decoratorMap.put(control, decoration);
	}
	
	/**
	 * In operation mode, rows are the operations of every loaded service; otherwise they are the
	 * service decorators. In both cases every row starts checked.
	 */
	private void setViewer() {
		if (serviceViewer != null) {
			if (parentWiz.isImportOperation()) {
				List<WebServiceOperationDescriptor> operations = getOperations();
				serviceViewer.setInput(operations.toArray(new WebServiceOperationDescriptor[operations.size()]));
				for (TableItem item : serviceViewer.getTable().getItems()) {
					item.setChecked(true);
				}
			} else {
				serviceViewer.setInput(services.toArray(new ImportWebServiceDecorator[services.size()]));
				for (TableItem item : serviceViewer.getTable().getItems()) {
					item.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Allows moving on when at least one row is checked. Each call goes through getServices, which
	 * in operation mode rebuilds the wizard's service operation list.
	 */
	public boolean canFlipToNextPage() {
		if (getServices().size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Edit needs a selected row and is never offered for operation rows. Select All turns off when
	 * every row is checked, including an empty table where 0 equals 0. Deselect All stays on when
	 * something is checked or when there are no services. The page is complete only when at least
	 * one row is checked.
	 */
	private void updateButtonStatus() {
		editButton.setEnabled(false);
		if (!parentWiz.isImportOperation() && !serviceViewer.getSelection().isEmpty()) {
			editButton.setEnabled(true);
		}
		
		TableItem[] items = serviceViewer.getTable().getItems();
		int checkedCount = 0;
		for (TableItem item : items) {
			if (item.getChecked()) {
				++checkedCount;
			}
		}
		
		selectAllButton.setEnabled(checkedCount == items.length ? false : true);
		deselectAllButton.setEnabled(checkedCount > 0 ? true : (services.size() == 0 ? true : false));
		
		setPageComplete(checkedCount > 0 ? true : false);
	}
	
	/**
	 * Runs only when Edit is enabled, so a row is selected and it is a service decorator. The old
	 * name is read before the dialog, which may change the decorator's new name; the arrays are
	 * then moved from the old name to the new one.
	 */
	private void handleEdit() {
		ImportWebServiceDecorator oldDescriptor = (ImportWebServiceDecorator) ((IStructuredSelection) serviceViewer.getSelection()).getFirstElement();
		String oldName = oldDescriptor.getNewName();
		
		final ImportWebServiceDialog dialog = new ImportWebServiceDialog(getShell(), this.parentWiz, oldDescriptor);
		if (dialog.open() == TitleAreaDialog.OK) {
			serviceViewer.refresh();
			// Tells the operations page that its data is stale after a rename.
			parentWiz.getOperationsPage().setChanged(true);
			renameArray(oldName, null, oldDescriptor.getNewName(), null);
			updateButtonStatus();
		}
	}
	
	/**
	 * The result depends on the mode. A paste of operations returns every service, checked or not.
	 * Importing services returns the checked decorators in table order. Importing operations
	 * clears the wizard's target service, re-adds the checked operations, and returns it wrapped
	 * as the only entry, or an empty list if none are checked.
	 */
	public List<ImportWebServiceDecorator> getServices() {
		if (this.parentWiz.isPasteOperation()) {
			return services;
		} else if (!this.parentWiz.isImportOperation()) {
			List<ImportWebServiceDecorator> selectedList = new ArrayList<ImportWebServiceDecorator>();
			for (TableItem item : serviceViewer.getTable().getItems()) {
				if (item.getChecked()) {
					selectedList.add((ImportWebServiceDecorator) item.getData());
				}
			}
			
			return selectedList;
		} else {
			List<ImportWebServiceDecorator> selectedList = new ArrayList<ImportWebServiceDecorator>();
			
			WebServiceDescriptor descriptor = parentWiz.getService();
			// Changes the wizard's own descriptor, so the checked operations are what later pages
			// see.
			descriptor.clearWebServiceOperation();
			
			for (TableItem item : serviceViewer.getTable().getItems()) {
				if (item.getChecked()) {
					descriptor.addWebServiceOperation((WebServiceOperationDescriptor) item.getData());
				}
			}
			
			if (descriptor.getWebServiceOperationCount() > 0) {
				selectedList.add(new ImportWebServiceDecorator(descriptor));
			}
			
			return selectedList;
		}
	}
	
	/**
	 * Flattens the operations of all loaded services in order. Each one gets a reference back to
	 * its service so the rows can show which service it came from.
	 */
	private List<WebServiceOperationDescriptor> getOperations() {
		List<WebServiceOperationDescriptor> selectedList = new ArrayList<WebServiceOperationDescriptor>();
		
		for (int n = 0; n < this.services.size(); n++) {
			WebServiceDescriptor descriptor = services.get(n).getWebServiceDescriptor();
			for (int i = 0; i < descriptor.getWebServiceOperationCount(); i++) {
				WebServiceOperationDescriptor operation = descriptor.getWebServiceOperation(i);
				operation.setService(descriptor);
				selectedList.add(operation);
			}
		}
		
		return selectedList;
	}
	
	public List<ImportDynamicArrayDescriptor> getArrays() {
		return this.arrays;
	}
	
	/**
	 * Updates the displayed path and reloads, but only if the path changed since the last load,
	 * because the flag is false.
	 */
	public void refresh() {
		if (!parentWiz.isPaste()) {
			filePath.setText(parentWiz.getFilePage().getFilePath());
		}
		initServices(false);
	}
	
	/**
	 * A true flag forces a reload of the same file. With false, the file is read only when its
	 * path differs from currentFilePath. Paste mode ignores the path and the flag and always
	 * rebuilds from the wizard.
	 */
	private void initServices(boolean flag) {
		if (parentWiz.isPaste()) {
			pasteServices();
			return;
		}
		
		String filePathString = parentWiz.getFilePage().getFilePath();
		Exception exception = null;
		
		if (filePathString != null) {
			if (flag || !currentFilePath.equals(filePathString)) {
				// Clears the old results before parsing, so a failed load leaves an empty table
				// and no remembered path.
				currentFilePath = "";
				services.clear();
				arrays.clear();
				WebServiceProviderDescriptor provider = null;
				FileReader reader = null;
				StringBuilder builder = new StringBuilder();
			
			
				try {
					// Reads the whole file as UTF-8 in 4096-char chunks; the marker search below
					// needs the complete text in memory.
					reader = new FileReader(filePathString, StandardCharsets.UTF_8);
					char[] array = new char[1024*4];
					int len = 0;
					
					while ((len = reader.read(array, 0, array.length)) != -1) {
						builder.append(array, 0, len);
					}
					
					String str = builder.toString();
					
					// The export marker must appear first; the provider block is searched for only
					// after it.
					int startIndex = str.indexOf(MVTOOL_EXPORT_TAG);
					if (startIndex == -1) {
						MessageDialog.openError(getShell(), 
								                Messages.Error, 
								                Messages.ImportService_Load_Error_FileTag);
						LoggingUtil.log(Messages.ImportService_Load_Error_FileTag);
						return;
					}
					
					startIndex = str.indexOf(WEB_SERVICE_PROVIDER_BEG, startIndex);
					if (startIndex == -1) {
						MessageDialog.openError(getShell(), 
				                Messages.Error, 
				                Messages.ImportService_Load_Error_BegTag);
						LoggingUtil.log(Messages.ImportService_Load_Error_BegTag);
						return;
					}
					
					int endIndex = str.indexOf(WEB_SERVICE_PROVIDER_END, startIndex);
					if (endIndex == -1) {
						MessageDialog.openError(getShell(), 
				                Messages.Error, 
				                Messages.ImportService_Load_Error_EndTag);
						LoggingUtil.log(Messages.ImportService_Load_Error_EndTag);
						return;
					}
					
					// The substring ends after the closing tag. For example, a begin tag at 40 and
					// an end tag at 900 give substring(40, 900 + 34), which keeps the whole tag.
					String serviceStr = str.substring(startIndex, 
							                          endIndex + WEB_SERVICE_PROVIDER_END.length());
					// Namespace URI and prefix declarations are rewritten before unmarshalling, so
					// the provider XML matches the namespace the unmarshaller expects.
					serviceStr = serviceStr.replace("http://www.tigerlogic.com/TigerLogic/namespaces/tig", 
					                                "http://www.bramemex.com/namespaces/ws");
					serviceStr = serviceStr.replace("xmlns:tig", "xmlns:mvtk");
					
					StringReader stringReader = new StringReader(serviceStr);
					provider = WebServiceProviderDescriptor.unmarshalWebServiceProviderDescriptor(stringReader);
					
					// Array blocks are only looked for after the provider's end tag. Each search
					// starts at the end of the previous block, so blocks are read in file order.
					int arrayStartIndex = endIndex;
					int arrayEndIndex = endIndex;
					while ((arrayStartIndex = str.indexOf(ARRAY_BEG, arrayEndIndex)) != -1) {
						// A block with an opening tag but no closing tag stops the whole load with
						// an error.
						arrayEndIndex = str.indexOf(ARRAY_END, arrayStartIndex);
						if (arrayEndIndex == -1) {
							MessageDialog.openError(getShell(), 
									                Messages.Error, 
									                Messages.ImportService_Load_Error_Array_Name);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Name);
							return;
						}
						
						// Includes the 16-char closing tag. For example, a block starting at 100
						// with the closing tag at 180 gives substring(100, 196).
						String arrayStr = str.substring(arrayStartIndex, 
						                                arrayEndIndex + ARRAY_END.length());
						
						String serviceName = "";
						String operationName = "";
						
						Document document = null;
						try {
							// The DOM parse is used only to read the service and operation
							// attributes of the outer element; the inner descriptor is sliced out
							// as text below.
							document = documentBuilder.parse(new InputSource(new StringReader(arrayStr)));
						} catch (SAXException saxException) {
							MessageDialog.openError(getShell(), 
									                Messages.Error, 
									                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes + " " + saxException.getMessage());
							return;
						}
						
						NodeList nodeList = document.getElementsByTagName("dynamic-array");
						if (nodeList == null) {
							MessageDialog.openError(getShell(), 
					                                Messages.Error, 
					                                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes);
							return;
						}
						
						Node node = nodeList.item(0);
						if (node == null) {
							MessageDialog.openError(getShell(), 
					                                Messages.Error, 
					                                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes);
							return;
						}
						
						NamedNodeMap map = node.getAttributes();
						if (map == null) {
							MessageDialog.openError(getShell(), 
					                                Messages.Error, 
					                                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes);
							return;
						}
						
						Node namedItem = map.getNamedItem("service");
						if (namedItem == null) {
							MessageDialog.openError(getShell(), 
					                                Messages.Error, 
					                                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes);
							return;
						}
						
						// Each array is tagged with the service and operation named by its
						// attributes; both attributes are required, or the load stops with an
						// error.
						serviceName = namedItem.getNodeValue();
						
						namedItem = map.getNamedItem("operation");
						if (namedItem == null) {
							MessageDialog.openError(getShell(), 
					                                Messages.Error, 
					                                Messages.ImportService_Load_Error_Array_Attributes);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Attributes);
							return;
						}
						
						operationName = namedItem.getNodeValue();
						
						// startIndex and endIndex are reused here as offsets into arrayStr, not
						// into the whole file text.
						startIndex = arrayStr.indexOf(DARRAY_BEG);
						if (startIndex == -1) {
							MessageDialog.openError(getShell(), 
									                Messages.Error, 
									                Messages.ImportService_Load_Error_Array_Name);
							LoggingUtil.log(Messages.ImportService_Load_Error_Array_Name);
							return;
						}
						
						endIndex = arrayStr.indexOf(DARRAY_END, startIndex);
						
						String dArrayStr;
						if (endIndex != -1) {
							dArrayStr = arrayStr.substring(startIndex, endIndex + DARRAY_END.length());
						} else {
							// Falls back to a self-closing descriptor element; endIndex + 2 keeps
							// the "/>" itself.
							endIndex = arrayStr.indexOf("/>", startIndex);
							if (endIndex == -1) {
								MessageDialog.openError(getShell(), 
										                Messages.Error, 
										                Messages.ImportService_Load_Error_Array_Name);
								LoggingUtil.log(Messages.ImportService_Load_Error_Array_Name);
								return;
							}
							dArrayStr = arrayStr.substring(startIndex, endIndex + 2);
						}
						
						// The namespace is rewritten in the other direction here: both known URIs
						// are mapped to a single one, and the prefix declaration is changed back
						// to the one the array unmarshaller reads.
						dArrayStr = dArrayStr.replace("http://www.bramemex.com/namespaces/ws", 
						                              "http://www.rainingdata.com/TigerLogic/namespaces/tig");
						dArrayStr = dArrayStr.replace("http://www.tigerlogic.com/TigerLogic/namespaces/tig", 
						                              "http://www.rainingdata.com/TigerLogic/namespaces/tig");
						dArrayStr = dArrayStr.replace("xmlns:mvtk", "xmlns:tig");
						
						MVDynamicArrayDescriptor dArrayDescriptor = MVDynamicArrayDescriptor.unmarshalMVDynamicArrayDescriptor(new StringReader(dArrayStr));
						ImportDynamicArrayDescriptor importDArrayDescriptor = new ImportDynamicArrayDescriptor(serviceName, operationName, dArrayDescriptor);
						
						arrays.add(importDArrayDescriptor);
					}
				} catch (FileNotFoundException e) {
					exception = e;
				} catch (IOException e) {
					exception = e;
				} catch (MarshalException e) {
					exception = e;
				} catch (ValidationException e) {
					exception = e;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The finally block runs even after the early error returns, so the table is
					// cleared to match the emptied lists in those cases too.
					setViewer();
				}
				
				// Recorded even when an exception was caught, so the same failing file is not
				// parsed again until the path changes.
				currentFilePath = filePathString;
				if (exception != null) {
					MessageDialog.openError(getShell(), 
					                        Messages.Error, 
					                        Messages.ImportService_Load_Error_Parse);
					LoggingUtil.logError("com.soltanor.mv.tool", exception.getLocalizedMessage(), exception);
				}
				
				// Services are added only after the finally block, so the second setViewer call
				// below is the one that shows them.
				if (provider != null) {
					for (int i = 0; i < provider.getWebServiceCount(); i++) {
						services.add(new ImportWebServiceDecorator(provider.getWebService(i)));
					}
				}
				
				setViewer();
				parentWiz.getOperationsPage().setChanged(true);
				// When importing operations into one service, every loaded array is tagged with
				// the target service's name, because a null old name matches all arrays.
				if (parentWiz.isImportOperation()) {
					renameArray(null, 
							    null, 
							    parentWiz.getService().getName(), 
							    null);
				}
			}
		}
	}
	
	/**
	 * Rebuilds both lists from the wizard's copied services. Any exception is logged and shown,
	 * and the services and arrays gathered before the failure are kept.
	 */
	private void pasteServices() {
		services.clear();
		arrays.clear();
		String oldServiceName = parentWiz.getFromServiceName();
		
		try {
			WebServiceProviderDescriptor provider = parentWiz.getProvider();
			List<WebServiceDescriptor> swss = parentWiz.getServices();
			
			// This flag is true when pasting operations into an existing service; in that case
			// names are kept as they are.
			boolean isImportOperation = parentWiz.isPasteOperation();
			for (WebServiceDescriptor descriptor : swss) {
				// Works on a clone so renaming does not change the copied source descriptor; the
				// provider reference is set back to the source's provider.
				WebServiceDescriptor destDescriptor = (WebServiceDescriptor) descriptor.clone();
				destDescriptor.setProvider(descriptor.getProvider());
				
				ImportWebServiceDecorator decorator = new ImportWebServiceDecorator(destDescriptor);
				
				String oldName = descriptor.getName();
				String newName = oldName;
				
				if (!isImportOperation) {
					int index = 0;
					// Appends a rising counter until the name is free in the target provider. For
					// example, if "Orders" and "Orders1" exist, the loop gives "Orders2".
					while (tlUtil.webServiceExists(provider, newName)) {
						newName = oldName + String.valueOf(++index);
					}
				}
				
				decorator.setNewName(newName);
				// The end point is set to the same value as the new name.
				decorator.setEndPoint(newName);
				services.add(decorator);
				
				for (WebServiceOperationDescriptor operationDescriptor : descriptor.getWebServiceOperation()) {
					// Arrays are looked up under the wizard's source service name when one is
					// given; otherwise the service's own name is used.
					loadArrays((oldServiceName.length() > 0 ? oldServiceName : oldName), operationDescriptor);
				}
			}
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			MessageDialog.openError(getShell(), 
								    Messages.Error, 
								    e.getLocalizedMessage());
		}
	}
	
	/**
	 * Asks the source provider for the arrays of one service and operation. Each result is tagged
	 * with the operation's own service and operation names, which renameArrays later maps to the
	 * new service name.
	 */
	private void loadArrays(String serviceName, WebServiceOperationDescriptor operation) throws Exception {
		Collection<MVDynamicArrayDescriptor> arrayList = null;
		
		arrayList = tlUtil.listDynamicArrays(parentWiz.getSourceProvider(), serviceName, operation, null);
		
		for (MVDynamicArrayDescriptor descriptor : arrayList) {
			ImportDynamicArrayDescriptor importDescriptor = new ImportDynamicArrayDescriptor(operation.getServiceName(), operation.getName(), descriptor);
			arrays.add(importDescriptor);
		}
	}
	
	/**
	 * Moves arrays from each row's original service name to the new name chosen in pasteServices;
	 * rows whose name did not change are rewritten to the same value.
	 */
	private void renameArrays() {
		for (TableItem item : serviceViewer.getTable().getItems()) {
			ImportWebServiceDecorator decorator = (ImportWebServiceDecorator) item.getData();
			renameArray(decorator.getName(), 
					    null, 
					    decorator.getNewName(),
					    null);
		}
	}
	
	/**
	 * A null old service name matches every array. Otherwise only arrays with that exact service
	 * name are moved. The operation name changes only when an old operation name is given and
	 * matches within a matched array, so callers that pass null operation names change only the
	 * service part.
	 */
	public void renameArray(String oldServiceName, 
			                 String oldOperationName, 
			                 String newServiceName, 
			                 String newOperationName) {
		for (ImportDynamicArrayDescriptor descriptor : arrays) {
			if (oldServiceName == null ||
					(oldServiceName != null && descriptor.getServiceName().equals(oldServiceName))){
				descriptor.setServiceName(newServiceName);
				if (oldOperationName != null && descriptor.getOperationName().equals(oldOperationName)) {
					descriptor.setOperationName(newOperationName);
				}
			}
		}
	}

}
