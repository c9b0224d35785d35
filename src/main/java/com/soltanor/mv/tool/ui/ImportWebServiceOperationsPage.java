/*
 * Builds a wizard page that lists the operations of each service selected in the parent import
 * wizard, lets the user edit the database connection behind one or several operations, and tests
 * those connections. initServices turns the selected services into one flat operations list,
 * applying paste renames and cached pool settings, and once the table exists shows that list and
 * runs testConnections. Test results are held in the connectionStatus map, which is handed to the
 * TestOperationConnections helper, and canFlipToNextPage reads them so Next stays off until every
 * operation reports success. Edits and rebuilds mark this page and the verify page as changed.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WebServiceViewerDBConnectionContentProvider;
import com.soltanor.mv.tool.provider.WebServiceViewerDBConnectionLabelProvider;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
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
import org.eclipse.swt.widgets.Text;

/**
 * The Wizard page shown on operation import.
 * 
 * Displays operations to import.
 * 
 */
public class ImportWebServiceOperationsPage extends WizardPage {

    /**
     * Each instance of this page has its own map, keyed by control.
     */
    private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
    /**
     * Enabled only while the table has a selection; see updateButtonStatus.
     */
    private Button editButton;
    private Button testButton;
    private TableViewer viewer;
    /**
     * The parent wizard, cast in init; it supplies the provider, the selected services, the file
     * path, the paste flags, array renaming and the verify page.
     */
    private ImportWebServiceWizard parentWiz;
    /**
     * Rows for the table, cleared and refilled in place by initServices; getOperations hands out
     * this same list, not a copy.
     */
    private List<WebServiceOperationDescriptor> operations = new ArrayList<WebServiceOperationDescriptor>();
    private Map<String, String> connectionStatus = new HashMap<String, String>(); // key: service + * + operation name
                                                                                 // value: status
    private boolean changed;
    private WebServiceProviderDescriptor provider;
    private final TLUtil tlUtil = TLUtil.getInstance();
    /**
     * Decorators included in the last rebuild; initServices compares its size with the wizard's
     * current selection to spot a changed selection.
     */
    private final List<ImportWebServiceDecorator> cachedServices = new ArrayList<ImportWebServiceDecorator>();
    /**
     * Still false while init calls initServices, so that first call cannot take the size-mismatch
     * route; set true right after.
     */
    private boolean initialized = false;
    /**
     * Built with the same connectionStatus map that clearStatus edits; status queries, logon
     * checks and the error and conflict counts all come from this helper.
     */
    private TestOperationConnections testOperationConnections = new TestOperationConnections(connectionStatus);
    /**
     * Created only when the wizard is not pasting, as a disabled field that shows the chosen file.
     */
    private Text filePath;

    /**
     * Creates the page.
     * 
     * @param wizard
     *            the wizard this page may be used in.
     */
    public ImportWebServiceOperationsPage(Wizard wizard) {
        super(Messages.ExportService_Page_Title);
        setDescription(Messages.ImportService_ConfigurePage_Description);
        init(wizard);

    }

    public ImportWebServiceOperationsPage(Wizard wizard, String title, String desc) {
        super(title);
        setDescription(desc);
        init(wizard);

    }

    /**
     * The wizard must be an ImportWebServiceWizard, or the cast throws ClassCastException. The
     * page starts incomplete, and since changed and initialized are both false here, this
     * initServices call builds nothing; the first real rebuild comes from a later refresh or a
     * paste.
     */
    private void init(Wizard wizard) {
        parentWiz = (ImportWebServiceWizard) wizard;

        provider = parentWiz.getProvider();
        setTitle(""); //$NON-NLS-1$
        setPageComplete(false);
        initServices();
        initialized = true;
    }

