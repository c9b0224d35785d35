/*
 * Provides an Eclipse editor for calling a configured web service by hand. It builds an endpoint
 * URL from the provider's host, port and secure flag, reads the WSDL at that address, and fills
 * linked service, port and operation combos. Picking a service, port or operation reruns the chain
 * loadServicePort, loadOperation, loadOperationParameters; each step reads the combo the step
 * before it filled, so the order matters. loadOperationParameters turns the operation's input into
 * editable rows, fills a URL parameter table for REST services, and calls generateRequest to show
 * a preview. Execute builds the request again, sends it through the shared WSClient and writes the
 * reply into a response editor, opening one when no open editor matches.
 */
package com.soltanor.mv.tool.editor;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.datasources.mv.util.MVConstants;
import com.drabenix.util.io.Base64Encoder;
import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.ApplicationConstants;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.ui.DynamicArrayInputWizard;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.OperationPart;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.utilities.WSClient;
import com.soltanor.mv.tool.utilities.WSClient.RequestType;
import com.soltanor.mv.tool.utilities.WSDLVar;
import com.soltanor.mv.tool.utilities.WSRequest;
import com.bramemex.mvapi.exceptions.MVException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor part with nothing to save: isDirty and isSaveAsAllowed always return false and both save
 * methods are empty, so the workbench never prompts to save. All WSDL-derived state in the fields
 * below is rebuilt from the endpoint text each time loadWSDL runs.
 */
@SuppressWarnings("restriction")
public class TestWebServiceEditorPart extends EditorPart {

  public static String EDITOR_ID = "com.soltanor.mv.tool.TestWebServiceEditor";
  /**
   * Descriptor of the service under test, copied from the editor input in init; createPartControl
   * and every loader read its provider, name, REST flag and operations, so it must be set before
   * the controls are built.
   */
  private WebServiceDescriptor webService;

  private Text endPointText;
  private Combo serviceNameCombo;
  private Combo servicePortCombo;
  private Combo operationCombo;
  private TableViewer operationViewer;
  private TableViewer urlViewer;
  private Text requestText;
  private TestWebServiceEditorInput editorInput;
  private Text userNameText;
  private Text userPasswordText;
  private Text x509Text;
  private Label x509Label;
  private Label userNameLabel;
  private Label userPasswordLabel;
  private Button x509BrowseButton;
  private Button userNamePasswordButton;
  private Button x509Button;
  private Button editButton;
  private final TLUtil tlUtil = TLUtil.getInstance();
  /**
   * One client per editor, shared by WSDL loading, request building and execution; after execute
   * its HTTP connection supplies the reply's content type, and the Execute handler disconnects it
   * in a finally block.
   */
  private final WSClient wsClient;
  /**
   * Cache of dynamic array descriptors keyed provider*service*operation*name, filled by
   * loadDynamicArrays and read by getDynamicArray and isDynamicArray. Entries are only added,
   * never removed, so arrays of earlier operations stay cached; their keys differ by the operation
   * segment.
   */
  private final Map<String, MVDynamicArrayDescriptor> dynamicArrayMap = new HashMap<String, MVDynamicArrayDescriptor>();
  /**
   * Leading text of an exception message that carries an HTTP status; the Execute handler matches
   * it and then parses the number that follows.
   */
  private final String HTTP_ERROR_HEADER = "Server returned HTTP response code:";
  /**
   * Space-separated attribute names gathered for a GET request; it is cleared only on the GET
   * path, so between GET loads it keeps the text of the last GET operation.
   */
  private final StringBuilder adiList = new StringBuilder();

  /**
   * Maps each WSDL service's local name to its Service object. loadWSDL clears and refills it, and
   * the loaders, generateRequest and Execute use it to turn the service combo text back into a
   * Service.
   */
  private Map<String, Service> serviceMap = new HashMap<String, Service>();
  /**
   * Fixed URL parameter row names for each HTTP method, used when loading an AQL operation of a
   * REST service; filled once in the static block below.
   */
  private static final Map<RequestType, String[]> URL_PARAMETERS = new HashMap<RequestType, String[]>();

  static {
    URL_PARAMETERS.put(RequestType.HTTP_GET_REQUEST, MVConstants.URL_PARAMETERS_GET);
    URL_PARAMETERS.put(RequestType.HTTP_POST_REQUEST, MVConstants.URL_PARAMETERS_POST);
    URL_PARAMETERS.put(RequestType.HTTP_PUT_REQUEST, MVConstants.URL_PARAMETERS_PUT);
    URL_PARAMETERS.put(RequestType.HTTP_DELETE_REQUEST, MVConstants.URL_PARAMETERS_DELETE);
  }

  /**
   * Each editor gets its own WSClient, so connection state is not shared between two open test
   * editors.
   */
  public TestWebServiceEditorPart() {
    this.wsClient = new WSClient();
  }

  @Override
  public void doSave(IProgressMonitor monitor) {}

  @Override
  public void doSaveAs() {}

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // The input is cast without a type check; with a non-null input the part records its input,
    // site and web service, and its title becomes the Test label followed by the service name.
    this.editorInput = (TestWebServiceEditorInput) input;
    if (this.editorInput != null) {
      setInput(this.editorInput);
      setSite(site);
      setWebService(this.editorInput.getWebService());
      setPartName(Messages.Test + this.webService.getName());
      setContentDescription(Messages.TestWebServiceEditorPart_Description);
    }
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public void createPartControl(Composite parent) {
    // Scrolled Composite
    ScrolledComposite scrolledComp = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // Content stretches to fill the scrolled area, and scroll bars appear once the visible area is
    // smaller than 400 by 600 pixels.
    scrolledComp.setExpandHorizontal(true);
    scrolledComp.setExpandVertical(true);
    scrolledComp.setMinWidth(400);
    scrolledComp.setMinHeight(600);

    // Security
    boolean namePassword = this.webService.getAuthenticationNamePassword();
    // These flags only decide whether each authentication checkbox can be used at all;
    // setX509Controls and setUserSecurityControls, called at the end, then enable the fields from
    // the checkbox state.
    boolean x509 = this.webService.getAuthenticationX509();

    Composite parentComposite = new Composite(scrolledComp, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(parentComposite);
    GridData gd = new GridData(GridData.FILL_BOTH);
    parentComposite.setLayoutData(gd);

    /*
     * EndPoint
     */
    Group topLevelGrp = new Group(parentComposite, SWT.NONE);
    // Two columns put the Web Service group and the Authentication group side by side.
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(topLevelGrp);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    topLevelGrp.setLayoutData(gd);

    Group wsDetail = new Group(topLevelGrp, SWT.NONE);
    wsDetail.setText(Messages.Web_Service);
    // Three columns hold label, field and refresh button; the combos below span two columns
    // because their rows have no button.
    GridLayoutFactory.swtDefaults().numColumns(3).spacing(10, 5).generateLayout(wsDetail);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    wsDetail.setLayoutData(gd);

    Label endPointLabel = new Label(wsDetail, SWT.NONE);
    endPointLabel.setText(Messages.End_Point);

    this.endPointText = new Text(wsDetail, SWT.BORDER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    this.endPointText.setLayoutData(gd);

    // Obtain the web service provider
    WebServiceProviderDescriptor wsProvider = webService.getProvider();

    // Refresh Button
    Button refreshButton = new Button(wsDetail, SWT.PUSH);
    refreshButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/go.png")); //$NON-NLS-1$
    refreshButton.setToolTipText(Messages.Refresh);
    refreshButton.setLayoutData(new GridData());
    // Refresh reloads the WSDL from whatever endpoint is currently typed and, unlike the first
    // load, reports a failed fetch in a dialog.
    refreshButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        loadWSDL(false);
      }
    });

