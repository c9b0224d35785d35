/*
 * Edits one web service operation in an Eclipse editor, building either a subroutine form or an
 * AQL query form depending on the operation's type, plus a JSON/XML content type choice for REST
 * services. Provider, service and MV server details are shown read-only. The editable parts work
 * on a cloned subroutine or AQL descriptor and on the local selectionModels and sortModels lists,
 * and each edit rebuilds the AQL preview and marks the part dirty. On save, a connection is opened
 * and tested, the stored operation is removed under the name it was loaded or last saved under,
 * and the rebuilt descriptor is added back. A change to only the pool settings just recreates the
 * data source. createPartControl must run after init, because every builder reads the operation
 * set there.
 */
package com.soltanor.mv.tool.editor;

import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.SelectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SortDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.provider.AqlOutputContentProvider;
import com.soltanor.mv.tool.provider.AqlOutputLabelProvider;
import com.soltanor.mv.tool.provider.AqlSelectionLabelProvider;
import com.soltanor.mv.tool.provider.AqlSortLabelProvider;
import com.soltanor.mv.tool.provider.SelectionModel;
import com.soltanor.mv.tool.provider.SortModel;
import com.soltanor.mv.tool.provider.SubroutineViewerContentProvider;
import com.soltanor.mv.tool.provider.SubroutineViewerLabelProvider;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.ui.AdvancedPoolSettingDialog;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.view.ServiceProvidersView;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class WebServiceOperationEditorPart extends EditorPart {

    /**
     * Identifier string of this editor part; nothing in this class reads it.
     */
    public static String EDITOR_ID = "com.soltanor.mv.tool.WebServiceOperationEditor"; //$NON-NLS-1$
    /**
     * Descriptor taken from the editor input in init. The widgets edit clones and local lists, and
     * only doSave writes name, content type, subroutine or AQL back onto it.
     */
    private WebServiceOperationDescriptor operation; 
    private WebServiceOperationEditorInput editorInput;
    private Combo subroutineCombo;
    private Combo fileNameCombo;
    private Text statementText;
    private Text operationNameText;
    private CheckboxTableViewer outputViewer;
    private TableViewer viewer;
    private TableViewer selectionViewer;
    private TableViewer sortViewer;
    /**
     * Set by nearly every editing listener and cleared only at the end of a successful doSave.
     * Together with poolSettingsModified it decides what isDirty reports.
     */
    private boolean dirty;
    /**
     * Working subroutine copy, first cloned from the operation by setSubroutineValues and replaced
     * by the server's result whenever getSubroutineArguments succeeds; doSave stores it on the
     * operation.
     */
    private SubroutineDescriptor subroutineDescriptor;
    /**
     * Working AQL copy cloned in setAqlValues, or a fresh descriptor holding only the file name
     * after the file combo changes; doSave clears and refills its output, selection and sort
     * before storing it.
     */
    private AqlDescriptor aqlDescriptor;
    /**
     * Set from the operation in createPartControl; doSave branches on it, so the SUB and AQL save
     * paths both depend on the part's controls having been built.
     */
    private OperationType type;
    /**
     * Cache of the current file's attribute definitions. getAttributeList fetches from the server
     * only while this list is empty, so a file change must clear it first or the old file's
     * attributes come back.
     */
    private List<MVADIDefinition> attributeList = new ArrayList<MVADIDefinition>();
    /**
     * Rows of the selection tab in display order. The first row's logical operator is kept null;
     * every other row carries one, and doSave writes "AND" for row 0.
     */
    private List<SelectionModel>	selectionModels = new ArrayList<SelectionModel>();
    /**
     * Rows of the sort tab in display order; SortContentProvider hands this list to sortViewer, so
     * a refresh after any list change shows it.
     */
    private List<SortModel>			sortModels = new ArrayList<SortModel>();
    private Button subroutineAddButton;
    private Button subroutineEditButton;
    private Button subroutineDeleteButton;
    
    /**
     * Buttons suffixed 2 act on the selection-criteria tab, those suffixed 3 on the sort-criteria
     * tab.
     */
    private Button aqlAddButton2;
    private Button aqlRemoveButton2;
    private Button aqlMoveUpButton2;
    private Button aqlMoveDownButton2;
    
    private Button aqlAddButton3;
    private Button aqlRemoveButton3;
    private Button aqlMoveUpButton3;
    private Button aqlMoveDownButton3;
    private Button advancedButton;
    private Button listButton;
    private Button xmlContentTypeButton;
    private Button jsonContentTypeButton;
    /**
     * Pool values start at -1 and stay there if the data source read in
     * refreshConnectionPoolSettingsFromDataSource fails or returns nothing; doSave copies whatever
     * is held here onto the connection descriptor.
     */
    private int minConnections = -1;
	private int maxConnections = -1;
	private int idleTimeout	   = -1;
	/**
	 * Raised only through setDirtyPool after the advanced dialog returns OK. Kept apart from dirty
	 * so that a pool-only change skips the remove/add cycle in doSave and only recreates the data
	 * source.
	 */
	private boolean poolSettingsModified = false;
	private Map<Account, List<String>> accountMap = new HashMap<Account, List<String>>();
	/**
	 * Subroutine names filled by the List button's background runnable and read on the UI thread
	 * once it finishes; reset to null before each run.
	 */
	private List<String> names;
	private List<ArgumentDescriptor> arguments = new ArrayList<ArgumentDescriptor>();
	/**
	 * Message set by the List runnable when loading fails; the button handler shows it after the
	 * run.
	 */
	private String error;
	/**
	 * Set to false before the List runnable starts and to true in its finally block; the handler
	 * waits on it before reading names and error.
	 */
	private Boolean done;
	private final TLUtil m_TLUtil = TLUtil.getInstance();
    /**
     * Taken from the operation's service in createPartControl; it picks the name label text, the
     * choice label of the operation group, whether the content type radios exist, and how doSave
     * sets the content type.
     */
    private boolean isRest;
    /**
     * Maps a control to its error decoration; validate looks up the decoration of
     * operationNameText here.
     */
    private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

    /**
     * Enables Remove when a selection row is picked, Move Up unless it is the first row, and Move
     * Down unless it is the last. With three rows and index 2 selected, Remove and Move Up are on
     * and Move Down is off; with a single row both move buttons stay off.
     */
    private void updateAqlButtonStatus2() {
        aqlMoveUpButton2.setEnabled(false);
        aqlMoveDownButton2.setEnabled(false);
        aqlRemoveButton2.setEnabled(false);
        
        if (selectionViewer.getSelection().isEmpty() == false) {
            aqlRemoveButton2.setEnabled(true);
            if (selectionViewer.getTable().getSelectionIndex() != 0)
                aqlMoveUpButton2.setEnabled(true);
            if (selectionViewer.getTable().getSelectionIndex() != selectionViewer.getTable().getItemCount()-1)
                aqlMoveDownButton2.setEnabled(true);
        }
    }
    /**
     * Same enabling rule as updateAqlButtonStatus2, applied to the sort tab's table and buttons.
     */
    private void updateAqlButtonStatus3() {
        aqlMoveUpButton3.setEnabled(false);
        aqlMoveDownButton3.setEnabled(false);
        aqlRemoveButton3.setEnabled(false);
        
        if (sortViewer.getSelection().isEmpty() == false) {
            aqlRemoveButton3.setEnabled(true);
            if (sortViewer.getTable().getSelectionIndex() != 0)
                aqlMoveUpButton3.setEnabled(true);
            if (sortViewer.getTable().getSelectionIndex() != sortViewer.getTable().getItemCount()-1)
                aqlMoveDownButton3.setEnabled(true);
        }
    }
    /**
     * Edit and Delete follow whether the argument table has a selection; Add is never disabled
     * here.
     */
    private void updateSubroutineButtonStatus() {
        subroutineEditButton.setEnabled(false);
        subroutineDeleteButton.setEnabled(false);
        if (viewer.getSelection().isEmpty() == false) {
            subroutineEditButton.setEnabled(true);
            subroutineDeleteButton.setEnabled(true);
        }
    }
    
    /**
     * Casts the input, so any other input type throws ClassCastException. When the input is null,
     * neither site nor input is set and operation stays null, which createPartControl does not
     * guard against. The tab title starts as the operation name.
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        
        editorInput = (WebServiceOperationEditorInput)input;
        if (editorInput != null) {
            this.setSite(site);
            this.setInput(editorInput);
            operation = ((WebServiceOperationEditorInput)this.getEditorInput()).getOperation();
        	this.setPartName(operation.getName());
        }
    }

    /**
     * Saves by deleting the stored operation under oldName and then adding the edited one back.
     * Because oldName is the name the operation was last loaded or saved under, a rename is saved under the new
     * name and the entry under the old name goes away. The pool values are copied onto the
     * connection first, so the add step and the data-source step both see the latest pool values.
     */
    public void doSave(IProgressMonitor monitor) {
        // Opened once per save and closed in the finally block, whichever path the save takes.
        XQConnection c = null;
        
        WebServiceProviderDescriptor provider = operation.getProvider();
        
        try {
            c = m_TLUtil.openConnection(provider);
            // Pool values are copied onto the connection even when only dirty is set, so both the
            // add step and createDataSource see the same numbers.
            MvConnectionDescriptor mvConn = operation.getMvConnection();
            mvConn.setMinConnections(getMinConnections());
            mvConn.setMaxConnections(getMaxConnections());
            mvConn.setIdleTimeOut(getIdleTimeout());
            
            // Full save only when the form was edited; the else branch below handles a pool-only
            // change.
            if(dirty) {
                boolean connectionOk = false;
                try {
                    // Any exception from the test is treated the same as a failed test. On failure
                    // an error names the provider, server and account, the monitor is cancelled
                    // and the method returns with both flags unchanged, so the editor stays dirty;
                    // the finally block still closes the connection.
                    connectionOk = m_TLUtil.testConnection(provider, operation.getMvConnection(), operation, c);
                }
                catch (Exception e) {
                }
                if(!connectionOk) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                            Messages.Error, Messages.Web_Service_Provider + " " + provider.getName() + 
                            "; " + Messages.UnableToConnect + " " + operation.getMvConnection().getName() + 
                            " " + operation.getMvAccount());
                    monitor.setCanceled(true);
                    return;
                }
                
                // Fetched before the stored entry is removed and handed to addWebServiceOperation
                // in both branches below.
                Collection collection = m_TLUtil.listDynamicArrays(provider, operation, c);

                // The new name comes from the text field now, while oldName still holds the stored
                // name that the remove calls below need.
                operation.setName(operationNameText.getText());
                
                // REST operations take the radio choice; a SOAP operation is always stored with
                // the XML content type.
                if (isRest) {
                    operation.setDefaultContentType(jsonContentTypeButton.getSelection() 
                            ? WebServiceOperationDescriptor.CONTENT_TYPE_JSON 
                            : WebServiceOperationDescriptor.CONTENT_TYPE_XML);
                }
                else {
                    operation.setDefaultContentType(WebServiceOperationDescriptor.CONTENT_TYPE_XML);
                }
                
                // Two progress units: remove the stored entry under oldName, then attach the
                // working subroutine descriptor and add the operation again.
                if (type.equals(OperationType.SUB)) {
                    monitor.beginTask(this.getPartName(), 2);
                    WSConfigurationProvider.getInstance().getWSConfiguration()
                    .removeWebServiceOperation(
                            operation.getProviderName(), operation.getServiceName(),
                            oldName, c, true);
                    monitor.worked(1);
                    
                    operation.setSubroutine(subroutineDescriptor);
                    
                    WSConfigurationProvider.getInstance().getWSConfiguration()
                    .addWebServiceOperation(operation.getProviderName(),
                            operation.getServiceName(),
                            operation, collection, c, false, false);
                    monitor.worked(1);
                    monitor.done();
                }
                else if (type.equals(OperationType.AQL)) {
                    // Three progress units: remove the stored entry, rebuild the AQL descriptor
                    // from the widgets, then add the operation again. The trailing boolean flags
                    // passed to addWebServiceOperation differ from the SUB branch.
                    monitor.beginTask(this.getPartName(), 3);
                    WSConfigurationProvider.getInstance().getWSConfiguration()
                    .removeWebServiceOperation(
                            operation.getProviderName(), operation.getServiceName(),
                            oldName, c, true);
                    monitor.worked(1);

                    // All three lists are emptied before they are rebuilt, so rows removed in the
                    // editor do not survive in the saved descriptor.
                    aqlDescriptor.clearOutput();
                    aqlDescriptor.clearSelection();
                    aqlDescriptor.clearSort();
                    
                    // Output comes from the checked rows only. A display name is stored only when
                    // set and different from the attribute id: id CITY with display name "Town"
                    // stores both, while display name "CITY" stores the id alone.
                    for (Object obj : outputViewer.getCheckedElements()) {
                        if(obj instanceof MVADIDefinition) {
                            MVADIDefinition definition = (MVADIDefinition) obj;
                            OutputDescriptor descriptor = new OutputDescriptor();
                            descriptor.setAttributeName(definition.getId());
                            if(definition.getDisplayName() != null && !definition.getId().equals(definition.getDisplayName())) {
                                descriptor.setDisplayName(definition.getDisplayName());
                            }
                            aqlDescriptor.addOutput(descriptor);
                        }
                    }
                    // Row 0 always gets "AND" because the editor keeps that row's operator null.
                    // Relational operators are converted with convertAQLOperatorToAlt, the reverse
                    // of the convertAQLOperatorFromAlt call in setAqlValues.
                    int modelCount = selectionModels.size();
                    for (int i=0; i<modelCount; i++) {
                        SelectionModel model = selectionModels.get(i);
                        SelectionDescriptor descriptor = new SelectionDescriptor();
                        if(i==0) {
                            descriptor.setLogicalOperator("AND");
                        }
                        else {
                            descriptor.setLogicalOperator(model.getLogicalOperator());
                        }
                        descriptor.setAttributeName(model.getAttributeName());
                        descriptor.setRelationalOperator(m_TLUtil.convertAQLOperatorToAlt(model.getRelationalOperator()));
                        descriptor.setValue(model.getValue());
                        aqlDescriptor.addSelection(descriptor);
                    }
                    
                    // Sort rows are read from the table items, whose order matches sortModels
                    // because the content provider returns that list in order. The sort order is
                    // converted to its internal name, the reverse of getExternalSortName used when
                    // loading.
                    for (TableItem item : sortViewer.getTable().getItems()) {
                        SortModel data = (SortModel)item.getData();
                        SortDescriptor descriptor = new SortDescriptor();
                        descriptor.setAttributeName(data.getAttributeName());
                        descriptor.setSortOrder(ProviderUtility.getInternalSortName(data.getSortOrder()));
                        aqlDescriptor.addSort(descriptor);
                    }
                    
                    operation.setAql(aqlDescriptor);
                    monitor.worked(1);
                    WSConfigurationProvider.getInstance().getWSConfiguration()
                    .addWebServiceOperation(operation.getProviderName(),
                            operation.getServiceName(),
                            operation, collection, c, true, false);
                    monitor.worked(1);
                    monitor.done();
                }
                // After a rename, the providers view is refreshed if it is open so that its tree
                // shows the new name.
                if (!oldName.equals(operation.getName())) {
                    ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID); 
                    if (view != null) {
                        view.getCommonViewer().refresh();
                    }
                }
            }
            else if(poolSettingsModified) {
            	m_TLUtil.createDataSource(provider, mvConn, c, false);
            }
            // Flags are cleared and oldName is advanced only after every step succeeded, so the
            // next save removes the entry under the name just written.
            setDirty(false);
            poolSettingsModified = false;
            this.setPartName(operation.getName());
            oldName = operation.getName();
            firePropertyChange(PROP_DIRTY);
        }
        catch (Exception e) {
            LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                    Messages.Error, e.getLocalizedMessage());
            monitor.setCanceled(true);
            monitor.done();
        } finally {
            // A failure to close is only logged, so it never replaces the outcome of the save.
            if(c != null)
                try {
                    m_TLUtil.closeConnection(c);
                } catch (XQException e) {
                    LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
                }
        }
    }
    /**
     * Empty because isSaveAsAllowed returns false, so Save As is not offered for this editor.
     */
    public void doSaveAs() {
    }
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Reports dirty for either form edits or pool edits, so saving is offered after a pool-only
     * change too.
     */
    public boolean isDirty() {
        if (dirty || poolSettingsModified)
        	return true;
        else
        	return false;
    }
    
    /**
     * Name under which the operation is currently stored. It is recorded at the end of
     * createPartControl and after each successful save, and doSave removes the stored entry by
     * this name.
     */
    private String oldName;
    /**
     * Set when the subroutine combo gains focus and cleared when it loses focus, so the reload
     * check in focusLost runs once per focus visit.
     */
    private boolean promptToReloadSubArgs;
    /**
     * Attached only to the operation name field. validate updates the error decoration first, then
     * the part is marked dirty whether or not the name passed.
     */
    private ModifyListener modifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            
            validate();
            setDirty(true);
        }
    };
    
    /**
     * Builds the form inside a scrolled composite whose minimum size of 800 by 750 makes the
     * scrollbars appear when the editor is smaller. The read-only groups come first, then the AQL
     * or SUB group chosen by the operation type, then the REST content-type group. Pool values are
     * read last, and oldName is recorded at the end.
     */
    public void createPartControl(Composite parent) {
        
        ScrolledComposite  sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        sc.setMinWidth(800);
        sc.setMinHeight(750);

        Composite composite = new Composite(sc, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        
        Group webGroup = new Group(composite, SWT.NONE);
        webGroup.setText("Web Service");
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(webGroup);
        webGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label label = new Label(webGroup, SWT.NONE);
        label.setText("Provider");
        Text text = new Text(webGroup, SWT.BORDER);
        text.setText(operation.getProviderName());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(webGroup, SWT.NONE);
        label.setText("Service Name");
        text = new Text(webGroup, SWT.BORDER);
        text.setText(operation.getServiceName());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);
        
        // Must be set before the label below and before the content-type group, which both read
        // it.
        isRest = operation.getService().getIsRest();
        label = new Label(webGroup, SWT.NONE);
        label.setText((isRest ? "Resource Name" : "Operation Name"));
        operationNameText = new Text(webGroup, SWT.BORDER);
        operationNameText.setText(operation.getName());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        operationNameText.setLayoutData(gridData);
        createControlDecoration(operationNameText); 
        operationNameText.addModifyListener(modifyListener); 

        // Read-only details of the MV connection; none of these fields feed back into the
        // operation on save.
        MvConnectionDescriptor mvConn = operation.getMvConnection();
        
        Group group = new Group(composite, SWT.NONE);
        group.setText("MV Server (MVSP)");
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(group);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        label = new Label(group, SWT.NONE);
        label.setText("Server Name       ");
        text = new Text(group, SWT.BORDER);
        text.setText(mvConn.getName());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(group, SWT.NONE);
        label.setText("User ID");
        text = new Text(group, SWT.BORDER);
        text.setText(mvConn.getUser());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(group, SWT.NONE);
        label.setText("Host");
        text = new Text(group, SWT.BORDER);
        text.setText(mvConn.getHost());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(group, SWT.NONE);
        label.setText("Host Port");
        text = new Text(group, SWT.BORDER);
        text.setText(mvConn.getPort());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(group, SWT.NONE);
        label.setText("Database");
        text = new Text(group, SWT.BORDER);
        text.setText(mvConn.getType().toString());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        label = new Label(group, SWT.NONE);
        label.setText("Account");
        text = new Text(group, SWT.BORDER);
        text.setText(operation.getMvAccount());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);
        
        label = new Label(group, SWT.NONE);
        label.setText(Messages.Use_SSL_Connection);
        Button sslButton = new Button(group, SWT.CHECK);
        sslButton.setSelection(mvConn.getUseSSL());
        sslButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sslButton.setEnabled(false);
        advancedButton = new Button(group, SWT.PUSH);
        advancedButton.setText(com.soltanor.mv.tool.ui.Messages.Advanced);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 4;
        advancedButton.setLayoutData(gd);
        advancedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The pool values are reloaded from the data source only while no unsaved pool
                // edit exists, so reopening the dialog shows the values the user last chose
                // instead of the stored ones.
                if(!poolSettingsModified)
                {
                	refreshConnectionPoolSettingsFromDataSource();
                }
                AdvancedPoolSettingDialog apsd = 
                	new AdvancedPoolSettingDialog(getSite().getShell(), getMinConnections(), 
                		getMaxConnections(), getIdleTimeout());
                
                // A return of 0 is Window.OK. Cancel leaves the values and the pool flag
                // untouched.
                if(apsd.open() == 0)
				{
					setMinConnections(apsd.getMinConnections());
					setMaxConnections(apsd.getMaxConnections());
					setIdleTimeout(apsd.getIdleTimeout());
					setDirtyPool(true);
				}
            }
        });
        text.setText(operation.getMvAccount());
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setEditable(false);

        // Only AQL and SUB get an operation group; for any other type neither branch runs and
        // doSave writes nothing for it.
        type = operation.getOperationType();
        
        if(type.equals(OperationType.AQL)) {
            Group opGroup = new Group(composite, SWT.NONE);
            
            opGroup.setText(isRest ? WebServiceOperationDescriptor.REST_CHOICES[0] 
                : WebServiceOperationDescriptor.SOAP_CHOICES[0]);
            
            GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(opGroup);
            opGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            
            label = new Label(opGroup, SWT.NONE);
            label.setText("File Name");
            // The combo has to exist before the tabs, because getAttributeList reads its text. The
            // statement box has to exist before setAqlValues, whose last step writes the preview
            // into it.
            createAqlCombo(opGroup);
            createAqlViewer(opGroup);
            createAqlStatement(opGroup);
            setAqlValues();
            // Button states are set after the rows are loaded, so the buttons start in line with
            // the loaded rows.
            updateAqlButtonStatus2();
            updateAqlButtonStatus3();
        }
        else if (type.equals(OperationType.SUB)) {
            Group opGroup = new Group(composite, SWT.NONE);
            
            opGroup.setText(isRest ? WebServiceOperationDescriptor.REST_CHOICES[1] 
                : WebServiceOperationDescriptor.SOAP_CHOICES[1]);
            // Three columns: label, combo and List-button composite. The invisible label on the
            // next row fills the first column so the argument table lines up under the combo.
            GridLayoutFactory.swtDefaults().numColumns(3).spacing(10, 5).generateLayout(opGroup);
            opGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            label = new Label(opGroup, SWT.NONE);
            label.setText("Subroutine");
            createSubroutineCombo(opGroup);
            label = new Label(opGroup, SWT.NONE);
            label.setText("         ");
            label.setVisible(false);
            createSubroutineViewer(opGroup);
            // Needs both the combo and the argument viewer built above, since it fills both.
            setSubroutineValues();
            updateSubroutineButtonStatus();
        }
        
        if (isRest) {
            Group cntGroup = new Group(composite, SWT.NONE);
            
            cntGroup.setText(com.soltanor.mv.tool.ui.Messages.Web_Service_Resource_Default_ContentType);
            cntGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(cntGroup);

            String defaultContentType = operation.getDefaultContentType();
            // JSON is preselected only when the stored type equals the JSON constant exactly; a
            // null or any other value preselects XML.
            boolean isJson = ((defaultContentType != null) 
                && defaultContentType.equals(WebServiceOperationDescriptor.CONTENT_TYPE_JSON));
            jsonContentTypeButton = new Button(cntGroup, SWT.RADIO);
            jsonContentTypeButton.setText(com.soltanor.mv.tool.ui.Messages.Web_Service_Resource_JSON_ContentType);
            jsonContentTypeButton.setSelection(isJson);
            // Either radio only marks the part dirty; doSave reads jsonContentTypeButton's
            // selection to pick the type.
            jsonContentTypeButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setDirty(true);
                }
            });
            
            xmlContentTypeButton = new Button(cntGroup, SWT.RADIO);
            xmlContentTypeButton.setText(com.soltanor.mv.tool.ui.Messages.Web_Service_Resource_XML_ContentType);
            xmlContentTypeButton.setSelection(!isJson);
            xmlContentTypeButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setDirty(true);
                }
            });
        }
            
        // The pool values are read once here so the advanced dialog and doSave start from the data
        // source's values.
        sc.setContent(composite);
        refreshConnectionPoolSettingsFromDataSource();
        oldName = operation.getName();
    }

    /**
     * Restores the subroutine combo text and the argument table from the operation's stored
     * subroutine through its clone() result. It is also used to roll back after a failed lookup
     * and after the List button. The viewer is given an array built from arguments, so each later
     * change to that list needs a new setInput.
     */
    private void setSubroutineValues() {
        subroutineDescriptor = (SubroutineDescriptor) operation.getSubroutine().clone();
        subroutineCombo.setText(subroutineDescriptor.getName());
        arguments.clear();
        arguments.addAll(Arrays.asList(subroutineDescriptor.getArgument()));
        viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
    }
    
    /**
     * Loads the AQL form from a clone of the stored descriptor. The file name must go into the
     * combo first, because getAttributeList reads the combo text. After that come the combo
     * editors, the output rows and their checks, the selection and sort rows, and finally the
     * preview.
     */
    private void setAqlValues() {
        //copy the aqldescriptor from the operation
        aqlDescriptor = (AqlDescriptor)operation.getAql().clone();
            
        fileNameCombo.setText(aqlDescriptor.getFileName());
        getAttributeList();
        updateCellEditor();
        outputViewer.setInput(attributeList.toArray(new MVADIDefinition[attributeList.size()]));
        
        // For each output row, the first stored output with the same attribute id checks it and
        // restores its display name; rows with no stored output stay unchecked. An empty stored
        // display name leaves the definition's own name.
        for (TableItem item : outputViewer.getTable().getItems()) {
            for (OutputDescriptor descriptor : aqlDescriptor.getOutput()) {
                MVADIDefinition data = (MVADIDefinition)item.getData();
                if(!data.getId().equals(descriptor.getAttributeName())) continue;
                item.setChecked(true);
                if(descriptor.getDisplayName() != null && descriptor.getDisplayName().length() > 0) {
                    data.setDisplayName(descriptor.getDisplayName());
                }
                break;
            }
        }
        outputViewer.refresh();
        
        // Row 0 keeps a null logical operator whatever is stored, matching the rule the selection
        // buttons and SelectionCellModifier enforce.
        for (int i=0; i < aqlDescriptor.getSelection().length; i++) {
            SelectionDescriptor descriptor = aqlDescriptor.getSelection()[i];
            SelectionModel model = new SelectionModel();
            if(i>0) {
                model.setLogicalOperator(descriptor.getLogicalOperator());
            }
            model.setAttributeName(descriptor.getAttributeName());
            model.setRelationalOperator(m_TLUtil.convertAQLOperatorFromAlt(descriptor.getRelationalOperator()));
            model.setValue(descriptor.getValue());
            selectionModels.add(model);
        }
        // The input value is a dummy: SelectionContentProvider ignores it and returns
        // selectionModels, and setting it makes the viewer read the rows just added.
        selectionViewer.setInput("");
        
        for (SortDescriptor descriptor : aqlDescriptor.getSort()) {
            SortModel model = new SortModel();
            model.setAttributeName(descriptor.getAttributeName());
            model.setSortOrder(ProviderUtility.getExternalSortName(descriptor.getSortOrder()));
            sortModels.add(model);
        }
        sortViewer.setInput("");
        updateStatement();
    }

    /**
     * The attribute-column combo editors are created when the tabs are built, before the file name
     * is in the combo, so they start with an empty list. This replaces them with the current
     * file's attribute ids: column 1 of the selection table and column 0 of the sort table. The
     * cell modifiers map combo indexes through the same getAttributeList order.
     */
    private void updateCellEditor() {
        List<String> list = getAttributeList();
        CellEditor[] editors = selectionViewer.getCellEditors();
        editors[1] = new ComboBoxCellEditor(selectionViewer.getTable(), list.toArray(new String[list.size()]), SWT.READ_ONLY);
        selectionViewer.setCellEditors(editors);
        CellEditor[] editors2 = sortViewer.getCellEditors();
        editors2[0] = new ComboBoxCellEditor(sortViewer.getTable(), list.toArray(new String[list.size()]), SWT.READ_ONLY);
        sortViewer.setCellEditors(editors2);
    }

    /**
     * Three tabs in fixed order, all inside a 200-pixel-high folder spanning both columns: output,
     * selection criteria, sort criteria.
     */
    private void createAqlViewer(Group opGroup) {
        TabFolder tabFolder = new TabFolder(opGroup, SWT.TOP);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        gridData.heightHint = 200;
        tabFolder.setLayoutData(gridData);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(tabFolder);
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText(Messages.Output_Spectification);
        tab.setControl(createTab1(tabFolder));
        tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText(Messages.Selection_Criteria);
        tab.setControl(createTab2(tabFolder));
        tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText(Messages.Sort_Criteria);
        tab.setControl(createTab3(tabFolder));
    }

    /**
     * Output tab: a checkbox table of attribute definitions with nine columns. Only column 1, the
     * display name, has a cell editor; the other editor slots stay null, so those columns cannot
     * be edited even though OutputCellModifier.canModify returns true.
     */
    private Control createTab1(TabFolder parent) {
        Composite tabOutput = new Composite(parent, SWT.NONE);
        tabOutput.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(tabOutput);
        outputViewer = CheckboxTableViewer.newCheckList(tabOutput, SWT.BORDER | SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
        
        Table table = outputViewer.getTable();

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        TableColumn column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[0]);
        column.setWidth(150);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1]);
        column.setWidth(150);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[2]);
        column.setWidth(80);
        column = new TableColumn(table, SWT.RIGHT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[3]);
        column.setWidth(50);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[4]);
        column.setWidth(150);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[5]);
        column.setWidth(80);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[6]);
        column.setWidth(80);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[7]);
        column.setWidth(80);
        column = new TableColumn(table, SWT.RIGHT );
        column.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[8]);
        column.setWidth(80);
        
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        outputViewer.setUseHashlookup(true);
        outputViewer.setColumnProperties(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES);
        outputViewer.setContentProvider(new AqlOutputContentProvider());
        outputViewer.setLabelProvider(new AqlOutputLabelProvider());
        outputViewer.setCellModifier(new OutputCellModifier());
        
        CellEditor[] editors = new CellEditor[ViewerConstants.AQL_OUTPUT_COLUMN_NAMES.length];
        editors[1] = new TextCellEditor(table);
        outputViewer.setCellEditors(editors);
        
        // Any selection event on the table, including a checkbox toggle, rebuilds the preview and
        // marks the part dirty.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
            }
        });

        Composite composite = new Composite(tabOutput, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
        Button button = new Button(composite, SWT.PUSH);
        button.setText("Select All");
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // setChecked on a TableItem raises no selection event, so the preview is rebuilt
        // explicitly after all rows are checked.
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : outputViewer.getTable().getItems()) {
                    item.setChecked(true);
                    WebServiceOperationEditorPart.this.setDirty(true);
                }
                updateStatement();
            }
        });
        button = new Button(composite, SWT.PUSH);
        button.setText("Unselect All");
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : outputViewer.getTable().getItems()) {
                    item.setChecked(false);
                    WebServiceOperationEditorPart.this.setDirty(true);
                }
                updateStatement();
            }
        });
        return tabOutput;
    }

    /**
     * Selection tab with four columns: logical operator, attribute, relational operator and value.
     * The first three use read-only combos whose values are indexes, and the value column uses a
     * text editor.
     */
    private Control createTab2(TabFolder parent) {
        Composite tabSelection = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tabSelection.setLayoutData(gd);
        GridLayoutFactory layoutFactory = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5);
        layoutFactory.generateLayout(tabSelection);
        selectionViewer = new TableViewer(tabSelection, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
        
        Table table = selectionViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2]);
        column.setWidth(150);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3]);
        column.setWidth(100);
        selectionViewer.setUseHashlookup(true);
        selectionViewer.setColumnProperties(ViewerConstants.AQL_SELECTION_COLUMN_NAMES);
        
        CellEditor[] editors = new CellEditor[ViewerConstants.AQL_SELECTION_COLUMN_NAMES.length];
        editors[0] = new ComboBoxCellEditor(table, ViewerConstants.AQL_LOGICAL_OPERATORS, SWT.READ_ONLY);
        List<String> list = getAttributeList();
        editors[1] = new ComboBoxCellEditor(table, list.toArray(new String[list.size()]), SWT.READ_ONLY);
        editors[2] = new ComboBoxCellEditor(table, ViewerConstants.AQL_RELATIONAL_OPERATORS, SWT.READ_ONLY);
        editors[3] = new TextCellEditor(table);
        
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        selectionViewer.setContentProvider(new SelectionContentProvider());
        selectionViewer.setLabelProvider(new AqlSelectionLabelProvider());
        selectionViewer.setCellModifier(new SelectionCellModifier());
        selectionViewer.setCellEditors(editors);
        selectionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            public void selectionChanged(SelectionChangedEvent event) {
                updateAqlButtonStatus2();
            }
        });
        selectionViewer.setInput("");
        
        Composite composite = new Composite(tabSelection, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
        
        aqlAddButton2 = new Button(composite, SWT.PUSH);
        aqlAddButton2.setText(Messages.Add);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        aqlAddButton2.setLayoutData(gridData);
        // Does nothing when the file has no attributes. A new row gets the first attribute, "="
        // and an empty value, and "AND" only when it is not the first row, which keeps row 0's
        // operator null.
        aqlAddButton2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                List<String> list = getAttributeList();
                if(list.size() == 0) return;
                
                SelectionModel model = new SelectionModel();
                if(selectionModels.size() > 0) {
                    model.setLogicalOperator("AND");
                }
                model.setAttributeName(list.get(0));
                model.setRelationalOperator("=");
                model.setValue("");
                selectionModels.add(model);
                selectionViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus2();
            }
        });
        
        aqlRemoveButton2 = new Button(composite, SWT.PUSH);
        aqlRemoveButton2.setText(Messages.Remove);
        GridData gridData_2 = new GridData(GridData.FILL_HORIZONTAL);
        aqlRemoveButton2.setLayoutData(gridData_2);
        // The table is single-select, so only the first selected element is removed. Whichever row
        // becomes first then loses its operator: rows (none A, AND B, OR C) become (none B, OR C)
        // after removing A.
        aqlRemoveButton2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) selectionViewer.getSelection();
                if(selection.isEmpty()) {
                    return;
                }
                SelectionModel model = (SelectionModel)selection.getFirstElement();
                selectionModels.remove(model);
                if(selectionModels.size() > 0) {
                    selectionModels.get(0).setLogicalOperator(null);
                }
                selectionViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus2();
            }
        });
        
        aqlMoveUpButton2 = new Button(composite, SWT.PUSH);
        aqlMoveUpButton2.setText(Messages.Move_Up);
        GridData gridData_3 = new GridData(GridData.FILL_HORIZONTAL);
        aqlMoveUpButton2.setLayoutData(gridData_3);
        // Swaps the selected row with the one above it. When row 1 moves to the top, it drops its
        // operator and the displaced row gets "AND": (none A, OR B) becomes (none B, AND A), so
        // the OR is not carried over.
        aqlMoveUpButton2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = selectionViewer.getTable().getSelectionIndex();
                if(index <= 0) return;
                SelectionModel model = selectionModels.get(index);
                selectionModels.remove(index);
                selectionModels.add(index-1, model);
                if(index == 1) {
                    model.setLogicalOperator(null);
                    selectionModels.get(1).setLogicalOperator("AND");
                }
                selectionViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus2();
            }
        });
        
        aqlMoveDownButton2 = new Button(composite, SWT.PUSH);
        aqlMoveDownButton2.setText(Messages.Move_Down);
        GridData gridData_4 = new GridData(GridData.FILL_HORIZONTAL);
        aqlMoveDownButton2.setLayoutData(gridData_4);
        // Ignored with no selection or on the last row. Moving row 0 down gives it "AND" and
        // clears the new first row: (none A, OR B, AND C) becomes (none B, AND A, AND C).
        aqlMoveDownButton2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = selectionViewer.getTable().getSelectionIndex();
                if(index == -1 || index == selectionViewer.getTable().getItemCount()-1) return;
                SelectionModel model = selectionModels.get(index);
                selectionModels.remove(index);
                selectionModels.add(index+1, model);
                if(index == 0) {
                    model.setLogicalOperator("AND");
                    selectionModels.get(0).setLogicalOperator(null);
                }
                selectionViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus2();
            }
        });
        
        return tabSelection;
    }
    
    /**
     * Sort tab with two columns, attribute and sort order, both read-only combos. Unlike the
     * selection tab, its rows carry no first-row rule.
     */
    private Control createTab3(TabFolder parent) {
        Composite tabSort = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tabSort.setLayoutData(gd);
        GridLayoutFactory layoutFactory = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5);
        layoutFactory.generateLayout(tabSort);
        
        sortViewer = new TableViewer(tabSort, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);

        Table table = sortViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SORT_COLUMN_NAMES[0]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT );
        column.setText(ViewerConstants.AQL_SORT_COLUMN_NAMES[1]);
        column.setWidth(100);
        sortViewer.setUseHashlookup(true);
        sortViewer.setColumnProperties(ViewerConstants.AQL_SORT_COLUMN_NAMES);
        
         CellEditor[] editors = new CellEditor[ViewerConstants.AQL_SORT_COLUMN_NAMES.length];
        List<String> list = getAttributeList();
        editors[0] = new ComboBoxCellEditor(table, list.toArray(new String[list.size()]), SWT.READ_ONLY);
        editors[1] = new ComboBoxCellEditor(table, ViewerConstants.AQL_SORT_ORDERS, SWT.READ_ONLY);
        
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        sortViewer.setContentProvider(new SortContentProvider());
        sortViewer.setLabelProvider(new AqlSortLabelProvider());
        sortViewer.setCellModifier(new SortCellModifier());
        sortViewer.setCellEditors(editors);
        sortViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            public void selectionChanged(SelectionChangedEvent event) {
                updateAqlButtonStatus3();
            }
        });
        sortViewer.setInput("");
        
        Composite composite = new Composite(tabSort, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
        
        aqlAddButton3 = new Button(composite, SWT.PUSH);
        aqlAddButton3.setText(Messages.Add);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        aqlAddButton3.setLayoutData(gridData); 
        // A new sort row uses the first attribute and the first entry of AQL_SORT_ORDERS; nothing
        // is added when the file has no attributes.
        aqlAddButton3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                List<String> list = getAttributeList();
                if(list.size() == 0) return;
                
                SortModel model = new SortModel();
                model.setAttributeName(list.get(0));
                model.setSortOrder(ViewerConstants.AQL_SORT_ORDERS[0]);
                sortModels.add(model);
                sortViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus3();
            }
        });
        
        // Removes the single selected sort row; the rows below it move up without any other
        // change.
        aqlRemoveButton3 = new Button(composite, SWT.PUSH);
        aqlRemoveButton3.setText(Messages.Remove); 
        GridData gridData_2 = new GridData(GridData.FILL_HORIZONTAL);
        aqlRemoveButton3.setLayoutData(gridData_2); 
        aqlRemoveButton3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) sortViewer.getSelection();
                if(selection.isEmpty()) {
                    return;
                }
                SortModel model = (SortModel)selection.getFirstElement();
                sortModels.remove(model);
                sortViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus3();
            }
        });
        
        aqlMoveUpButton3 = new Button(composite, SWT.PUSH);
        aqlMoveUpButton3.setText(Messages.Move_Up);
        GridData gridData_3 = new GridData(GridData.FILL_HORIZONTAL);
        aqlMoveUpButton3.setLayoutData(gridData_3);
        aqlMoveUpButton3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Moving up or down swaps neighbouring entries in sortModels, then refreshes the
                // table and preview.
                int index = sortViewer.getTable().getSelectionIndex();
                if(index <= 0) return;
                SortModel model = sortModels.get(index);
                sortModels.remove(index);
                sortModels.add(index-1, model);
                sortViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus3();
            }
        });
        
        aqlMoveDownButton3 = new Button(composite, SWT.PUSH);
        aqlMoveDownButton3.setText(Messages.Move_Down);
        GridData gridData_4 = new GridData(GridData.FILL_HORIZONTAL);
        aqlMoveDownButton3.setLayoutData(gridData_4);
        aqlMoveDownButton3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = sortViewer.getTable().getSelectionIndex();
                if(index == -1 || index == sortViewer.getTable().getItemCount()-1) return;
                SortModel model = sortModels.get(index);
                sortModels.remove(index);
                sortModels.add(index+1, model);
                sortViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
                updateAqlButtonStatus3();
            }
        });
        return tabSort;
    }
    
    private String getFileName() {
        return fileNameCombo.getText();
    }

    /**
     * Joins the ids of the checked attributes, each followed by a space, and ends with a newline:
     * checked NAME and CITY give "NAME CITY \n". Returns null when nothing is checked, and
     * buildAQL then leaves the output line empty.
     */
    private String getOutputSpecification() {
        Object[] list = outputViewer.getCheckedElements();
        if(list.length == 0) return null;
        StringBuffer sb = new StringBuffer();
        for (Object obj : list) {
            if(obj instanceof MVADIDefinition) {
                MVADIDefinition definition = (MVADIDefinition)obj;
                sb.append(definition.getId()+" ");
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Each sort row adds its internal order name, then its attribute, each followed by a space.
     * With no rows it returns an empty string, which keeps the verb at LIST in buildAQL.
     */
    private String getSortCriteria() {
        StringBuffer sb = new StringBuffer();
        for (TableItem item : sortViewer.getTable().getItems()) {
            SortModel data = (SortModel)item.getData();
            sb.append(ProviderUtility.getInternalSortName(data.getSortOrder()));
            sb.append(" ");
            sb.append(data.getAttributeName());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Each row adds " WITH attribute operator \"value\"", preceded by its trimmed logical operator
     * except on row 0. Rows (none, NAME, =, A1) and (OR, CITY, =, X) give ' WITH NAME = "A1" OR
     * WITH CITY = "X"'.
     */
    private String getSelectionCriteria() {
        StringBuffer sb = new StringBuffer();
        int modelCount = selectionModels.size();
        for(int i=0; i<modelCount; i++) {
            SelectionModel model = selectionModels.get(i);
            if(i!=0 && model.getLogicalOperator() != null && model.getLogicalOperator().trim().length()>0) {
                sb.append(" ").append(model.getLogicalOperator().trim());
            }
            sb.append(" WITH ");
            sb.append(model.getAttributeName());
            sb.append(" ");
            sb.append(model.getRelationalOperator());
            sb.append(" ");
            sb.append("\"").append(model.getValue());
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Preview text only: doSave rebuilds the descriptor from the widgets and never stores this
     * string. The verb is SORT when any sort rows exist, otherwise LIST, and selection, sort and
     * output each go on their own tab-indented line after trimming. File CUSTOMERS, one selection
     * NAME = "A1", no sort and output NAME CITY give "LIST CUSTOMERS\n\tWITH NAME = \"A1\"\n\tNAME
     * CITY".
     */
    private String buildAQL() {
        StringBuilder sb = new StringBuilder();
        String fileName = getFileName();
        if(fileName == null) {
            return "";
        }

        String outputSpec = getOutputSpecification();
        String selectionSpec = getSelectionCriteria();
        String sortCriteria = getSortCriteria();
        String command = "LIST ";
        if(sortCriteria != null && sortCriteria.length() != 0) {
            command = "SORT ";
        }
        sb.append(command).append(fileName);

        if(selectionSpec != null && selectionSpec.length() > 0) {
            sb.append("\n\t");
            sb.append(selectionSpec.trim());
        }
        if(sortCriteria != null && sortCriteria.length() > 0) {
            sb.append("\n\t");
            sb.append(sortCriteria.trim());
        }
        sb.append("\n\t");
        if(outputSpec != null) {
            sb.append(outputSpec.trim());
        }
        return sb.toString();
    }
    private void updateStatement() {
        statementText.setText(buildAQL());
    }

    /**
     * Returns the attribute ids of the current file, or an empty list when there is no file name,
     * no connection, or no account for the operation on that connection. The server is queried
     * under a wait cursor only while the cache is empty; a failure is logged and leaves the cache
     * as it was. If a file has no attributes, every later call queries again.
     */
    private List<String> getAttributeList() {
        
        String fileName = fileNameCombo.getText();
        List<String> list = new ArrayList<String>();
        if(fileName.length() == 0) return list;
        
        MvConnectionDescriptor mvDescriptor = operation.getMvConnection();
        if(mvDescriptor == null) return list;
        Account account = mvDescriptor.getAcount(operation.getMvAccount());
        if(account == null) return list;
        if(attributeList.size() == 0) {
            Shell shell = getSite().getShell();
            Cursor old = shell.getCursor();
            try {
                shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
                // Replaces the cache field with the returned list, so callers read attributeList
                // after this call rather than keeping an earlier reference.
                attributeList = m_TLUtil.listMVADI(mvDescriptor, account.getAccountName(),
                        TLUtil.decrypt(operation.getMvAccountPassword()), fileName);
            }
            catch (Exception e) {
                LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            } finally {
                shell.setCursor(old);
            }
        }
        for (MVADIDefinition definition : attributeList) {
            list.add(definition.getId());
        }
        return list;
    }

    /**
     * Read-only, multi-line preview box spanning both columns; updateStatement is the only writer.
     */
    private void createAqlStatement(Group opGroup) {
        Label label = new Label(opGroup, SWT.NONE);
        label.setText("AQL Statement");
        GridData gridData_1 = new GridData(GridData.FILL_HORIZONTAL);
        gridData_1.horizontalSpan = 2;
        label.setLayoutData(gridData_1);
        statementText = new Text(opGroup, SWT.WRAP|SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        statementText.setEditable(false);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        gridData.heightHint = 100;
        statementText.setLayoutData(gridData);
    }

    /**
     * Builds a read-only file combo. When the connection is missing or cannot be reached, an error
     * is shown and the method returns before adding items or the file-change listener. An account
     * unknown to the connection is logged into and registered, so getAttributeList can find it
     * later.
     */
    private void createAqlCombo(Group opGroup) {
        fileNameCombo = new Combo(opGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        fileNameCombo.setLayoutData(gridData);
        MvConnectionDescriptor mvDescriptor = operation.getMvConnection();
        
        if(mvDescriptor == null) {
            MessageDialog.openError(getSite().getShell(), Messages.Error, "Cannot connect to the server.");
            return;
        }
        
        if(!MVServerUtility.connectToMVServer(mvDescriptor, getSite().getShell())) {
            MessageDialog.openError(getSite().getShell(), Messages.Error, "Cannot connect to the server.");
            return;
        }
        
        Account account = mvDescriptor.getAcount(operation.getMvAccount());
        
        if(account == null) {
            if(m_TLUtil.logTo(mvDescriptor, operation.getMvAccount(), TLUtil.decrypt(operation.getMvAccountPassword()))) {
                account = new Account(operation.getMvAccount(), mvDescriptor);
                mvDescriptor.addAccount(account);
            }
            else {
                MessageDialog.openError(getSite().getShell(), Messages.Error, "Cannot get the account.");
                return;
            }
        }
        List<FileDescriptor> descriptors = new ArrayList<FileDescriptor>();
        try {
            // A listing error is shown and the combo is filled from the empty list plus the stored
            // file name.
            descriptors  = MVServerUtility.getAccountFiles(account);
        } catch (MVException e) {
            MessageDialog.openError(getSite().getShell(), Messages.Error, e.getErrorMessage());
        }
        
        //get account files
        List<String> files = new ArrayList<String>();
        for (FileDescriptor descriptor : descriptors) {
            files.add(descriptor.getName());
        }
        
        //check if existing fileName in current operation exist in the file list, if not add the filename
        if(!files.contains(operation.getAql().getFileName())) {
            files.add(operation.getAql().getFileName());
        }
        
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        fileNameCombo.setItems(files.toArray(new String[files.size()]));
        
        // A new file discards all AQL edits: the descriptor starts fresh with only the file name,
        // the cache is cleared before the refetch, every attribute starts checked, and the
        // selection and sort rows are emptied. updateCellEditor calls getAttributeList again and
        // is served from the refilled cache.
        fileNameCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                aqlDescriptor = new AqlDescriptor();
                aqlDescriptor.setFileName(fileNameCombo.getText());
                attributeList.clear();
                getAttributeList();
                updateCellEditor();
                outputViewer.setInput(attributeList.toArray(new MVADIDefinition[attributeList.size()]));
                for (TableItem item : outputViewer.getTable().getItems()) {
                    item.setChecked(true);
                }
                selectionModels.clear();
                sortModels.clear();
                outputViewer.refresh();
                selectionViewer.refresh();
                sortViewer.refresh();
                updateStatement();
                WebServiceOperationEditorPart.this.setDirty(true);
            }
        });
    }

    private void createSubroutineCombo(Group opGroup) {
        // Editable, so a name can be typed as well as picked from the list.
        subroutineCombo = new Combo(opGroup, SWT.DROP_DOWN);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        subroutineCombo.setLayoutData(gridData);
        subroutineCombo.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                promptToReloadSubArgs = true;
            }

            // Runs only for a non-empty combo text once per focus visit. When the text matches the
            // stored subroutine name, ignoring case, the user is asked before the arguments are
            // reloaded, with "No" (index 1) as the default; any other name reloads without asking.
            // A failed lookup restores the stored subroutine through setSubroutineValues.
            public void focusLost(FocusEvent e) {
                if (promptToReloadSubArgs && subroutineCombo.getText() != null 
                    && subroutineCombo.getText().length() > 0) {
                    
                    boolean refreshNeeded = true;
                    SubroutineDescriptor tmpSub = operation.getSubroutine();
                    if (tmpSub != null) {
                        String selectedSub = subroutineCombo.getText();
                        if (tmpSub.getName().equalsIgnoreCase(selectedSub)) {
                            // Prompt user to confirm the reload
                            MessageDialog confirmDlg = 
                                new MessageDialog(getSite().getShell(), 
                                    Messages.ResetSubroutineArguments, null, 
                                    Messages.Confirm_To_ResetSubroutineArguments, 
                                    MessageDialog.QUESTION, 
                                    new String[] { "Yes", "No" }, 1);
                            
                            // MessageDialog.open returns the index of the pressed button, and 0 is
                            // "Yes".
                            refreshNeeded = (confirmDlg.open() == 0 ? true : false);
                        }
                    }
                    
                    if (refreshNeeded) {
                        if (getSubroutineArguments() == false) {
                            // Some errors occur, reset it to old values.
                            setSubroutineValues();
                        }
                        else {
                            updateSubroutineButtonStatus();
                            setDirty(true);
                        }
                    }
                }
                promptToReloadSubArgs = false;
            }
        });
        // Picking an entry reloads the arguments without a confirmation. A failed lookup restores
        // the stored subroutine and leaves the dirty flag unchanged.
        subroutineCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (getSubroutineArguments() == false) {
                    setSubroutineValues();
                    return;
                }
                updateSubroutineButtonStatus();
                WebServiceOperationEditorPart.this.setDirty(true);
            }
        });
        // Instruction lines shown as items until the List button replaces them with real
        // subroutine names.
        String[] items = new String[] {
            "Enter a subroutine name and press tab or",
            "",
            "click the List button to get a list of subroutines for this account."};
        subroutineCombo.setItems(items);
        
        Composite composite = new Composite(opGroup, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        listButton = new Button(composite, SWT.PUSH);
        listButton.setText("  List  ");
        // Checks the connection and account on the UI thread and returns silently when the account
        // is not yet known. It then runs the subroutine listing in a non-cancelable
        // ProgressMonitorDialog on a forked thread and passes results back through the names,
        // error and done fields. The stored password is set on the account as kept in the
        // operation.
        listButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                final Shell shell = getSite().getShell(); 
                
                MvConnectionDescriptor mvDescriptor = operation.getMvConnection();
                if (mvDescriptor == null)
                    return;

                if (!MVServerUtility.connectToMVServer(mvDescriptor, getSite().getShell())) {
                    MessageDialog.openError(getSite().getShell(), Messages.Error, "Cannot connect to the server."); //$NON-NLS-1$
                    return;
                }
                
                Account account = mvDescriptor.getAcount(operation.getMvAccount());
                if(account == null) {
                    return;
                }
                account.setPassword(operation.getMvAccountPassword());
                names = null;
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                try {
                    error = null;
                    done = false;
                    dialog.run(true, false, new IRunnableWithProgress() {
                        /* (non-Javadoc)
                         * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                         */
                        public void run(IProgressMonitor monitor) {
                            
                            monitor.beginTask(Messages.Loading_Subs, 100);
                            List<SubroutineDescriptor> subroutines = new ArrayList<SubroutineDescriptor>();
                            monitor.worked(50);
                            try {
                                MvConnectionDescriptor mvDescriptor = operation.getMvConnection();
                                if (mvDescriptor == null) {
                                    MessageDialog.openError(shell, Messages.Error, "Cannot connect to the server."); //$NON-NLS-1$
                                    return;
                                }
                                
                                if(!MVServerUtility.connectToMVServer(mvDescriptor, shell)) {
                                    MessageDialog.openError(getSite().getShell(), Messages.Error, "Cannot connect to the server.");
                                    return;
                                }
                                
                                // Inside the runnable an unknown account is logged into and
                                // registered on the connection; if the login fails, error is set
                                // and the runnable returns.
                                Account account = mvDescriptor.getAcount(operation.getMvAccount());
                                if(account == null) {
                                    if(m_TLUtil.logTo(mvDescriptor, operation.getMvAccount(), TLUtil.decrypt(operation.getMvAccountPassword()))) {
                                        account = new Account(operation.getMvAccount(), mvDescriptor);
                                        mvDescriptor.addAccount(account);
                                    }
                                    else {
                                        error = "Cannot get the account.";
                                        return;
                                    }
                                }
                                account.setPassword(operation.getMvAccountPassword());
                                subroutines = MVServerUtility.getAccountSubroutines(account);
                                names  = new ArrayList<String>();
                                for(SubroutineDescriptor subroutineDescriptor : subroutines) {
                                    names.add(subroutineDescriptor.getName());
                                }
                                monitor.worked(90);
                                Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                            }
                            catch (MVException e) {
                                error = e.getErrorMessage();
                                // A server message containing this text is replaced with the
                                // editor's own account error message.
                                if(error.indexOf("ACCOUNT NOT DEFINED OR MVSP ENABLED") >= 0) {
                                    error = Messages.EditSubroutineOperationPage_Error_Message;
                                }
                            } 
                            catch (Exception e) {
                                error = e.getLocalizedMessage();
                            } finally {
                                // Runs on every exit, including the early returns above, so done
                                // is always set and the wait loop below ends.
                                monitor.done();
                                done = true;
                            }
                        }
                    });
                    
                    while (!done) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception exc) {
    
                        }
                    }
                } catch (Exception e1) {
                    MessageDialog.openError(shell, Messages.Error, e1.getMessage());
                }
                
                // After the run, any error is shown, a non-empty name list replaces the combo
                // items, and setSubroutineValues puts the combo text and argument table back to
                // the stored subroutine.
                if(error != null) {
                    MessageDialog.openError(shell, Messages.Error, error);
                }
                if(names!= null && names.size() >0) {
                    subroutineCombo.setItems(names.toArray(new String[names.size()]));
                }
                setSubroutineValues();
            }
        });
    }
    /**
     * Multi-select argument table with six columns. A double-click does the same as the Edit
     * button.
     */
    private void createSubroutineViewer(Group opGroup) {
        viewer = new TableViewer(opGroup, SWT.BORDER | SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL|SWT.MULTI);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        gd.heightHint = 200;
        
        Table table = viewer.getTable();
        table.setLayoutData(gd);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn column = new TableColumn(table, SWT.RIGHT, 0 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[0]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT, 1 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[1]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT, 2 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[2]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT, 3 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[3]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT, 4 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[4]);
        column.setWidth(100);
        column = new TableColumn(table, SWT.LEFT, 5 );
        column.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[5]);
        column.setWidth(100);
        viewer.setUseHashlookup(true);
        viewer.setColumnProperties(ViewerConstants.SUBROUTINE_COLUMN_NAMES);
        viewer.setContentProvider(new SubroutineViewerContentProvider());
        viewer.setLabelProvider(new SubroutineViewerLabelProvider());
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            public void selectionChanged(SelectionChangedEvent event) {
                updateSubroutineButtonStatus();
            }
        });
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            
            public void doubleClick(DoubleClickEvent event) {
                handleEdit();
            }
        });
        
        Composite composite = new Composite(opGroup, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
        subroutineAddButton = new Button(composite, SWT.PUSH);
        subroutineAddButton.setText(Messages.Add);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        subroutineAddButton.setLayoutData(gridData);
        // A new argument is numbered 1 before the dialog opens. On OK, the dialog's result is
        // appended to both the local list and the working subroutine descriptor, and the viewer
        // gets a fresh array.
        subroutineAddButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ArgumentDescriptor descriptor = new ArgumentDescriptor();
                descriptor.setNumber(1);
                
                ArgumentEditorDialog dialog = new ArgumentEditorDialog(getSite().getShell(), descriptor, operation);

                if (dialog.open() == Window.OK) {
                    ArgumentDescriptor ad = dialog.getArgumentDescriptor();
                    arguments.add(ad);
                    viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
                    subroutineDescriptor.addArgument(ad);
                    updateSubroutineButtonStatus();
                    setDirty(true);
                }
            }
        });
        
        subroutineEditButton = new Button(composite, SWT.PUSH);
        subroutineEditButton.setText(Messages.Edit);
        GridData gridData_2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        subroutineEditButton.setLayoutData(gridData_2); 
        subroutineEditButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleEdit();
            }
        });
        
        subroutineDeleteButton = new Button(composite, SWT.PUSH);
        subroutineDeleteButton.setText(Messages.Delete);
        GridData gridData_3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        subroutineDeleteButton.setLayoutData(gridData_3); 
        // Every selected argument is removed from both the local list and the working descriptor,
        // then the viewer gets a fresh array.
        subroutineDeleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

                for (Iterator it = selection.iterator(); it.hasNext(); ) {
                    ArgumentDescriptor ad = (ArgumentDescriptor) it.next();
                    arguments.remove(ad);
                    subroutineDescriptor.removeArgument(ad);
                }

                viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
                updateSubroutineButtonStatus();
                setDirty(true);
            }
        });    
    }
    
    /**
     * Fires PROP_DIRTY on every call, so the workbench asks isDirty again even when the value did
     * not change.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        firePropertyChange(PROP_DIRTY);
    }
    
    /**
     * Fires the same property as setDirty because isDirty combines both flags.
     */
    public void setDirtyPool(boolean dirty) {
        this.poolSettingsModified = dirty;
        firePropertyChange(PROP_DIRTY);
    }

    /**
     * Only the display-name column is read or written; every other column returns "" and has no
     * cell editor. The new name is set on the MVADIDefinition held in attributeList, which is what
     * doSave reads from the checked elements.
     */
    private class OutputCellModifier implements ICellModifier {

        public boolean canModify(Object element, String property) {
            return true;
        }

        public Object getValue(Object element, String property) {
            MVADIDefinition definition = (MVADIDefinition) element;
            if(property.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1])) {
                return definition.getDisplayName();
            }
            return "";
        }

        public void modify(Object item, String property, Object value) {
            TableItem element = (TableItem) item;
            MVADIDefinition data = (MVADIDefinition) element.getData();
            if (property.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1])) { 
                data.setDisplayName((String) value);
            }
            outputViewer.refresh();
            WebServiceOperationEditorPart.this.setDirty(true);
        }
    }
    
    /**
     * Ignores its input and always returns the current selectionModels, so a refresh after
     * changing the list is enough to update the table.
     */
    private class SelectionContentProvider implements IStructuredContentProvider {
        
        public void dispose() {    
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object input) {
            return selectionModels.toArray(new SelectionModel[selectionModels.size()]);
        }
    }
    
    private class SelectionCellModifier implements ICellModifier {

        public boolean canModify(Object element, String property) {
            return true;
        }

        /**
         * Combo editors take indexes. The logical operator maps to -1 when null, which is the case
         * for row 0; otherwise it and the relational operator are found with Arrays.binarySearch,
         * which finds the right index only while those constant arrays are in sorted order. The
         * attribute maps to its position in the current attribute list.
         */
        public Object getValue(Object element, String property) {
            SelectionModel model = (SelectionModel) element;
            if(property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0])) {
                String operator = model.getLogicalOperator();
                if(operator == null) {
                    return -1;
                }
                return Arrays.binarySearch(ViewerConstants.AQL_LOGICAL_OPERATORS, operator);
            }
            else if(property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1])) {
                return getAttributeList().indexOf(model.getAttributeName());
            }
            else if(property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2])) {
                return Arrays.binarySearch(ViewerConstants.AQL_RELATIONAL_OPERATORS, model.getRelationalOperator());
            }
            else if(property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3])) {
                return model.getValue();
            } 
            return "";
        }

        /**
         * A combo index of -1 means nothing was chosen and leaves the logical operator unchanged.
         * A negative attribute index is ignored, and the relational index is bounds-checked
         * against the operator array.
         */
        public void modify(Object item, String property, Object value) {
            TableItem element = (TableItem) item;
            SelectionModel data = (SelectionModel) element.getData();
            if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0])) {
                if((Integer)value != -1)
                    data.setLogicalOperator(ViewerConstants.AQL_LOGICAL_OPERATORS[(Integer)value]);
            }
            else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1])) {
                if((Integer)value >= 0)
                    data.setAttributeName(getAttributeList().get((Integer)value));
            }
            else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2])) {
                int selection = (Integer)value;
                if (selection >= 0 && selection < ViewerConstants.AQL_RELATIONAL_OPERATORS.length)
                    data.setRelationalOperator(ViewerConstants.AQL_RELATIONAL_OPERATORS[(Integer)value]);
            }
            else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3])) {
                // A value starting with "@" is a variable name and is checked with
                // XSNCName.validate; a false result or an exception rejects it. "@" alone fails
                // the length check, while "@cust" sends "cust" to the check. Values without "@"
                // are accepted as typed.
                String givenVariable = (String)value;
                boolean validVariable = true;
                String errorMsg = "";
                
                if(givenVariable.startsWith("@")){
                    if (givenVariable.length() < 2) {
                        MessageDialog.openError(getSite().getShell(), "Web Service Operation Definition Error", 
                            new StringBuilder().append("Variable ").append(value).append(" is not valid").toString());
                        return;
                    }
                    givenVariable = givenVariable.substring(1);
                    if (givenVariable.length() > 0) {
                        try {
                            // Value should be a valid XML Schema NCName
                            validVariable = XSNCName.validate(givenVariable);
                        }
                        catch (Exception e) {
                            validVariable = false;
                            errorMsg = e.getMessage();
                        }
                    }
                }
                else{
                    validVariable = true;
                }
                
                if (validVariable == false) {
                    MessageDialog.openError(getSite().getShell(), "Web Service Operation Definition Error", 
                        new StringBuilder().append("Variable ").append(value).append(" contains illegal characters\n")
                            .append(errorMsg).toString());
                    // A rejected value is not stored and the table is not refreshed, but the part
                    // is still marked dirty.
                    WebServiceOperationEditorPart.this.setDirty(true);
                    return;
                }
                data.setValue((String)value);
            }
            
            // Runs after every accepted edit and clears row 0's operator again, even if the user
            // just picked one for it.
            if(selectionModels.size()>0) {
                selectionModels.get(0).setLogicalOperator(null);
            }
            selectionViewer.refresh();
            updateStatement();
            WebServiceOperationEditorPart.this.setDirty(true);
        }
    }

    public void setFocus() {
    }

    /**
     * Ignores its input and always returns the current sortModels, in order.
     */
    private class SortContentProvider implements IStructuredContentProvider {
        
        public void dispose() {    
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object input) {
            return sortModels.toArray(new SortModel[sortModels.size()]);
        }
    }
    
    private class SortCellModifier implements ICellModifier {

        public boolean canModify(Object element, String property) {
            return true;
        }

        /**
         * The attribute column maps to the attribute's position in the current list, and the order
         * column to the order's position in AQL_SORT_ORDERS found by Arrays.binarySearch.
         */
        public Object getValue(Object element, String property) {
            SortModel model = (SortModel) element;
            if(property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[0])) {
                return getAttributeList().indexOf(model.getAttributeName());
            }
            else if(property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[1])) {
                String order = model.getSortOrder();
                return Arrays.binarySearch(ViewerConstants.AQL_SORT_ORDERS,order);
            }
            return "";
        }

        /**
         * A negative attribute index is ignored; the order column stores the AQL_SORT_ORDERS entry
         * at the chosen index.
         */
        public void modify(Object item, String property, Object value) {
            TableItem element = (TableItem) item;
            SortModel data = (SortModel) element.getData();
            if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[0])) {
                if((Integer)value >= 0)
                    data.setAttributeName(getAttributeList().get((Integer)value));
            }
            else if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[1])) {
                data.setSortOrder(ViewerConstants.AQL_SORT_ORDERS[((Integer) value).intValue()]);
            }
            sortViewer.refresh();
            updateStatement();
            WebServiceOperationEditorPart.this.setDirty(true);
        }
    }
    
    /**
     * Pool values as the editor holds them: connection counts and an idle timeout in seconds, each
     * -1 until loaded.
     */
    private int getMinConnections() 
	{
		return this.minConnections;
	}
	
	private int getMaxConnections() 
	{
		return this.maxConnections;
	}
	
	private int getIdleTimeout() 
	{
		return idleTimeout;
	}
	
	private void setMinConnections(int min) 
	{
		this.minConnections = min;
	}

	private void setMaxConnections(int max)
	{
		this.maxConnections = max;
	}
	
	private void setIdleTimeout(int timeout) 
	{
		this.idleTimeout = timeout;
	}
	
	/**
	 * Expects "min/max/idle" with the idle time in milliseconds: "2/10/300000" gives 2, 10 and 300
	 * seconds, and integer division turns 299999 into 299. A null or empty value leaves the
	 * current numbers. On a parse failure the stack trace is printed, and any setters that already
	 * ran keep their new values.
	 */
	private void refreshConnectionPoolSettingsFromDataSource()
	{
		String error = null;
		try {
			String poolVal = m_TLUtil.getDataSourcePoolSettings(operation);
			if(poolVal != null && poolVal.length() > 0)
			{
				String vals[] = poolVal.split("/");
				setMinConnections(Integer.parseInt(vals[0]));
				setMaxConnections(Integer.parseInt(vals[1]));
				setIdleTimeout(Integer.parseInt(vals[2])/1000); //pool val in ms, but we need seconds
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the argument list first, so after a failure the list is empty until the caller
	 * restores it with setSubroutineValues. It looks up the combo text on the server with the
	 * decrypted account password and replaces subroutineDescriptor with the result, which may be
	 * null. It succeeds only when the result has a name, and the wait cursor is restored in every
	 * case.
	 */
	private boolean getSubroutineArguments() {
    	boolean retVal = false;
    	Shell shell = getSite().getShell();
    	Cursor old = shell.getCursor();
    	
        arguments.clear();
        
        try {
            shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
            
            subroutineDescriptor = m_TLUtil.getSubroutineDescriptor(
                        operation.getMvConnection(), operation.getMvAccount(),
                        TLUtil.decrypt(operation.getMvAccountPassword()), subroutineCombo.getText());
            if (subroutineDescriptor != null && subroutineDescriptor.getName() != null) {
                for (ArgumentDescriptor ad : subroutineDescriptor.getArgument()) {
                    arguments.add(ad);
                }
                viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
                retVal = true;
            }
            else {
                MessageDialog.openError(shell, Messages.Error, Messages.EditSubroutineOperationPage_SubroutineNotFoundError_Message);
            }
        }
        catch (Exception e1) {
            MessageDialog.openError(shell, Messages.Error, e1.getLocalizedMessage());
        } finally {
            shell.setCursor(old);
        }
        
        return retVal;
	}

	/**
	 * Collects the selected arguments; the last one is passed as the primary descriptor, and the
	 * whole list is also passed when more than one is selected. With no selection nothing opens.
	 * On OK the viewer is refreshed rather than given a new input, so it shows whatever the dialog
	 * changed on those same descriptor objects.
	 */
	private void handleEdit() {
		List<ArgumentDescriptor> itemsToEdit = new ArrayList<ArgumentDescriptor>(); 
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		ArgumentDescriptor ad = null;
		
		for (Iterator it = selection.iterator(); it.hasNext(); ) {
		    ad = (ArgumentDescriptor) it.next();
		    itemsToEdit.add(ad);
		}
		if (ad != null) {
		    ArgumentEditorDialog dialog;
		    if(itemsToEdit.size() > 1) {
		        dialog = new ArgumentEditorDialog(getSite().getShell(), ad, operation, itemsToEdit);
		    }
		    else {
		        dialog = new ArgumentEditorDialog(getSite().getShell(), ad, operation);
		    }
		    
		    if (dialog.open() == Window.OK) {
	            viewer.refresh();
	            updateSubroutineButtonStatus();
	            setDirty(true);
		    }
		}		
	}
	
    /**
     * Error decoration, hidden until validation shows it. Each editor keeps its own map, keyed by
     * control.
     */
    private void createControlDecoration(Control c) {
        // Placed at the top-left of the control and uses the shared error image from the field
        // decoration registry.
        ControlDecoration decor = new ControlDecoration(c, (SWT.TOP | SWT.LEFT));

        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
            .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        
        decor.setImage(fieldDecoration.getImage());
        decor.hide();
        decoratorMap.put(c, decor);
    }
    
    /**
     * Only the operation name is checked, and only once the field exists. NotEmptyValidator gets
     * the field's decoration and the label "Webservice operation", and its result is returned.
     */
    private boolean validate() {
        boolean valid = true;

        if (operationNameText != null) { 
            String val = operationNameText.getText();
            valid = NotEmptyValidator.validateEditor(this, decoratorMap.get(operationNameText), "Webservice operation", val);
            if (!valid)
                return valid;
        }
        
        return valid;
    }

}