    /**
     * The callback used to create the GUI.
     */
    @Override
    public void createControl(Composite parent) {
        // Lays out, in one column, the location group, the operations table with its Edit button
        // beside it, and the test group.
        Composite panel = new Composite(parent, SWT.NONE);
        setControl(panel);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(panel);

        // ************** Group for path selection ******************

        Group grpeq1 = new Group(panel, SWT.NONE);
        grpeq1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grpeq1.setText(Messages.ImportService_Location);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(grpeq1);

        // The path field exists only for file imports; refresh uses the same isPaste check before
        // it touches filePath.
        if (!parentWiz.isPaste()) {
            filePath = new Text(grpeq1, SWT.NONE);
            filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            filePath.setText(parentWiz.getFilePage().getFilePath());
            filePath.setEnabled(false);
            // Attaches a hidden error decoration, kept in decoratorMap under this control.
            createControlDecoration(filePath);
        }

        // ************** Group for Web service operations ******************
        Group grp = new Group(panel, SWT.NONE);
        grp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grp.setText(Messages.Web_Service_Operation);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(grp);

        Composite compT = new Composite(grp, SWT.NONE);
        GridData gdT = new GridData(GridData.FILL_BOTH);
        // Spans both columns of the group so the table composite gets the full width.
        gdT.horizontalSpan = 2;
        compT.setLayoutData(gdT);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).generateLayout(compT);

        // ************** Table viewer ******************