    Label serviceNameLabel = new Label(wsDetail, SWT.NONE);
    serviceNameLabel.setText(Messages.Service_Name);

    this.serviceNameCombo = new Combo(wsDetail, SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    this.serviceNameCombo.setLayoutData(gd);
    // A new service makes its ports, operations and parameter rows stale, so all three reload in
    // order; each reads the combo the previous call has just filled.
    this.serviceNameCombo.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        loadServicePort();
        loadOperation();
        loadOperationParameters();
      }
    });

    Label servicePortLabel = new Label(wsDetail, SWT.NONE);
    servicePortLabel.setText(Messages.Service_Port);

    this.servicePortCombo = new Combo(wsDetail, SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    this.servicePortCombo.setLayoutData(gd);
    // Changing the port keeps the service, so only the operations and parameter rows are reloaded.
    this.servicePortCombo.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        loadOperation();
        loadOperationParameters();
      }
    });

    /*
     * Authentication
     */
    Group authenticationGrp = new Group(topLevelGrp, SWT.NONE);
    authenticationGrp.setText(Messages.Authentication);
    GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5).generateLayout(authenticationGrp);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    authenticationGrp.setLayoutData(gd);

    // The checkbox is usable only when the service enables X.509, but the certificate text and
    // browse button follow the checkbox state alone through setX509Controls.
    this.x509Button = new Button(authenticationGrp, SWT.CHECK);
    this.x509Button.setText(Messages.X509);
    this.x509Button.setEnabled(x509);
    this.x509Button.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        setX509Controls();
      }
    });

    this.x509Label = new Label(authenticationGrp, SWT.NONE);
    this.x509Label.setText(Messages.Certificate);
    this.x509Label.setEnabled(x509);

    this.x509Text = new Text(authenticationGrp, SWT.BORDER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    this.x509Text.setLayoutData(gd);
    this.x509Text.setEnabled(x509);

    this.x509BrowseButton = new Button(authenticationGrp, SWT.PUSH);
    this.x509BrowseButton.setText(Messages.Browse);
    this.x509BrowseButton.setEnabled(x509);
    this.x509BrowseButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(getSite().getShell(), SWT.OPEN);
        fileDialog
            .setFilterExtensions(new String[] { "*.cer", "*.pem", "*.p7b", "*.p7c", "*.p12", "*.pfx", "*.*" }); //$NON-NLS-1$
        // The dialog returns null on cancel, which leaves the path unchanged; a chosen file
        // rebuilds the parameter rows and the request preview.
        String certPath = fileDialog.open();
        if (certPath != null) {
          x509Text.setText(certPath);
          loadOperationParameters();
        }
      }
    });

    this.userNamePasswordButton = new Button(authenticationGrp, SWT.CHECK);
    this.userNamePasswordButton.setText(Messages.User_ID_Password_Combination);
    this.userNamePasswordButton.setEnabled(namePassword);
    this.userNamePasswordButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        setUserSecurityControls();
      }
    });

    this.userNameLabel = new Label(authenticationGrp, SWT.NONE);
    this.userNameLabel.setText(Messages.User_ID);
    this.userNameLabel.setEnabled(namePassword);

    this.userNameText = new Text(authenticationGrp, SWT.BORDER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    this.userNameText.setLayoutData(gd);
    this.userNameText.setEnabled(namePassword);

    // The first hidden label ends the user ID row of the four-column grid; the second fills the
    // checkbox column of the next row, so the password label lines up under the user ID label.
    new Label(authenticationGrp, SWT.NONE).setVisible(false);
    new Label(authenticationGrp, SWT.NONE).setVisible(false);

    this.userPasswordLabel = new Label(authenticationGrp, SWT.NONE);
    this.userPasswordLabel.setText(Messages.Password);
    this.userPasswordLabel.setEnabled(namePassword);

    this.userPasswordText = new Text(authenticationGrp, SWT.BORDER);
    this.userPasswordText.setEchoChar('*');
    gd = new GridData(GridData.FILL_HORIZONTAL);
    this.userPasswordText.setLayoutData(gd);
    this.userPasswordText.setEnabled(namePassword);

    /*
     * Operations
     */
    Group operationsGrp = new Group(parentComposite, SWT.NONE);
    operationsGrp.setText(Messages.Operations);
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(operationsGrp);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    operationsGrp.setLayoutData(gd);

    this.operationCombo = new Combo(operationsGrp, SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    this.operationCombo.setLayoutData(gd);
    this.operationCombo.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        loadOperationParameters();
      }
    });

    // Operation Parameters
    Group operationParmsGrp = new Group(operationsGrp, SWT.NONE);
    operationParmsGrp.setText(Messages.Operation_Parameters);
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(operationParmsGrp);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    operationParmsGrp.setLayoutData(gd);

    // Operation Parameters grid
    Composite operationParmsGrid = new Composite(operationParmsGrp, SWT.NONE);
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    operationParmsGrid.setLayoutData(gd);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).generateLayout(operationParmsGrid);

    // Single selection matters: handleEdit, the Edit button state and the cell modifier all look
    // only at the first selected row.
    this.operationViewer = new TableViewer(operationParmsGrid,
        SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.heightHint = 75;
    this.operationViewer.getTable().setLayoutData(gd);

    Table table = this.operationViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    // Column order must match the indexes used by OperationLabelProvider: part name, namespace,
    // type, then the entered value.
    TableColumn column1 = new TableColumn(table, SWT.LEFT);
    column1.setText(ApplicationConstants.OPERATION_COLUMN_NAMES[0]);
    column1.setWidth(100);

    TableColumn column2 = new TableColumn(table, SWT.LEFT);
    column2.setText(ApplicationConstants.OPERATION_COLUMN_NAMES[1]);
    column2.setWidth(100);

    TableColumn column3 = new TableColumn(table, SWT.LEFT);
    column3.setText(ApplicationConstants.OPERATION_COLUMN_NAMES[2]);
    column3.setWidth(150);

    TableColumn column4 = new TableColumn(table, SWT.LEFT);
    column4.setText(ApplicationConstants.OPERATION_COLUMN_NAMES[3]);
    column4.setWidth(100);

    this.operationViewer.setUseHashlookup(true);
    // The column properties are the header names themselves, which OperationCellModifier compares
    // against to tell which column is being read or edited.
    this.operationViewer.setColumnProperties(ApplicationConstants.OPERATION_COLUMN_NAMES);

    // Every column gets a text editor, but OperationCellModifier lets only the value column open
    // one, and only for rows that are not dynamic arrays.
    CellEditor[] cellEditors = new CellEditor[ApplicationConstants.OPERATION_COLUMN_NAMES.length];
    cellEditors[0] = new TextCellEditor(table);
    cellEditors[1] = new TextCellEditor(table);
    cellEditors[2] = new TextCellEditor(table);
    cellEditors[3] = new TextCellEditor(table);

    this.operationViewer.setContentProvider(new OperationContentProvider());
    this.operationViewer.setLabelProvider(new OperationLabelProvider());
    this.operationViewer.setCellModifier(new OperationCellModifier());
    this.operationViewer.setCellEditors(cellEditors);
    // A selection change re-evaluates whether Edit applies to the chosen row.
    this.operationViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        updateButtonStatus();
      }
    });

    // Double-click runs the same handleEdit as the Edit button; on a row with no cached dynamic
    // array it only refreshes the table.
    this.operationViewer.addDoubleClickListener(new IDoubleClickListener() {

      @Override
      public void doubleClick(DoubleClickEvent event) {
        handleEdit();
      }
    });

    Composite operationButtonGrp = new Composite(operationParmsGrid, SWT.NONE);
    operationButtonGrp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(operationButtonGrp);

    this.editButton = new Button(operationButtonGrp, SWT.PUSH);
    this.editButton.setText(Messages.Edit);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    this.editButton.setLayoutData(gd);
    this.editButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        handleEdit();
        updateButtonStatus();
      }
    });

    // The URL parameter table exists only for REST services; otherwise urlViewer stays null and is
    // passed to the client as null.
    if (webService.getIsRest()) {
      Group urlParmsGrp = new Group(operationsGrp, SWT.NONE);
      urlParmsGrp.setText(Messages.URL_Parameters);
      GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(urlParmsGrp);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      urlParmsGrp.setLayoutData(gd);

      // URL Parameters grid
      this.urlViewer = new TableViewer(urlParmsGrp,
          SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.heightHint = 75;
      this.urlViewer.getTable().setLayoutData(gd);

      table = this.urlViewer.getTable();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      column1 = new TableColumn(table, SWT.LEFT);
      column1.setText(ApplicationConstants.URL_COLUMN_NAMES[0]);
      column1.setWidth(100);
      column2 = new TableColumn(table, SWT.LEFT);
      column2.setText(ApplicationConstants.URL_COLUMN_NAMES[1]);
      column2.setWidth(1000);

      this.urlViewer.setUseHashlookup(true);
      this.urlViewer.setColumnProperties(ApplicationConstants.URL_COLUMN_NAMES);

      // Both columns have an editor, but URLCellModifier allows editing only the value column.
      cellEditors = new CellEditor[ApplicationConstants.URL_COLUMN_NAMES.length];
      cellEditors[0] = new TextCellEditor(table);
      cellEditors[1] = new TextCellEditor(table);

      this.urlViewer.setContentProvider(new URLContentProvider());
      this.urlViewer.setLabelProvider(new URLLabelProvider());
      this.urlViewer.setCellModifier(new URLCellModifier());
      this.urlViewer.setCellEditors(cellEditors);
    }

    /*
     * Request
     */
    SashForm sashForm = new SashForm(parentComposite, SWT.HORIZONTAL);
    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    sashForm.setLayout(new FillLayout());

    Group requestGroup = new Group(sashForm, SWT.NONE);
    requestGroup.setText(Messages.Request);
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(requestGroup);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    requestGroup.setLayoutData(gd);

    this.requestText = new Text(requestGroup, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // Read-only preview written by generateRequest; values are changed in the tables, not here.
    this.requestText.setEditable(false);
    gd = new GridData(GridData.FILL_BOTH);
    this.requestText.setLayoutData(gd);

    /*
     * Execute
     */
    Group executeGroup = new Group(parentComposite, SWT.NONE);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    executeGroup.setLayoutData(gd);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(executeGroup);

    Button executeButton = new Button(executeGroup, SWT.NONE);
    executeButton.setText(Messages.Execute);
    gd = new GridData(SWT.LEFT, SWT.FILL, false, false);
    executeButton.setLayoutData(gd);
    executeButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // With no service in the map, for example after a failed WSDL load, the click sends
        // nothing.
        String serviceName = serviceNameCombo.getText();
        Service service = serviceMap.get(serviceName);
        if (service == null) {
          return;
        }
        String port = servicePortCombo.getText();
        String operationName = operationCombo.getText();
        // Passing null input and output names matches the operation by its name alone.
        Operation operation = service.getPort(port).getBinding().getPortType().getOperation(operationName, null, null);

        String response = ""; //$NON-NLS-1$

        try {
          // The request is rebuilt right before sending so it carries the current table and
          // authentication values, and the preview is refreshed as a side effect.
          WSRequest wsRequest = generateRequest();

          response = wsClient.execute(getSite().getShell(), endPointText.getText(), service, port, operation,
              wsRequest, urlViewer);
          // Only non-empty replies whose content type contains the XML content type constant are
          // reformatted; everything else is shown as received.
          if (response.length() != 0 && wsClient.getHttpConnection().getContentType()
              .contains(WebServiceOperationDescriptor.CONTENT_TYPE_XML)) {
            response = tlUtil.formatXML(response);
          }
        } catch (FileNotFoundException e2) {
          // A missing resource gets a fixed message instead of the exception text.
          response = "Error: Not Found (FileNotFoundException)"; //$NON-NLS-1$
        } catch (Exception e1) {
          response = e1.getMessage() != null ? e1.getMessage() : e1.toString();

          // Example: for the header followed by " 404 for URL: x", skipping the header and one
          // space leaves "404 for URL: x", the text before the next space parses to 404, and "HTTP
          // error 404" is appended on a new paragraph. Any parse failure leaves the message
          // unchanged.
          if (response.startsWith(HTTP_ERROR_HEADER)) {
            try {
              String errorMessage = response.substring(HTTP_ERROR_HEADER.length() + 1);
              int httpErr = Integer.parseInt(errorMessage.substring(0, errorMessage.indexOf(" "))); //$NON-NLS-1$
              response += "\n\nHTTP error " + httpErr; //$NON-NLS-1$
            } catch (Exception e2) {
              // do nothing
            }
          }
        } finally {
          // Runs whether the call succeeded, failed or threw, so the client's connection is closed
          // in every case.
          wsClient.disconnect();
        }

        // Reuses an open response editor that matches the selected service and brings it to the
        // front; otherwise one is opened and looked up again. If opening fails, the error is
        // logged and shown and the reply is not displayed.
        IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        TestWebServiceEditorResponsePart wsr = getResponseViewer();
        if (wsr == null) {
          try {
            wp.openEditor(new TestWebServiceEditorResponse(webService),
                TestWebServiceEditorResponsePart.EDITOR_ID, true);
            wsr = getResponseViewer();
          } catch (PartInitException e1) {
            LoggingUtil.logError("com.soltanor.mv.tool", e1.getLocalizedMessage(), e1);
            MessageDialog.openError(getSite().getShell(), Messages.Error, e1.getMessage());
          }
        } else {
          wp.activate(wsr);
        }
        if (wsr != null) {
          wsr.setText(response);
        }

      }
    });

    scrolledComp.setContent(parentComposite);

    // Evaluated once at start, with no row selected, so Edit begins disabled.
    updateButtonStatus();

    // Defaults to plain HTTP; the server configuration can switch it to HTTPS, while a failed
    // lookup shows an error and keeps HTTP.
    String connectionSecurity = "false"; //$NON-NLS-1$

    try {
      Map<?, ?> result = TLUtil.getInstance().getServerConfiguration(wsProvider, TLUtil.SECURE_ENABLED);
      connectionSecurity = (String) result.get(TLUtil.SECURE_ENABLED);
    } catch (XQException e) {
      MessageDialog.openError(getSite().getShell(), Messages.Error, e.getMessage());
    }
    String protocol = null;

    // Boolean.valueOf is true only for the text "true" in any letter case, so a null or any other
    // value selects HTTP.
    if (connectionSecurity != null && Boolean.valueOf(connectionSecurity)) {
      protocol = Messages.HTTPS;
    } else {
      protocol = Messages.HTTP;
    }

    String host = wsProvider.getWshost();
    String port = wsProvider.getWsport();

    StringBuffer sb = new StringBuffer(protocol);
    sb.append("://"); //$NON-NLS-1$
    sb.append(host);

    if (!port.equals("80") || protocol.equals(Messages.HTTPS)) { //$NON-NLS-1$
      sb.append(":"); //$NON-NLS-1$
      sb.append(port);
    }

    sb.append("/"); //$NON-NLS-1$
    sb.append(webService.getEndPoint());

    endPointText.setText(sb.toString());

    try {
      // The first load is silent, so an unreachable endpoint leaves the combos empty rather than
      // raising a dialog when the editor opens; this catch handles errors thrown later in the load
      // chain.
      loadWSDL(true);
    } catch (Exception e) {
      LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
      MessageDialog.openError(getSite().getShell(), Messages.Error, e.getMessage());
    }

    // Applies the initial unchecked state of both checkboxes, so the certificate and user fields
    // start disabled.
    setX509Controls();
    setUserSecurityControls();
  }

  /**
   * Enables the certificate path and browse button exactly while the X.509 box is ticked; the
   * Certificate label keeps the state set from the service flag.
   */
  private void setX509Controls() {
    this.x509Text.setEnabled(this.x509Button.getSelection());
    this.x509BrowseButton.setEnabled(this.x509Button.getSelection());
  }

  /**
   * Ties the user ID and password labels and fields to the checkbox; generateRequest passes the
   * user name only while it is ticked.
   */
  private void setUserSecurityControls() {
    this.userNameLabel.setEnabled(this.userNamePasswordButton.getSelection());
    this.userNameText.setEnabled(this.userNamePasswordButton.getSelection());
    this.userPasswordLabel.setEnabled(this.userNamePasswordButton.getSelection());
    this.userPasswordText.setEnabled(this.userNamePasswordButton.getSelection());
  }

  @Override
  public void setFocus() {}

  /**
   * @return the editorInput
   */
  @Override
  public TestWebServiceEditorInput getEditorInput() {
    return this.editorInput;
  }

  /**
   * @param editorInput the editorInput to set
   */
  public void setEditorInput(TestWebServiceEditorInput editorInput) {
    this.editorInput = editorInput;
  }

  /**
   * Rebuilds the service list from the WSDL at the endpoint text and cascades to ports, operations
   * and parameter rows. The combo and map are cleared before the fetch, so a failed fetch leaves
   * them empty; silent suppresses only the fetch error dialog.
   */
  private void loadWSDL(boolean silent) {
    // Obtain the end point
    String wsdlLocation = this.endPointText.getText();

    // Clear the services
    this.serviceNameCombo.removeAll();
    this.serviceMap.clear();
    Definition definition = null;
    try {
      definition = this.wsClient.getWSDL(getSite().getShell(), wsdlLocation);
    } catch (Exception e) {
      if (!silent) {
        MessageDialog.openError(getSite().getShell(), Messages.Error, e.getMessage());
      }
      return;
    }

    // Obtain the service map
    List<String> serviceNames = new ArrayList<String>();
    // Services are keyed by local name only, so two services whose local names match in different
    // namespaces share one map entry, the last one read, while the name is listed twice.
    for (QName qname : (Set<QName>) definition.getServices().keySet()) {
      Service service = definition.getService(qname);
      String serviceName = service.getQName().getLocalPart();
      this.serviceMap.put(serviceName, service);
      serviceNames.add(serviceName);
    }

    // Sort the service names
    Collections.sort(serviceNames);

    // Add the service names
    if (serviceNames.size() > 0) {
      // Names are sorted before they are shown, so both the combo order and the default first
      // selection are alphabetical rather than in map order.
      this.serviceNameCombo.setItems(serviceNames.toArray(new String[serviceNames.size()]));
    }

    // Select the first entry
    if (this.serviceNameCombo.getItemCount() > 0) {
      // With no services nothing is selected, and the loaders that follow see empty combo text and
      // stop early.
      this.serviceNameCombo.select(0);
    }

    // Load the service port
    loadServicePort();

    // Load the operations
    loadOperation();

    // Load the operation parameters
    loadOperationParameters();
  }

  /**
   * Fills the port combo from the selected service and picks a default. For a REST service named
   * Cust, ports CustHttpGetPort and CustHttpPostPort are listed and the GET port is selected,
   * while CustSoapPort is skipped; other services list every port and select the first.
   */
  private void loadServicePort() {
    String httpPortPrefix = this.webService.getName() + "Http"; //$NON-NLS-1$
    boolean isRestNButtonVisible = this.webService.getIsRest();

    // Clear the combo box
    this.servicePortCombo.removeAll();

    // Obtain the service
    Service service = this.serviceMap.get(this.serviceNameCombo.getText());
    if (service != null) {
      // Add the port names; REST services only list their HTTP ports
      int index = -1;
      // Ports appear in the order the WSDL library's port map returns them; they are not sorted.
      for (String port : (Set<String>) service.getPorts().keySet()) {
        if (isRestNButtonVisible) {
          if (port.startsWith(httpPortPrefix)) {
            this.servicePortCombo.add(port);
          } else {
            continue;
          }
        } else {
          this.servicePortCombo.add(port);
        }

        // Holds the combo position of the last listed port ending in HttpGetPort; only REST
        // services use it.
        if (port.endsWith("HttpGetPort")) { //$NON-NLS-1$
          index = this.servicePortCombo.getItemCount() - 1;
        }
      }

      // Select the GET port for REST services, otherwise the first entry
      if (this.servicePortCombo.getItemCount() > 0) {
        // If no GET port was found, REST services also fall back to the first entry.
        if (isRestNButtonVisible && index != -1) {
          this.servicePortCombo.select(index);
        } else {
          this.servicePortCombo.select(0);
        }
      }
    }
  }

  /**
   * Lists the operations of the selected port's port type, sorted with OperationComparator, and
   * selects the first. An unknown service or an empty port text leaves the operation combo empty.
   */
  private void loadOperation() {
    // Obtain the service name
    String serviceName = this.serviceNameCombo.getText();

    // Obtain the selected service
    Service service = this.serviceMap.get(serviceName);

    // Store the operation names
    List<String> operationNames = new ArrayList<String>();

    // Clear the operations
    this.operationCombo.removeAll();
    if (service != null) {

      // Obtain the operations
      String port = this.servicePortCombo.getText();
      // After the combo was cleared, returning here leaves no operation, which stops
      // loadOperationParameters at its empty-text check.
      if (port.length() == 0) {
        return;
      }
      PortType portType = service.getPort(port).getBinding().getPortType();
      List<?> operations = portType.getOperations();

      // Add the operation names
      for (Object object : operations) {
        Operation operation = (Operation) object;
        operationNames.add(operation.getName());
      }

      // Sort the operation names
      Collections.sort(operationNames, new OperationComparator());

      // Add the operations names to the combo box
      if (operationNames.size() > 0) {
        this.operationCombo.setItems(operationNames.toArray(new String[operationNames.size()]));
      }

      // Select the first entry
      if (this.operationCombo.getItemCount() > 0) {
        this.operationCombo.select(0);
      }
    }
  }


  /**
   * Turns the selected operation's input message into table rows and, for REST services, URL
   * parameter rows, then regenerates the preview. It clears the preview first and returns early
   * when the service, port or operation text is empty.
   */
  private void loadOperationParameters() {
    // Reset
    this.requestText.setText("");

    // Obtain the service name
    String serviceName = this.serviceNameCombo.getText();

    // Obtain the selected service
    Service service = this.serviceMap.get(serviceName);

    // Obtain the selected port
    String port = this.servicePortCombo.getText();

    // Obtain the selected operation
    WSDLVar qnameVariables = null;
    String operationName = this.operationCombo.getText();

    if (serviceName.length() == 0 || port.length() == 0 || operationName.length() == 0) {
      return;
    }

    // The HTTP method follows from the selected port; it picks the URL parameter list below and
    // how generateRequest lays out the preview.
    RequestType requestType = wsClient.getRequestType(service, port);
    PortType portType = service.getPort(port).getBinding().getPortType();
    Operation operation = portType
        .getOperation(operationName, null, null);

    List<OperationModel> operationModels = new ArrayList<OperationModel>();
    int cnt = 0;

    // Fills dynamicArrayMap for this operation before the rows are built, because isDynamicArray
    // below looks the types up there.
    loadDynamicArrays(operationName);

    // Input parameters
    Input input = operation.getInput();
    if (input != null) {
      // Parts are read in message order. A typed part takes one row; an element part uses up one
      // number itself and its variables take the next ones, so a typed part followed by an element
      // with two variables gives rows numbered 0, 2 and 3.
      for (Object object : input.getMessage().getOrderedParts(null)) {
        Part part = (Part) object;
        OperationModel operationModel = new OperationModel(cnt++);
        QName typeQName = part.getTypeName();
        QName elementQName = part.getElementName();
        if (typeQName != null) {
          operationModel.setPart(new OperationPart(part));
          operationModel.setValue("");
          operationModels.add(operationModel);
        } else if (elementQName != null) {
          // The client sets the element's namespace for this service, operation and port, and the
          // variables are then read for that qualified name; an element with no variables adds no
          // rows.
          elementQName = wsClient.setElementNamespace(service, operation, port, elementQName);
          qnameVariables = this.wsClient.getWSVarHandler().getVariables(elementQName);

          if (qnameVariables != null && qnameVariables.getVarList() != null) {
            for (WSDLVar var : qnameVariables.getVarList()) {
              operationModel = new OperationModel(cnt++);
              // A variable counts as a dynamic array when the cache has an entry for its type
              // under this operation; the flag later enables Edit and blocks inline editing of its
              // value.
              boolean isDynamicArray = isDynamicArray(operationName, var.getType());
              operationModel.setPart(new OperationPart(var, isDynamicArray));
              operationModel.setValue("");
              operationModels.add(operationModel);
            }
          }
        }
      }
    }
    // New rows start with empty values, so values typed for the previous selection are dropped.
    operationViewer.setInput(operationModels.toArray(new OperationModel[operationModels.size()]));

    List<URLParameterModel> urlModels = new ArrayList<URLParameterModel>();

    WebServiceOperationDescriptor wsod = getWebServiceOperation(webService, operationName);
    URLParameterModel urlParameterModel2Use = null;

    // AQL operations get the fixed parameter rows for the HTTP method; any other REST operation
    // gets a single accept row.
    if (webService.getIsRest()) {
      if (wsod.getOperationType().equals(OperationType.AQL)) {
        // Row names come from the static method table, in the order given there.
        String[] urlParameters = URL_PARAMETERS.get(requestType);

        for (int i = 0; i < urlParameters.length; i++) {
          URLParameterModel urlParmModel = new URLParameterModel(urlParameters[i]);
          urlModels.add(urlParmModel);
          // Remembers the attributes row so the GET case below can prefill it.
          if (urlParameters[i].equals(MVConstants.URL_ATTRIBUTES)) {
            urlParameterModel2Use = urlParmModel;
          }

        }
        OutputDescriptor[] attributeList;
        // GET fills the attributes row with the attribute names, so A, B and C become "A B C"
        // after trimming; PUT and POST instead add one empty row per attribute for its value;
        // other methods add nothing.
        switch (requestType) {
          case HTTP_GET_REQUEST:
            // Get the attribute set and add to "adiList".
            attributeList = getAttributeList(operationName);
            adiList.setLength(0);
            if (attributeList != null) {
              for (int i = 0; i < attributeList.length; i++) {
                adiList.append(" " + attributeList[i].getAttributeName());
              }
            }
            if (urlParameterModel2Use != null) {
              urlParameterModel2Use.setValue(adiList.toString().trim());
            }
            break;
          case HTTP_PUT_REQUEST:
          case HTTP_POST_REQUEST:
            attributeList = getAttributeList(operationName);
            if (attributeList != null) {
              for (int i = 0; i < attributeList.length; i++) {
                urlModels.add(new URLParameterModel(attributeList[i].getAttributeName()));
              }
            }
            break;
          default:
            break;
        }
      } else {
        urlModels.add(new URLParameterModel(MVConstants.URL_ACCEPT));
      }
      // Replaces the URL rows, so values typed for the previous operation are dropped here as
      // well.
      urlViewer.setInput(urlModels.toArray(new URLParameterModel[urlModels.size()]));
    }

    // A failure while building the preview is written into the request pane instead of a dialog.
    try {
      generateRequest();
    } catch (Exception e) {
      requestText.setText("Exception while generating request:\n\n" + e.getMessage());
    }
  }

  /**
   * @return the webService
   */
  public WebServiceDescriptor getWebService() {
    return this.webService;
  }

  /**
   * @param webService the webService to set
   */
  public void setWebService(WebServiceDescriptor webService) {
    this.webService = webService;
  }

  /**
   * The viewer input is already the array of row models, so it is returned as the elements.
   */
  private class OperationContentProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object inputElement) {
      return (OperationModel[]) inputElement;
    }
  }

  /**
   * Column indexes 0 to 3 give part name, namespace, type and value; any other index gives an
   * empty string.
   */
  private class OperationLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      String value = ""; //$NON-NLS-1$
      OperationModel em = (OperationModel) element;
      // The indexes must stay in step with the column order set up in createPartControl.
      if (columnIndex == 0) {
        value = em.getPart().getName();
      } else if (columnIndex == 1) {
        value = em.getPart().getNamespace();
      } else if (columnIndex == 2) {
        value = em.getPart().getType();
      } else if (columnIndex == 3) {
        value = em.getValue();
      }
      return value;
    }
  }

  /**
   * Governs inline editing of operation rows, reading from and writing to the row model.
   */
  private class OperationCellModifier implements ICellModifier {

    @Override
    public boolean canModify(Object element, String property) {
      // Name, namespace and type come from the WSDL and are never editable; unknown properties are
      // rejected too.
      if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[0])) {
        return false;
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[1])) {
        return false;
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[2])) {
        return false;
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[3])) {
        // Looks at the viewer's current selection rather than the element passed in; dynamic array
        // rows are edited through the wizard instead.
        return !isCurrentOperationInputArgumentADynamicArray();
      } else {
        return false;
      }
    }

    @Override
    public Object getValue(Object element, String property) {
      String value = ""; //$NON-NLS-1$
      OperationModel em = (OperationModel) element;
      if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[0])) {
        value = em.getPart().getName();
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[1])) {
        value = em.getPart().getNamespace();
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[2])) {
        value = em.getPart().getType();
      } else if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[3])) {
        value = em.getValue();
      }
      return value;
    }

    @Override
    public void modify(Object element, String property, Object value) {
      // The viewer passes the TableItem, not the model, so the row model is taken from the item's
      // data.
      TableItem item = (TableItem) element;
      OperationModel rm = (OperationModel) item.getData();
      if (property.equals(ApplicationConstants.OPERATION_COLUMN_NAMES[3])) {
        rm.setValue((String) value);
      }
      // Refreshes the table so the new value shows; the request preview is not regenerated here.
      operationViewer.refresh();
    }
  }

  private class URLContentProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object inputElement) {
      return (URLParameterModel[]) inputElement;
    }
  }

  private class URLLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      String value = ""; //$NON-NLS-1$
      URLParameterModel em = (URLParameterModel) element;
      if (columnIndex == 0) {
        value = em.getName();
      } else if (columnIndex == 1) {
        value = em.getValue();
      }
      return value;
    }
  }

  /**
   * URL parameter names are fixed or come from attribute names, so only the value column is
   * editable.
   */
  private class URLCellModifier implements ICellModifier {

    @Override
    public boolean canModify(Object element, String property) {
      if (property.equals(ApplicationConstants.URL_COLUMN_NAMES[0])) {
        return false;
      } else if (property.equals(ApplicationConstants.URL_COLUMN_NAMES[1])) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public Object getValue(Object element, String property) {
      String value = ""; //$NON-NLS-1$
      URLParameterModel em = (URLParameterModel) element;
      if (property.equals(ApplicationConstants.URL_COLUMN_NAMES[0])) {
        value = em.getName();
      } else if (property.equals(ApplicationConstants.URL_COLUMN_NAMES[1])) {
        value = em.getValue();
      }
      return value;
    }

    @Override
    public void modify(Object element, String property, Object value) {
      TableItem item = (TableItem) element;
      URLParameterModel rm = (URLParameterModel) item.getData();
      if (property.equals(ApplicationConstants.URL_COLUMN_NAMES[1])) {
        rm.setValue((String) value);
      }
      urlViewer.refresh();
    }
  }

  /**
   * Opens the dynamic array wizard for the selected row when the cache holds a descriptor for its
   * type. A descriptor with no attributes and no multi-values gets an information dialog instead;
   * rows with no descriptor open nothing. The table is refreshed in every case.
   */
  private void handleEdit() {
    IStructuredSelection is = (IStructuredSelection) operationViewer.getSelection();
    OperationModel rm = (OperationModel) is.getFirstElement();
    WebServiceProviderDescriptor wsProviderDescriptor = webService.getProvider();
    MVDynamicArrayDescriptor dynamicArrayDescriptor = null;
    String tableName = operationCombo.getText();
    // Tells the wizard whether the operation's default content type is the JSON one.
    boolean isJSONDefault = getWebServiceOperation(webService, tableName).getDefaultContentType()
        .equals(WebServiceOperationDescriptor.CONTENT_TYPE_JSON);

    try {
      dynamicArrayDescriptor = getDynamicArray(tableName, rm.getPart().getType());
      if (dynamicArrayDescriptor != null) {
        // A count of zero or less for both attributes and multi-values means there is nothing to
        // enter.
        if (dynamicArrayDescriptor.getAttributeCount() <= 0 && dynamicArrayDescriptor.getMultiValueCount() <= 0) {
          MessageDialog.openInformation(getSite().getShell(), Messages.Error, Messages.DynamicArrayNull_Error);
        } else {
          DynamicArrayInputWizard dwizard =
              new DynamicArrayInputWizard(wsProviderDescriptor, dynamicArrayDescriptor, rm, isJSONDefault);

          WizardDialog dialog = new WizardDialog(getSite().getShell(), dwizard);

          // Only OK saves the wizard and stores both its formatted text and its raw data in the
          // row; cancel leaves the row unchanged.
          if (dialog.open() == Window.OK) {
            dwizard.save();
            rm.setValue(dwizard.getFormattedData(), dwizard.getData());
            updateButtonStatus();
          }
        }
      }
    } catch (Exception e) {
      Shell shell = getSite().getShell();
      LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
      MessageDialog.openError(shell, Messages.Error, e.getMessage());
    }
    operationViewer.refresh();
  }

  /**
   * Builds the same key loadDynamicArrays stores: provider P, service S, operation Op and type T
   * give P*S*Op*T, and a missing key returns null.
   */
  private MVDynamicArrayDescriptor getDynamicArray(String operation, String aqlName) {
    String key =
        webService.getProvider().getName() + "*" + webService.getName() + "*" + operation + "*" + aqlName;
    return dynamicArrayMap.get(key);
  }

  /**
   * Uses the same key as getDynamicArray and is true when an entry exists.
   */
  private boolean isDynamicArray(String operation, String aqlName) {

    String key =
        webService.getProvider().getName() + "*" + webService.getName() + "*" + operation + "*" + aqlName;
    if (dynamicArrayMap.get(key) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Linear search by exact name that returns the first match, or null when no operation has that
   * name.
   */
  private WebServiceOperationDescriptor getWebServiceOperation(WebServiceDescriptor wsDesc, String name) {
    WebServiceOperationDescriptor[] wsList = wsDesc.getWebServiceOperation();
    WebServiceOperationDescriptor webServiceOperation = null;
    for (int i = 0; i < wsList.length; i++) {
      if (wsList[i].getName().equals(name)) {
        webServiceOperation = wsList[i];
        break;
      }
    }
    return webServiceOperation;
  }

  /**
   * Caches every dynamic array of the operation under two keys, its plain name and its name after
   * a tigws: prefix, so getDynamicArray finds it whether the part type carries that prefix or not.
   * For array D the keys are P*S*Op*D and P*S*Op*tigws:D.
   */
  private void loadDynamicArrays(String tableName) {
    WebServiceOperationDescriptor selectedOperation = getWebServiceOperation(webService, tableName);
    if (selectedOperation != null) {
      WebServiceProviderDescriptor wsProvider = webService.getProvider();
      String prefix =
          wsProvider.getName() + "*" + webService.getName() + "*" + selectedOperation.getName() + "*";

      try {
        // Listing failures are logged and shown; entries cached before the failure stay in the
        // map.
        Collection<MVDynamicArrayDescriptor> dynamicArrays = tlUtil.listDynamicArrays(wsProvider, selectedOperation, null);
        for (MVDynamicArrayDescriptor d : dynamicArrays) {
          dynamicArrayMap.put(prefix + "tigws" + ":" + d.getName(), d);
          dynamicArrayMap.put(prefix + d.getName(), d);
        }
      } catch (Exception e) {
        Shell shell = getSite().getShell();
        LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
        MessageDialog.openError(shell, Messages.Error, e.getMessage());
      }
    }
  }

  /**
   * Edit is enabled only while the selected row is a dynamic array.
   */
  private void updateButtonStatus() {
    this.editButton.setEnabled(isCurrentOperationInputArgumentADynamicArray());
  }

  /**
   * False with no selection; otherwise the flag stored on the first selected row's part when its
   * OperationPart was created.
   */
  private boolean isCurrentOperationInputArgumentADynamicArray() {
    boolean isDynamicArray = false;
    if (!operationViewer.getSelection().isEmpty()) {
      IStructuredSelection s = (IStructuredSelection) operationViewer.getSelection();
      if (s != null) {
        OperationModel qs = (OperationModel) s.getFirstElement();
        if (qs != null) {
          isDynamicArray = qs.getPart().isDynamicArray();
        }
      }
    }
    return isDynamicArray;
  }

  /**
   * Returns the whole certificate file Base64-encoded, or an empty string when the path is null,
   * empty or names no existing file.
   */
  private String getCertificate(String cPath) {
    String res = ""; //$NON-NLS-1$

    if (cPath != null && cPath.length() > 0) {
      File vCert = new File(cPath);
      if (vCert.exists()) {
        // The file length is cast to int to size a single buffer, and the file is read with one
        // read call.
        int vLen = (int) vCert.length();
        byte vBuf[] = new byte[vLen];

        try (FileInputStream fis = new FileInputStream(vCert)) {
          // A read that returns fewer bytes than the file length leaves the result empty; I/O
          // errors are logged, shown, and also give an empty string.
          if (fis.read(vBuf, 0, vBuf.length) == vLen) {
            res = Base64Encoder.encodeBytes(vBuf).toString();
          }
        } catch (IOException e) {
          Shell shell = getSite().getShell();
          LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
          MessageDialog.openError(shell, Messages.Error, e.getMessage());
        }
      }
    }
    return res;
  }

  /**
   * Searches the active page's open editors for a response part whose service name plus Service
   * equals the selected service text; service Cust matches the combo entry CustService. Returns
   * null when none matches.
   */
  private TestWebServiceEditorResponsePart getResponseViewer() {
    // Obtain the active page
    IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage wp = ww.getActivePage();

    // Obtain the editor
    IEditorReference[] erf = wp.getEditorReferences();
    TestWebServiceEditorResponsePart wsr = null;
    for (int i = 0; i < erf.length; i++) {
      // getPart(false) does not restore editors that are not yet loaded, so those give null and
      // are skipped.
      IWorkbenchPart wpt = erf[i].getPart(false);
      if (wpt != null && wpt instanceof TestWebServiceEditorResponsePart) {
        TestWebServiceEditorResponsePart ewsr = (TestWebServiceEditorResponsePart) wpt;
        // If several editors match, the loop keeps the last one.
        String name = ewsr.getWebService().getName() + "Service"; //$NON-NLS-1$
        if (name.equals(this.serviceNameCombo.getText())) {
          wsr = ewsr;
        }
      }
    }
    return wsr;
  }


  /**
   * Returns the operation's AQL output attributes. When none are defined, it lists the definitions
   * for the AQL file using the operation's connection, account and decrypted password, and wraps
   * each id in an OutputDescriptor.
   */
  private OutputDescriptor[] getAttributeList(String operationName) {
    OutputDescriptor[] ds = (OutputDescriptor[]) null;
    WebServiceOperationDescriptor webServiceOperation = getWebServiceOperation(webService, operationName);

    try {
      AqlDescriptor webServiceAql = webServiceOperation.getAql();

      ds = webServiceAql.getOutput();
      // The fallback runs for both a null and an empty output array.
      if (ds == null || ds.length == 0) {
        List<MVADIDefinition> list = tlUtil.listMVADI(
            webServiceOperation.getMvConnection(),
            webServiceOperation.getMvAccount(),
            TLUtil.decrypt(webServiceOperation.getMvAccountPassword()),
            webServiceAql.getFileName());

        ds = new OutputDescriptor[list.size()];
        for (int i = 0; i < ds.length; i++) {
          ds[i] = new OutputDescriptor();
          ds[i].setAttributeName(list.get(i).getId());
        }
      }
    } catch (MVException exp) {
      // On this error the message is logged and shown, and the method returns the output array as
      // read, which may be null or empty.
      Shell shell = getSite().getShell();
      LoggingUtil.logError("com.soltanor.mv.tool", exp.getLocalizedMessage(), exp);
      MessageDialog.openError(shell, Messages.Error, exp.getMessage());
    }
    return ds;
  }

  /**
   * Builds the request through the client from the current combos, authentication fields and both
   * tables, writes a preview and returns the request for sending. Execute calls it before each
   * send, and loadOperationParameters calls it for the preview.
   */
  private WSRequest generateRequest() throws Exception {
    // Obtain the service name
    String serviceName = this.serviceNameCombo.getText();

    // Obtain the service
    Service service = this.serviceMap.get(serviceName);

    // Obtain the selected port
    String port = this.servicePortCombo.getText();

    // Obtain the operation name
    String operationName = this.operationCombo.getText();

    // User name, password and certificate
    String userName = "";
    String password = "";
    String certPath = "";

    // The authentication fields exist once createPartControl has run; before that the empty
    // defaults stay.
    if (userNameText != null) {
      userName = userNameText.getText();
      password = userPasswordText.getText();
      certPath = x509Text.getText();
    }

    // Obtain the operation
    PortType portType = service.getPort(port).getBinding().getPortType();
    Operation operation = portType.getOperation(operationName, null, null);
    RequestType requestType = wsClient.getRequestType(service, port);
    // The user name is passed only while its checkbox is ticked and the certificate only while the
    // X.509 box is ticked, otherwise null; the password text is always passed.
    WSRequest wsRequest = wsClient.request(this.endPointText.getText(), service, port, operation,
        (this.userNamePasswordButton != null && this.userNamePasswordButton.getSelection()) ? userName : null,
        password, (this.x509Button != null && this.x509Button.getSelection()) ? getCertificate(certPath) : null,
        this.operationViewer, this.urlViewer, getWebServiceOperation(webService, operationName));

    String displayLocation = wsRequest.getRequest();
    // POST and PUT previews show the request text plus the JSON body on a new line when the
    // request is JSON.
    if (requestType == RequestType.HTTP_POST_REQUEST || requestType == RequestType.HTTP_PUT_REQUEST) {
      if (wsRequest.isJson()) {
        // Append JSON body.
        displayLocation += "\n" + wsRequest.getJsonItem();
      }
      this.requestText.setText(displayLocation);
    } else {
      String queryParms = "";
      // Other methods append the query string after a question mark: request text R with
      // parameters a=1 gives R?a=1, and no parameters leave R as it is.
      if ((queryParms = wsRequest.getParameters()).length() > 0) {
        displayLocation = displayLocation + "?" + queryParms;
      }
      this.requestText.setText(displayLocation);
    }
    return wsRequest;
  }
}