        viewer = new TableViewer(compT, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
                | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Fixed height of 200 pixels; rows beyond that scroll.
        gd.heightHint = 200;
        Table table = viewer.getTable();
        table.setLayoutData(gd);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // create columns
        TableColumn col01 = new TableColumn(table, SWT.LEFT, 0);
        // Eight columns in fixed order, with headers from indices 0 to 7 of the shared names
        // array, so that array needs at least eight entries or indexing throws.
        col01.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[0]);
        col01.setWidth(75);
        TableColumn col02 = new TableColumn(table, SWT.LEFT, 1);
        col02.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[1]);
        col02.setWidth(150);
        TableColumn col03 = new TableColumn(table, SWT.LEFT, 2);
        col03.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[2]);
        col03.setWidth(150);
        TableColumn col04 = new TableColumn(table, SWT.LEFT, 3);
        col04.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[3]);
        col04.setWidth(100);
        TableColumn col05 = new TableColumn(table, SWT.LEFT, 4);
        col05.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[4]);
        col05.setWidth(100);
        TableColumn col06 = new TableColumn(table, SWT.LEFT, 5);
        col06.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[5]);
        col06.setWidth(150);
        TableColumn col07 = new TableColumn(table, SWT.LEFT, 6);
        col07.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[6]);
        col07.setWidth(50);
        TableColumn col08 = new TableColumn(table, SWT.LEFT, 7);
        col08.setText(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES[7]);
        col08.setWidth(150);

        // Hash lookup maps operation objects to rows during refresh, which relies on the
        // descriptors' equals and hashCode.
        viewer.setUseHashlookup(true);
        viewer.setColumnProperties(ViewerConstants.WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES);
        viewer.setContentProvider(new WebServiceViewerDBConnectionContentProvider());
        viewer.setLabelProvider(new WebServiceViewerDBConnectionLabelProvider(this));
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Keeps the Edit button and the wizard buttons in step with the selection.
                updateButtonStatus();
            }
        });

        // ************** Edit button ******************
        Composite btnComposite = new Composite(compT, 0);
        btnComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(btnComposite);

        editButton = new Button(btnComposite, SWT.PUSH);
        editButton.setText(Messages.Edit);
        GridData gd33 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        editButton.setLayoutData(gd33);
        editButton.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("unchecked")
            @Override
            public void widgetSelected(SelectionEvent event) {

                List<WebServiceOperationDescriptor> selected = new ArrayList<WebServiceOperationDescriptor>();

                // collect the selected operations
                IStructuredSelection selection = ((IStructuredSelection)viewer.getSelection());
                WebServiceOperationDescriptor descriptor = null;
                // Collects the selection in table order; when the loop ends, descriptor holds the
                // last selected operation, whose connection is cloned to seed the dialog.
                for (@SuppressWarnings("rawtypes")
                Iterator it = selection.iterator(); it.hasNext();) {
                    descriptor = (WebServiceOperationDescriptor)it.next();
                    selected.add(descriptor);
                }

                if (selected.size() > 0) {

                    ImportWebServiceOperationModifyWizard wiz = null;
                    String oldSvcName = null;

                    // With several rows the dialog gets the whole list and oldSvcName is empty;
                    // with one row it gets that operation, and its current name is kept to detect
                    // a rename.
                    if (selected.size() > 1) {
                        wiz = new ImportWebServiceOperationModifyWizard((MvConnectionDescriptor)descriptor.getMvConnection()
                                .clone(), selected);
                        oldSvcName = "";
                    } else {
                        wiz = new ImportWebServiceOperationModifyWizard((MvConnectionDescriptor)descriptor.getMvConnection()
                                .clone(), descriptor);
                        oldSvcName = descriptor.getName();
                    }

                    WizardDialog dialog = new WizardDialog(getShell(), wiz);

                    // Cancel changes nothing. On OK the edited server values are copied field by
                    // field into the real connection objects, since the dialog was given a clone.
                    if (dialog.open() == Window.OK) {

                        MvConnectionDescriptor server = wiz.getServer();
                        String connectionName = server.getName();
                        String host = server.getHost();
                        String port = server.getPort();
                        String user = server.getUser();
                        String password = server.getPassword();
                        boolean useSSL = server.getUseSSL();
                        MvDatabase dbType = server.getType();
                        String database = server.getConnectionOptions();
                        int minConnections = server.getMinConnections();
                        int maxConnections = server.getMaxConnections();
                        int idleTimeout = server.getIdleTimeOut();

                        // Account name and password come from the modify wizard itself, not from
                        // the server descriptor.
                        String account = wiz.getAccount();
                        String password2 = wiz.getAccountPassword();

                        // Every selected operation receives the same server settings, so all of
                        // them end up with one connection definition.
                        if (selected.size() > 1) {
                            for (int i = 0; i < selected.size(); i++) {

                                MvConnectionDescriptor descriptor2 = selected.get(i).getMvConnection();

                                descriptor2.setName(connectionName);
                                descriptor2.setHost(host);
                                descriptor2.setPort(port);
                                descriptor2.setUser(user);
                                descriptor2.setPassword(password);
                                descriptor2.setType(dbType);
                                descriptor2.setConnectionOptions(database);
                                descriptor2.setUseSSL(useSSL);

                                // An empty account leaves each operation's own account and
                                // password as they were; account is taken to be non-null.
                                if (account.length() > 0) {

                                    selected.get(i).setMvAccount(account);
                                    selected.get(i).setMvAccountPassword(password2);
                                }
                                descriptor2.setMinConnections(minConnections);
                                descriptor2.setMaxConnections(maxConnections);
                                descriptor2.setIdleTimeOut(idleTimeout);
                            }
                        } else {

                            MvConnectionDescriptor descriptor2 = descriptor.getMvConnection();

                            descriptor2.setName(connectionName);
                            descriptor2.setHost(host);
                            descriptor2.setPort(port);
                            descriptor2.setUser(user);
                            descriptor2.setPassword(password);
                            descriptor2.setType(dbType);
                            descriptor2.setConnectionOptions(database);
                            descriptor2.setUseSSL(useSSL);
                            
                            descriptor2.setMinConnections(minConnections);
                            descriptor2.setMaxConnections(maxConnections);
                            descriptor2.setIdleTimeOut(idleTimeout);

                            // If the single operation's name now differs from the one captured
                            // before the dialog, the wizard renames its arrays from the old
                            // service and operation pair to the new name within the same service.
                            if (!oldSvcName.equals(descriptor.getName())) {
                                String serviceName = descriptor.getServiceName();
                                parentWiz.renameArrays(serviceName, oldSvcName, serviceName, descriptor.getName());
                            }
                        }

                        if (viewer != null) {

                            // Resets the input with a fresh array so the table shows edited or
                            // renamed rows.
                            viewer.setInput(operations.toArray(new WebServiceOperationDescriptor[operations.size()]));
                        }

                        // Retain min, max, timeout if connection name and host match for another operation

                        for (Iterator<WebServiceOperationDescriptor> itt = operations.iterator(); itt.hasNext();) {
                            // Any other operation whose connection has the same name and host also
                            // takes the new min, max and idle timeout, keeping pool settings
                            // uniform per connection; for example, editing connection A on host h
                            // to 2, 10 and 60 updates every A on h.
                            WebServiceOperationDescriptor operationDescriptor = (WebServiceOperationDescriptor)itt.next();
                            MvConnectionDescriptor descriptor22 = operationDescriptor.getMvConnection();
                            if (descriptor22.getName().equals(connectionName) && descriptor22.getHost().equals(host)) {
                                descriptor22.setMinConnections(minConnections);
                                descriptor22.setMaxConnections(maxConnections);
                                descriptor22.setIdleTimeOut(idleTimeout);
                            }
                        }

                        // Marks both pages changed, then retests so statuses and Next reflect the
                        // edit.
                        ImportWebServiceOperationsPage.this.setChanged(true);
                        testConnections();

                    }
                }

            }
        });

        // ************** Test Button ******************
        Group grpT = new Group(panel, SWT.NONE);
        grpT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(grpT);

        testButton = new Button(grpT, SWT.PUSH);
        testButton.setText(Messages.ImportService_Test_Connections);
        testButton.setLayoutData(new GridData(SWT.LEFT));
        testButton.setSize(150, 30);

        testButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {

                // Retests every listed operation on demand.
                testConnections();
            }
        });

        // Force generation of operations on paste operation
        if (parentWiz.isPasteOperation()) {
            // A paste always rebuilds, whatever changed or the cached size say, and since the
            // viewer exists by now the rows are shown and tested at once.
            initServices(true);
        }
    }

    private void createControlDecoration(Control control)
    {
        // Places an error icon at the top left of the control, hidden until code that finds it in
        // decoratorMap shows it; a second call for the same control replaces the map entry.
        ControlDecoration decoration = new ControlDecoration(control,
            SWT.TOP | SWT.LEFT);
        decoration.setImage(FieldDecorationRegistry.getDefault()
            .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
            .getImage());
        decoration.hide();
        decoratorMap.put(control, decoration);
    }

    /**
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }

    @Override
    public boolean canFlipToNextPage() {

        // Next is allowed only when every operation's status equals the Successful message, and
        // the first mismatch ends the scan; an empty operations list allows flipping.
        boolean flip = true;

        for (WebServiceOperationDescriptor operationDescriptor : operations) {
            if (!getConnectionStatus(operationDescriptor).equals(Messages.Successful)) {
                flip = false;
                break;
            }
        }

        return flip;
    }

    /**
     * Returns the live list, so callers see later rebuilds, and anything they change in it changes
     * this page's rows.
     */
    public List<WebServiceOperationDescriptor> getOperations() {

        return operations;
    }

    public void refresh() {

        // Updates the shown path before rebuilding; initServices only rebuilds if changed is set
        // or the number of selected services differs from the last rebuild.
        if (!parentWiz.isPaste()) {
            filePath.setText(parentWiz.getFilePath());
        }

        initServices();
    }

    public void setChanged(boolean changed) {

        // Also forwards the flag to the verify page; true here makes the next initServices call
        // rebuild.
        this.changed = changed;
        parentWiz.getVerifyPage().setChanged(changed);

    }

    public void clearStatus(WebServiceDescriptor service) {

        // Removes the stored status of each operation of the given service, using the same
        // service*name key that getStatusKey builds.
        for (int i = 0; i < service.getWebServiceOperationCount(); i++) {
            WebServiceOperationDescriptor operationDescriptor = service.getWebServiceOperation(i);
            connectionStatus.remove(getStatusKey(operationDescriptor));
        }

    }

    public String getConnectionStatus(WebServiceOperationDescriptor operationDescriptor) {

        // Status strings come from the helper; canFlipToNextPage and canConnect compare them with
        // Messages.Successful.
        return testOperationConnections.getConnectionStatus(operationDescriptor);
    }

    public boolean canConnect(WebServiceOperationDescriptor operationDescriptor) {

        return getConnectionStatus(operationDescriptor).equals(Messages.Successful);
    }

    public boolean canLogon(WebServiceOperationDescriptor operationDescriptor) {

        return testOperationConnections.canLogon(operationDescriptor);
    }

    private void initServices() {
        // The normal path: rebuild only when something changed.
        initServices(false);
    }

    @SuppressWarnings("unchecked")
    private void initServices(boolean pasteOperation) {
        // Any exception from the wizard or provider ends the rebuild and is reported, leaving
        // operations with whatever was added so far; the page is marked changed so it rebuilds again.
        try {
            // Rebuilds when the caller forces a paste, when changed is set, or, after init, when
            // the selection count differs from the cached count. The check compares counts only;
            // for example, two services cached and two selected means no rebuild unless changed is
            // set.
            if (pasteOperation || (changed || (initialized && cachedServices.size() != parentWiz.getSelectedServices().size()))) {
                // Cleared first, so an exception below can set it back to true and the next call
                // retries.
                changed = false;
                List<ImportWebServiceDecorator> selectedServices = parentWiz.getSelectedServices();
                // The argument only forces entry; whether names are made unique depends on the
                // wizard's current paste flag.
                pasteOperation = parentWiz.isPasteOperation();
                operations.clear();
                cachedServices.clear();

                for (ImportWebServiceDecorator decorator : selectedServices) {

                    WebServiceDescriptor selService = decorator.getWebServiceDescriptor();
                    String newWsName = decorator.getNewName();

                    // Pool settings looked up per connection name; the map is new for each
                    // service, so lookups are shared only among one service's operations.
                    Map<String, String> poolSizes = new HashMap<String, String>();

                    // cache the data for the preference pool settings
                    for (int i = 0; i < selService.getWebServiceOperationCount(); i++) {
                        WebServiceOperationDescriptor operation = selService.getWebServiceOperation(i);
                        String operationName = operation.getName();
                        String newOperationName = operationName;

                        if (pasteOperation) { // Rename Web service operations if requested
                            // Finds the first free name, trying the original first and then name1,
                            // name2 and so on; if getList and getList1 already exist under the new
                            // service name, the operation becomes getList2.
                            for (int j = 0; tlUtil.webServiceOperationExists(provider, newWsName, newOperationName); newOperationName = operationName
                                    + String.valueOf(++j))
                                ;
                        }

                        // Binds the operation to the target provider and to the new service name
                        // and descriptor before it is listed.
                        operation.setProvider(provider);
                        operation.setServiceName(newWsName);
                        operation.setService(selService);

                        if (!operationName.equals(newOperationName)) {
                            // Array definitions registered under the old operation name follow the
                            // rename.
                            parentWiz.renameArrays(newWsName, operationName, newWsName, newOperationName);
                            operation.setName(newOperationName);
                        }

                        try {
                            // separated pool settings by connection name
                            if (operation.getMvConnection() != null) {
                                String dataSourceName = operation.getMvConnection().getName();
                                // A null lookup result is not cached, so the next operation with
                                // that connection name asks again.
                                String poolSize = poolSizes.get(dataSourceName);

                                if (poolSize == null) {
                                    poolSize = tlUtil.getDataSourcePoolSettings(operation);

                                    if (poolSize != null) {
                                        poolSizes.put(dataSourceName, poolSize);
                                    }

                                }

                                if ((poolSize != null) && (poolSize.length() > 0)) {
                                    // Settings have the form min/max/idle, e.g. 2/10/60000 gives
                                    // min 2, max 10 and idle timeout 60000 / 1000 = 60 by integer
                                    // division; fewer than three parts leave the connection
                                    // unchanged.
                                    String[] settings = poolSize.split("/");

                                    if (settings.length > 2) {
                                        MvConnectionDescriptor dataSource = operation.getMvConnection();
                                        dataSource.setMinConnections(Integer.parseInt(settings[0]));
                                        dataSource.setMaxConnections(Integer.parseInt(settings[1]));
                                        dataSource.setIdleTimeOut(Integer.parseInt(settings[2]) / 1000);
                                    }
                                }

                            }
                        } catch (Exception ex) {
                            // A bad number or a failed lookup only skips the pool settings; the
                            // operation is still added below.
                            ex.printStackTrace();
                        }

                        operations.add(operation);
                    }

                    // Recorded only after all its operations were added, so cachedServices counts
                    // completed services.
                    cachedServices.add(decorator);
                }

                if (viewer != null) {

                    // Before createControl the viewer is null, so a rebuild then only fills the
                    // lists; showing and testing happen once the table exists.
                    viewer.setInput(operations.toArray(new WebServiceOperationDescriptor[operations.size()]));
                    testConnections();
                    parentWiz.getVerifyPage().setChanged(true);
                }

            }
        } catch (Exception ex) {
            changed = true;
            ex.printStackTrace();
            MessageDialog.openError(getShell(), Messages.Error, ex.getMessage());
        }

    }

    private void testConnections() {

        // Runs the helper's tests in a forked, non-cancelable progress dialog that blocks the page
        // until they finish.
        ProgressMonitorDialog d = new ProgressMonitorDialog(getShell());

        try {
            d.run(true, false, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) {
                    // The helper receives the live operations list, not a copy, while it runs on a
                    // background thread.
                    testOperationConnections.testConnections(operations, monitor);
                }
            });

        } catch (Exception excp) {
            // A failure in the run is shown, but the refresh and the checks below still happen.
            MessageDialog.openError(getShell(), Messages.Error, excp.getMessage());
        }

        if (viewer != null) {
            // Refreshes with label updates so each row shows its new status.
            viewer.refresh(true, true);
        }

        // Updates the buttons after the run so Next reflects the new statuses.
        updateButtonStatus();

        // Nonzero conflict and error counts from the helper each open a dialog, so both can appear
        // after one run.
        if (testOperationConnections.getConnectionConflict() != 0) {

            MessageDialog.openError(getShell(), Messages.Error,
                    "Imported connection(s) conflict with existing connections.");
        }

        if (testOperationConnections.getConnectionErrors() != 0) {

            MessageDialog.openError(getShell(), Messages.Error, "Please correct the connection errors before continuing.");
        }

    }

    private String getStatusKey(WebServiceOperationDescriptor wsodArg) {

        // For example, service Orders and operation getList give the key Orders*getList.
        return wsodArg.getServiceName() + "*" + wsodArg.getName();
    }

    private void updateButtonStatus() {

        // Any exception while updating is ignored, leaving the buttons as they were.
        try {

            // Edit is usable with any non-empty selection, one row or many; updateButtons then
            // makes the wizard ask canFlipToNextPage again.
            ISelection sel = viewer.getSelection();

            if (!sel.isEmpty()) {
                editButton.setEnabled(true);
            } else {
                editButton.setEnabled(false);
            }
            getWizard().getContainer().updateButtons();

        } catch (Exception ex) {
        }

    }

}
