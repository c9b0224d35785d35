/*
 * Builds a wizard page for defining the query statement (AQL) behind a web service operation or
 * REST resource: the user names it, picks a file of the account, checks output attributes, and
 * adds selection and sort rows. createControl builds the widgets. Choosing a file runs
 * updateOutputCriteria, which reloads the file's attribute definitions through getAttributeList,
 * rebuilds the attribute combo editors, resets both criteria tables and calls updateStatement.
 * updateStatement renders the text through buildAQL and rebuilds the operation's AqlDescriptor
 * from the checked outputs, selectionModels and the sort table rows. The selectionModels and
 * sortModels lists back the two criteria tables through their content providers, and attributeList
 * caches the definitions of the current file. setValues fills the file combo; createControl calls
 * it itself only when the dnd flag is set.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.SelectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SortDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.provider.AqlOutputContentProvider;
import com.soltanor.mv.tool.provider.AqlOutputLabelProvider;
import com.soltanor.mv.tool.provider.AqlOutputSorter;
import com.soltanor.mv.tool.provider.AqlSelectionLabelProvider;
import com.soltanor.mv.tool.provider.AqlSortLabelProvider;
import com.soltanor.mv.tool.provider.SelectionModel;
import com.soltanor.mv.tool.provider.SortModel;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.WebServiceOperationNameValidator;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CreateOperationAqlPage extends WizardPage {
	
	/**
	 * Maps each decorated control (the name text and the file combo) to the error decoration made
	 * by createControlDecoration; valid() looks both up, so both must be registered before valid()
	 * first runs.
	 */
	private HashMap<Control,ControlDecoration> decoratorMap = new HashMap<Control,ControlDecoration>();
	
	/**
	 * The descriptor being edited; the name listener and updateStatement write into it directly,
	 * so each edit changes it at once rather than when the wizard finishes.
	 */
	private WebServiceOperationDescriptor operation;
	private Text operationNameText;
	private Combo fileNameCombo;
	private CheckboxTableViewer aqlOutputViewer;
	private TableViewer aqlSelectionViewer;
	private TableViewer aqlSortViewer;
	/**
	 * Backs the selection table through SelectionContentProvider, so any change needs
	 * aqlSelectionViewer.refresh() to show; list order is statement order, and the head entry is
	 * kept with a null logical operator.
	 */
	private List<SelectionModel> selectionModels = new ArrayList<SelectionModel>();
	/**
	 * Backs the sort table through SortContentProvider; its order is the sort precedence written
	 * into the statement and the descriptor.
	 */
	private List<SortModel> sortModels = new ArrayList<SortModel>();
	private Text statementText;
	/**
	 * Attribute definitions of the selected file; getAttributeList queries the server only while
	 * this is empty, so updateOutputCriteria clears it to force a reload for a newly chosen file.
	 */
	private List<MVADIDefinition> attributeList = new ArrayList<MVADIDefinition>();
	
	/**
	 * When set before createControl runs, the page fills the file combo from the operation's
	 * existing AQL file name, and setValues lists no files from the server when no cached list
	 * exists.
	 */
	private boolean dnd = false;
	/**
	 * File names cached per account by setValues, so a second call for the same account reuses the
	 * list instead of querying the server.
	 */
	private Map<Account, List<String>> accountMap = new HashMap<Account, List<String>>();
	/**
	 * Last file list used to fill the combo; the background runnable in setValues assigns it.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * Server error caught inside the setValues runnable; it is reset to null before each run and
	 * shown in a dialog once the progress dialog returns.
	 */
	private String error;
	final private TLUtil m_TLUtil = TLUtil.getInstance();
	/**
	 * Chooses between the resource texts and the operation texts for titles, labels and validation
	 * messages.
	 */
	final private boolean isRest;

	private Button addSelectionButton;
	private Button removeSelectionButton;
	private Button moveUpSelectionButton;
	private Button moveDownSelectionButton;
	private Button addSortButton;
	private Button removeSortButton;
	private Button moveUpSortButton;
	private Button moveDownSortButton;
	/**
	 * A header click cycles the clicked column's sort: a different column starts at SWT.UP, while
	 * the same column goes UP to DOWN to NONE and back to UP, because NONE matches no case and
	 * leaves the initial UP.
	 */
	private SelectionAdapter columnSelectionAdapter = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			int direction = SWT.UP;
			Table table = aqlOutputViewer.getTable();
			TableColumn column = (TableColumn) e.widget;
			if (column == table.getSortColumn()) {
				switch (table.getSortDirection()) {
				case SWT.UP:
					direction = SWT.DOWN;
					break;
				case SWT.DOWN:
					direction = SWT.NONE;
				}
			} else {
				// Only a change of column resets the state, so every newly clicked column begins
				// ascending.
				table.setSortColumn(column);
			}
			table.setSortDirection(direction);
			// A new sorter is built for each click from the header text and direction, then
			// refresh reorders the rows.
			aqlOutputViewer.setSorter(getViewerSorter(column.getText(), direction));
			aqlOutputViewer.refresh();
		}
	};
	
	/**
	 * Returns an AqlOutputSorter keyed by the column header text and an SWT direction constant
	 * (UP, DOWN or NONE).
	 */
	public ViewerSorter getViewerSorter(String columnName, int direction) {
		return new AqlOutputSorter(columnName, direction);
	}
	
	/**
	 * Requires an operation whose getService() is non-null, since it is dereferenced right away to
	 * choose the page name, title and description.
	 */
	public CreateOperationAqlPage(WebServiceOperationDescriptor operation) {
		super(operation.getService().getIsRest() ? Messages.CreateResourceAqlPage_Create_Operation_Aql_Page : Messages.CreateOperationAqlPage_Create_Operation_Aql_Page);
		this.operation = operation;
		isRest = operation.getService().getIsRest();
		
		this.setTitle(isRest ? Messages.CreateResourceAqlPage_Page_Title : Messages.CreateOperationAqlPage_Page_Title);
		this.setDescription(isRest ? Messages.CreateResourceAqlPage_Page_Description : Messages.CreateOperationAqlPage_Page_Description);
	}

	/**
	 * Builds a two-column grid: name row, file row, a tab folder with the output, selection and
	 * sort tabs, and a read-only statement box. createTab3 sets the button states of both criteria
	 * tabs, so the selection tab must be built before it. The tabs call getAttributeList while the
	 * combo is still empty, so their attribute combos start with no items until updateCellEditor
	 * replaces them.
	 */
	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(composite);
		
		/* Label: Operation Name */
		Label label = new Label(composite, SWT.NONE);
		label.setText(isRest ? Messages.Resource_Name : Messages.Operation_Name);
		
		/* Text: Operation Name */
		operationNameText = new Text(composite, SWT.BORDER);
		operationNameText.setText(this.operation.getName());
		createControlDecoration(operationNameText);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		operationNameText.setLayoutData(data);
		// Every keystroke copies the name into the operation, revalidates, and asks the wizard
		// container to refresh its Next and Finish buttons.
		operationNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				operation.setName(operationNameText.getText());
				valid();
				getWizard().getContainer().updateButtons();				
			}
		});

		/* Label: File Name */
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.File_Name);
		
		/* ComboBox: File Name */
		fileNameCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		fileNameCombo.setLayoutData(data);
		// A file choice validates, reloads attributes and resets all criteria, then refreshes the
		// wizard buttons.
		fileNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				valid();
				updateOutputCriteria();
				getWizard().getContainer().updateButtons();		
			}
		});
		// The decoration must exist before valid() runs, since valid() calls hide() on it without
		// a null check.
		createControlDecoration(fileNameCombo);
		
		TabFolder tabFolder = new TabFolder(composite, SWT.TOP);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		// Fixed height for the tabbed area so the statement box below stays visible.
		data.heightHint = 200;
		tabFolder.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(tabFolder);

		TabItem item1 = new TabItem(tabFolder, SWT.NONE);
		item1.setText(Messages.Output_Specification);
		item1.setControl(createTab1(tabFolder));

		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		item2.setText(Messages.Selection_Criteria);
		item2.setControl(createTab2(tabFolder));

		TabItem item3 = new TabItem(tabFolder, SWT.NONE);
		item3.setText(Messages.Sort_Criteria);
		item3.setControl(createTab3(tabFolder));

		/* Label: AQL Statement */
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.AQL_Statement);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		/* Text: AQL Statement */
		statementText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL |
                SWT.BORDER);
		// The statement is only generated from the tabs, never typed; updateStatement overwrites
		// it on every change.
		statementText.setEditable(false);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint = 100;
		statementText.setLayoutData(data);
		
		/* Lazy setting up the values*/
		/* When dropping, combobox contains the operation's aql */
		if (this.isDnd()) {
			// setValues fills the combo with the cached list or with just the existing file name;
			// the loop then selects the item equal to that name ignoring case. If nothing matches,
			// the combo text stays empty and updateOutputCriteria loads no attributes.
			this.setValues();

			int size = fileNameCombo.getItems().length;
			String fileName = operation.getAql().getFileName();
			for ( int i = 0 ; i < size ; i++ ) {
				String item = fileNameCombo.getItem(i);
				if (item.equalsIgnoreCase(fileName)) {
					fileNameCombo.select(i);
					break;
				}
			}
			// Loads the file's attributes and resets the criteria, so outputs, selections and
			// sorts the operation held before are not carried over.
			updateOutputCriteria();
		}
	}

	/**
	 * Update Criteria for Output Specification, Selection Criteria and Sort Criteria 
	 */
	protected void updateOutputCriteria() {
		// fileNameText
		String text = fileNameCombo.getText();
		// Replaces the operation's AQL with a descriptor holding only the file name;
		// updateStatement refills its output, selection and sort lists afterwards.
		AqlDescriptor aqlDescriptor = new AqlDescriptor();
		aqlDescriptor.setFileName(text);
		operation.setAql(aqlDescriptor);

		// The cleared cache makes the following getAttributeList call fetch from the server; its
		// return value is ignored because the call is made to fill attributeList.
		attributeList.clear();
		getAttributeList();
		// Rebuilds the attribute combo editors of both criteria tables so their choices match the
		// new file.
		updateCellEditor();
		
		aqlOutputViewer.setInput(attributeList
				.toArray(new MVADIDefinition[attributeList.size()]));
		// check all output attributes by default
		TableItem[] tableItems = aqlOutputViewer.getTable().getItems();
		
		// Every attribute starts checked, so a new file initially outputs all of its attributes.
		for (TableItem item : tableItems) {				
			item.setChecked(true);				
		}
		// Both criteria lists are emptied since their attribute names may not exist in the new
		// file.
		selectionModels.clear();
		aqlSelectionViewer.refresh();
		sortModels.clear();
		aqlSortViewer.refresh();
		
		// Must follow the refreshes, because updateStatement reads the checked rows and the sort
		// table items.
		updateStatement();
	}

	/**
	 * Returns the ids of the selected file's attribute definitions, in the server's order. It
	 * returns an empty list when no file is chosen, the operation has no connection, or the
	 * account is not found. A file whose definition list comes back empty is queried again on
	 * every later call, because the cache counts as empty.
	 */
	private List<String> getAttributeList() {
		String text = fileNameCombo.getText();
		List<String> retval = new ArrayList<String>();
		if (text.length() == 0) return retval;
		
		MvConnectionDescriptor connection = operation.getMvConnection();
		if (connection == null) {
			return retval;
		}
		Account acount = connection.getAcount(operation.getMvAccount());
		if (acount == null) {
			return retval;
		}
		// For example, after updateOutputCriteria cleared the cache, the first call queries the
		// server and later calls from the cell modifiers reuse attributeList.
		if (attributeList.size() == 0) {	
			Shell shell = this.getShell();
			// The current cursor is kept so the finally block restores it even when the query
			// throws.
			Cursor cursor = shell.getCursor();
			try {
				Cursor waitCursor = shell.getDisplay().getSystemCursor(
						SWT.CURSOR_WAIT);
				shell.setCursor(waitCursor);					
				// The stored account password is decrypted for each query and passed with the
				// connection, account name and file name.
				attributeList = m_TLUtil.listMVADI(connection, acount.getAccountName(), TLUtil.decrypt(operation.getMvAccountPassword()), text);
			} catch (MVException e) {
				String message = e.getErrorMessage();
				// Only messages that contain this server text are replaced by the localized
				// account message; all others are shown as the server sent them. On failure
				// attributeList stays empty, so the method returns an empty list.
				if (message.indexOf("ACCOUNT NOT DEFINED OR MVSP ENABLED") >= 0) {
					message = Messages.Account_Not_Defined;
				}
				// The log gets the raw server message even when the dialog shows the replaced one.
				LoggingUtil.logError("com.soltanor.mv.tool", e.getErrorMessage(), e); //$NON-NLS-1$
				MessageDialog.openError(shell, Messages.Error, message);
				
			} finally {
				shell.setCursor(cursor);
			}
		}
		
		
		for (MVADIDefinition definition : attributeList) {
			retval.add(definition.getId());
		}
		return retval;
	}

	/**
	 * Builds the output tab: a check-box table with nine columns named from
	 * AQL_OUTPUT_COLUMN_NAMES, each sortable by header click, plus Select All and Deselect All
	 * buttons. Checked rows become the statement's output attributes, and only the second column
	 * (the display name) can be edited.
	 */
	private Control createTab1(TabFolder tabFolder) {
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(composite);

		// newCheckList gives each row a check box; getCheckedElements later returns the
		// MVADIDefinition elements of the checked rows.
		aqlOutputViewer = CheckboxTableViewer.newCheckList(composite,
					SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = aqlOutputViewer.getTable();
				
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn column1 = new TableColumn(table, SWT.LEFT);
		column1.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[0]);
		column1.setWidth(150);
		column1.addSelectionListener(columnSelectionAdapter);

		TableColumn column2 = new TableColumn(table, SWT.LEFT);
		column2.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1]);
		column2.setWidth(150);
		column2.addSelectionListener(columnSelectionAdapter);

		TableColumn column3 = new TableColumn(table, SWT.LEFT);
		column3.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[2]);
		column3.setWidth(80);
		column3.addSelectionListener(columnSelectionAdapter);

		TableColumn column4 = new TableColumn(table, SWT.RIGHT);
		column4.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[3]);
		column4.setWidth(50);
		column4.addSelectionListener(columnSelectionAdapter);

		TableColumn column5 = new TableColumn(table, SWT.LEFT);
		column5.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[4]);
		column5.setWidth(150);
		column5.addSelectionListener(columnSelectionAdapter);

		TableColumn column6 = new TableColumn(table, SWT.LEFT);
		column6.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[5]);
		column6.setWidth(80);
		column6.addSelectionListener(columnSelectionAdapter);

		TableColumn column7 = new TableColumn(table, SWT.LEFT);
		column7.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[6]);
		column7.setWidth(80);
		column7.addSelectionListener(columnSelectionAdapter);

		TableColumn column8 = new TableColumn(table, SWT.LEFT);
		column8.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[7]);
		column8.setWidth(80);
		column8.addSelectionListener(columnSelectionAdapter);
		
		TableColumn column9 = new TableColumn(table, SWT.RIGHT);
		column9.setText(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[8]);
		column9.setWidth(80);
		column9.addSelectionListener(columnSelectionAdapter);

		// The table starts unsorted; the first header click sets a sort column.
		table.setSortDirection(SWT.NONE);		
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		aqlOutputViewer.setUseHashlookup(true);
		aqlOutputViewer.setColumnProperties(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES);
		aqlOutputViewer.setContentProvider(new AqlOutputContentProvider() );
		aqlOutputViewer.setLabelProvider(new AqlOutputLabelProvider());
		aqlOutputViewer.setCellModifier(new OutputCellModifier());
		// Null entries leave a column without an editor; only index 1 gets a text editor, matching
		// OutputCellModifier, which handles only that column name.
		CellEditor[] cellEditors = new CellEditor[ViewerConstants.AQL_OUTPUT_COLUMN_NAMES.length];
		cellEditors[1] = new TextCellEditor(table);
		aqlOutputViewer.setCellEditors(cellEditors);
	
		// SWT reports check-box toggles as selection events, so each check or uncheck also
		// rebuilds the statement and the descriptor.
		table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				updateStatement();
			}
		});

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(buttonComposite);

		data = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_FILL);
		buttonComposite.setLayoutData(data);
		
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(Messages.Select_All);
		data = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(data);

		// Checks every row, then rebuilds the statement so the descriptor lists all attributes.
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                TableItem[] tableItems = aqlOutputViewer.getTable().getItems();
                for (TableItem item : tableItems) {				
					item.setChecked(true);				
				}
				updateStatement();
			}

		});

		button = new Button(buttonComposite, SWT.PUSH);
		button.setText(Messages.Deselect_All);
		data = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(data);
		// Unchecks every row; getOutputSpecification then returns null and the statement ends with
		// an empty output part.
		button.addSelectionListener (new SelectionAdapter () {

			public void widgetSelected(SelectionEvent e) {
                TableItem[] tableItems = aqlOutputViewer.getTable().getItems();
                for (TableItem item : tableItems) {				
					item.setChecked(false);				
				}
                updateStatement();
			}
		});

		return composite;
	}

	
	/**
	 * Sets the statement text, then rebuilds the descriptor from scratch: clears its three lists
	 * and adds one output per checked definition, one selection per model and one sort per
	 * sort-table row. For example, checked A and B where B has display name Bee, plus one
	 * selection row, give outputs A and B (display Bee) and one selection whose operator is AND.
	 */
	private void updateStatement() {
		this.statementText.setText(this.buildAQL());
		AqlDescriptor aql = operation.getAql();
		aql.clearOutput();
		aql.clearSelection();
		aql.clearSort();
		
		Object[] elements = aqlOutputViewer.getCheckedElements();
		for (Object e : elements) {
			if (e instanceof MVADIDefinition) {
				MVADIDefinition definition = (MVADIDefinition) e;
				OutputDescriptor o = new OutputDescriptor();
				o.setAttributeName(definition.getId());
				// A display name is stored only when it is set and differs from the id; id NAME
				// with display name NAME stores none.
				if ( definition.getDisplayName() != null && !definition
						.getId().equals(definition.getDisplayName())) {
					o.setDisplayName(definition.getDisplayName());
				}
				aql.addOutput(o);
			}
		}
		
		int count = this.selectionModels.size(); 
		for ( int i = 0 ; i < count ; i++ ) {
			SelectionModel s = this.selectionModels.get(i);
			SelectionDescriptor selection = new SelectionDescriptor();
			// The head selection is always stored with AND, although its model keeps a null
			// operator; later rows keep their own operator.
			if (i == 0) {
				selection.setLogicalOperator("AND");
			} else {
				selection.setLogicalOperator(s.getLogicalOperator());
			}
			selection.setAttributeName(s.getAttributeName());
			// The descriptor holds the operator converted by convertAQLOperatorToAlt, while the
			// statement text from getSelectionCriteria shows the operator as picked.
			selection.setRelationalOperator(m_TLUtil.convertAQLOperatorToAlt(s.getRelationalOperator()));
			selection.setValue(s.getValue());
			aql.addSelection(selection);
		}
		
		// Sorts are read from the table items, whose data are the SortModel elements in the order
		// SortContentProvider returned them.
		for (TableItem ti: aqlSortViewer.getTable().getItems()) {
			SortModel model = (SortModel) ti.getData();
            SortDescriptor sortDescriptor = new SortDescriptor();
			sortDescriptor.setAttributeName(model.getAttributeName());
			// The same internal sort name is written by getSortCriteria, keeping descriptor and
			// statement in step.
			sortDescriptor.setSortOrder(ProviderUtility.getInternalSortName(model.getSortOrder()));
			aql.addSort(sortDescriptor);
		}
	}

	/**
	 * Builds the selection tab: a single-selection table with logical operator, attribute,
	 * relational operator and value columns, plus Add, Remove, Move Up and Move Down buttons that
	 * edit selectionModels and then refresh, rebuild the statement and update button states.
	 */
	private Control createTab2(TabFolder tabFolder) {
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(composite);

		aqlSelectionViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL| SWT.FULL_SELECTION| SWT.BORDER );
		Table table = aqlSelectionViewer.getTable();	
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0]);
		column.setWidth(100);

		column = new TableColumn(table, SWT.LEFT);
		column.setText( ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1] );
		column.setWidth(100);

		column = new TableColumn(table, SWT.LEFT );
		column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2]);
		column.setWidth(150);

		column = new TableColumn(table, SWT.LEFT);
		column.setText(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3]);
		column.setWidth(100);
		
		aqlSelectionViewer.setUseHashlookup(true);
		aqlSelectionViewer.setColumnProperties(ViewerConstants.AQL_SELECTION_COLUMN_NAMES);
		CellEditor[] cellEditors = new CellEditor[ViewerConstants.AQL_SELECTION_COLUMN_NAMES.length];
		// Combo editors work with item indices, so SelectionCellModifier converts between indices
		// and the model's strings.
		cellEditors[0] = new ComboBoxCellEditor(table, ViewerConstants.AQL_LOGICAL_OPERATORS, SWT.READ_ONLY);
		List<String> attributes = this.getAttributeList();
		// Built from the attribute list at creation time, which is empty before a file is chosen;
		// updateCellEditor replaces this editor later.
		cellEditors[1] = new ComboBoxCellEditor(table, attributes.toArray(new String[attributes.size()]), SWT.READ_ONLY);
		cellEditors[2] = new ComboBoxCellEditor(table, ViewerConstants.AQL_RELATIONAL_OPERATORS, SWT.READ_ONLY);
		cellEditors[3] = new TextCellEditor(table);

		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		aqlSelectionViewer.setContentProvider(new SelectionContentProvider());
		aqlSelectionViewer.setLabelProvider(new AqlSelectionLabelProvider());
		
		aqlSelectionViewer.setCellModifier(new SelectionCellModifier());
		aqlSelectionViewer.setCellEditors(cellEditors);
			
		aqlSelectionViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectionButtonStatus();
				
			}});
		
		
		// A placeholder input; the content provider ignores it and returns selectionModels, but
		// the viewer asks for elements only once an input is set.
		aqlSelectionViewer.setInput("");

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(buttonComposite);
		data = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_FILL);
		buttonComposite.setLayoutData(data);

		
		addSelectionButton = new Button(buttonComposite, SWT.PUSH);
		addSelectionButton.setText(Messages.Add);
		data = new GridData(GridData.FILL_HORIZONTAL);
		addSelectionButton.setLayoutData(data);
		// Adds a row on the first attribute with = and an empty value; a first row gets no logical
		// operator, later rows get AND. Nothing happens while no attributes are loaded.
		addSelectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> names = getAttributeList();
				if ( names.size() == 0 ) return;
				SelectionModel model = new SelectionModel();
				if (selectionModels.size() > 0 ) {
					model.setLogicalOperator("AND");
				}
				model.setAttributeName(names.get(0));
				model.setRelationalOperator("=");
				model.setValue("");
				selectionModels.add(model);
				aqlSelectionViewer.refresh();
				updateStatement();
				updateSelectionButtonStatus();
			}
		});

		removeSelectionButton = new Button(buttonComposite, SWT.PUSH);
		removeSelectionButton.setText(Messages.Remove);
		data = new GridData(GridData.FILL_HORIZONTAL);
		removeSelectionButton.setLayoutData(data);
		removeSelectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) aqlSelectionViewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				SelectionModel model = (SelectionModel) selection.getFirstElement();
				// After a removal the new head row's operator is cleared. For example, rows A, AND
				// B, OR C with A removed leave B first with no operator.
				selectionModels.remove(model);
				if (selectionModels.size() > 0) {
					selectionModels.get(0).setLogicalOperator(null);
				}
				aqlSelectionViewer.refresh();
				updateStatement();
				updateSelectionButtonStatus();
			}
		});

		moveUpSelectionButton = new Button(buttonComposite, SWT.PUSH);
		moveUpSelectionButton.setText(Messages.Move_Up);
		data = new GridData(GridData.FILL_HORIZONTAL);
		moveUpSelectionButton.setLayoutData(data);
		
		moveUpSelectionButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				
				// Index 0 (already first) and -1 (no selection) are ignored. Moving row 1 up makes
				// it the head with no operator and gives the old head AND, so only the head lacks
				// a connector.
				int selectionIndex = aqlSelectionViewer.getTable().getSelectionIndex();
				if(selectionIndex <= 0 ) return;
				SelectionModel model = selectionModels.get(selectionIndex);
				selectionModels.remove(selectionIndex);
				selectionModels.add(selectionIndex-1, model);
				if ( selectionIndex == 1 ) {
					model.setLogicalOperator(null);
					selectionModels.get(1).setLogicalOperator("AND");
				}
				aqlSelectionViewer.refresh();
				updateStatement();
				updateSelectionButtonStatus();
			}
		});


		moveDownSelectionButton = new Button(buttonComposite, SWT.PUSH);
		moveDownSelectionButton.setText(Messages.Move_Down);
		data = new GridData(GridData.FILL_HORIZONTAL);
		moveDownSelectionButton.setLayoutData(data);
		
		moveDownSelectionButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = aqlSelectionViewer.getTable().getSelectionIndex();
				// -1 means no row is selected, and the last row cannot move down. Moving the head
				// down gives it AND and clears the operator of the row that becomes first.
				if (selectionIndex == -1 || selectionIndex == aqlSelectionViewer.getTable().getItemCount() - 1) {
					return;
				}

				SelectionModel model = selectionModels.get(selectionIndex);
				selectionModels.remove(selectionIndex);
				selectionModels.add(selectionIndex + 1, model);
				if (selectionIndex == 0) {
					model.setLogicalOperator("AND");
					selectionModels.get(0).setLogicalOperator(null);
				}
				aqlSelectionViewer.refresh();
				updateStatement();
				updateSelectionButtonStatus();
			}
		});

		return composite;
	}
	
	/**
	 * Replaces the attribute combo editors (column 1 of the selection table, column 0 of the sort
	 * table) with the current attribute names; it must run after attributeList is reloaded so that
	 * indices chosen in those combos match getAttributeList.
	 */
	private void updateCellEditor() {
		List<String> attributes = this.getAttributeList();
		CellEditor[] cellEditors = aqlSelectionViewer.getCellEditors();
		cellEditors[1] = new ComboBoxCellEditor(aqlSelectionViewer.getTable(), attributes.toArray(new String[attributes.size()]), SWT.READ_ONLY);
		aqlSelectionViewer.setCellEditors(cellEditors);		
		
		CellEditor[] ces = aqlSortViewer.getCellEditors();
		ces[0] = new ComboBoxCellEditor(aqlSortViewer.getTable(), attributes.toArray(new String[attributes.size()]), SWT.READ_ONLY);
		aqlSortViewer.setCellEditors(ces);
	}

	/**
	 * Builds the sort tab: a single-selection table of attribute and sort-order columns backed by
	 * sortModels, with the same four buttons as the selection tab but no head-row operator rules.
	 */
	private Control createTab3(TabFolder tabFolder) {
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(composite);		
		
		aqlSortViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL| SWT.FULL_SELECTION| SWT.BORDER );
		Table table = aqlSortViewer.getTable();	
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(ViewerConstants.AQL_SORT_COLUMN_NAMES[0]);
		column.setWidth(100);

		column = new TableColumn(table, SWT.LEFT);
		column.setText( ViewerConstants.AQL_SORT_COLUMN_NAMES[1] );
		column.setWidth(100);
		
		aqlSortViewer.setUseHashlookup(true);
		aqlSortViewer.setColumnProperties(ViewerConstants.AQL_SORT_COLUMN_NAMES);
		CellEditor[] cellEditors = new CellEditor[ViewerConstants.AQL_SORT_COLUMN_NAMES.length];
		List<String> attributes = this.getAttributeList();
		cellEditors[0] = new ComboBoxCellEditor(table, attributes.toArray(new String[attributes.size()]), SWT.READ_ONLY);		
		// The sort-order combo lists AQL_SORT_ORDERS, which SortCellModifier maps back by index.
		cellEditors[1] = new ComboBoxCellEditor(table, ViewerConstants.AQL_SORT_ORDERS, SWT.READ_ONLY);

		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		aqlSortViewer.setContentProvider(new SortContentProvider());
		aqlSortViewer.setLabelProvider(new AqlSortLabelProvider());
		
		aqlSortViewer.setCellModifier(new SortCellModifier());
		aqlSortViewer.setCellEditors(cellEditors);
			
		aqlSortViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSortButtonStatus();
			}
		});
		
		
		// A placeholder input, as for the selection table; SortContentProvider always returns
		// sortModels.
		aqlSortViewer.setInput("");
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(buttonComposite);
		data = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_FILL);
		buttonComposite.setLayoutData(data);
		
		addSortButton = new Button(buttonComposite, SWT.PUSH);
		addSortButton.setText(Messages.Add);
		data = new GridData(GridData.FILL_HORIZONTAL);
		addSortButton.setLayoutData(data);
		// Adds a row on the first attribute with the first entry of AQL_SORT_ORDERS; nothing
		// happens while no attributes are loaded.
		addSortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> names = getAttributeList();
				if ( names.size() == 0 ) return;
				SortModel model = new SortModel();
				model.setAttributeName(names.get(0));
				model.setSortOrder(ViewerConstants.AQL_SORT_ORDERS[0]);
				sortModels.add(model);
				aqlSortViewer.refresh();
				updateStatement();
				updateSortButtonStatus();
			}
		});

		removeSortButton = new Button(buttonComposite, SWT.PUSH);
		removeSortButton.setText(Messages.Remove);
		data = new GridData(GridData.FILL_HORIZONTAL);
		removeSortButton.setLayoutData(data);
		removeSortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) aqlSortViewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				SortModel model = (SortModel) selection.getFirstElement();
				sortModels.remove(model);
				aqlSortViewer.refresh();
				updateStatement();
				updateSortButtonStatus();
			}
		});

		moveUpSortButton = new Button(buttonComposite, SWT.PUSH);
		moveUpSortButton.setText(Messages.Move_Up);
		data = new GridData(GridData.FILL_HORIZONTAL);
		moveUpSortButton.setLayoutData(data);
		
		moveUpSortButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				
				int selectionIndex = aqlSortViewer.getTable().getSelectionIndex();
				// Index 0 and -1 are ignored; otherwise the row swaps with the one above it.
				if(selectionIndex <= 0 ) return;
				SortModel model = sortModels.get(selectionIndex);
				sortModels.remove(selectionIndex);
				sortModels.add(selectionIndex-1, model);
				aqlSortViewer.refresh();
				updateStatement();
				updateSortButtonStatus();				
			}
		});


		moveDownSortButton = new Button(buttonComposite, SWT.PUSH);
		moveDownSortButton.setText(Messages.Move_Down);
		data = new GridData(GridData.FILL_HORIZONTAL);
		moveDownSortButton.setLayoutData(data);
		
		moveDownSortButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = aqlSortViewer.getTable().getSelectionIndex();
				// -1 means no row is selected, and the last row cannot move down.
				if (selectionIndex == -1 || selectionIndex == aqlSortViewer.getTable().getItemCount() - 1) {
					return;
				}

				SortModel model = sortModels.get(selectionIndex);
				sortModels.remove(selectionIndex);
				sortModels.add(selectionIndex + 1, model);
				aqlSortViewer.refresh();
				updateStatement();
				updateSortButtonStatus();					
			}
		});
		
		// Both tabs' buttons now exist, so both tables start with Remove and Move buttons
		// disabled, since nothing is selected yet.
		this.updateSelectionButtonStatus();
		this.updateSortButtonStatus();
		
		return composite;
	}

	/**
	 * Checks in order and stops at the first failure: the name must be non-empty, a file must be
	 * chosen (otherwise the combo's decoration is shown), then WebServiceOperationNameValidator
	 * checks the name against the operation's service, reporting through the combo's decoration.
	 */
	public boolean valid() {
		String value = operationNameText.getText();
		if (!NotEmptyValidator.validateWizard(this, decoratorMap.get(operationNameText), isRest ? Messages.Resource_Name : Messages.Operation_Name, value)) {
			return false;
		}
		
		ControlDecoration decoration = decoratorMap.get(fileNameCombo);
		// Hidden first so an earlier error mark disappears once a file is chosen.
		decoration.hide();
		if (fileNameCombo.getText().length() == 0) {
			decoration.show();
			return false;
		}
		else {
			if (!WebServiceOperationNameValidator.validateWizard(this, decoration, operation.getService(), isRest ? Messages.Resource_Name : Messages.Operation_Name, value)) {
				return false;
			}
		}
			

		if ( fileNameCombo.getText().length() == 0 )
			return false;
		return true;
	}

	/**
	 * Fills the file combo with file names for the operation's account and does nothing when there
	 * is no connection or account. It uses the cached list when present; with the dnd flag and no
	 * cache it offers only the operation's existing file name. Otherwise it lists files from the
	 * server under a progress dialog, then sorts and caches them. On failure names stays null, no
	 * cache entry is made, a later call tries again, and the combo keeps its old items.
	 */
	public void setValues() {
		// get account
		MvConnectionDescriptor mvConnection = operation.getMvConnection();
		if (mvConnection == null) {
			return;
		}
		final Account account = mvConnection.getAcount(operation.getMvAccount());
		if (account == null) {
			return;
		}
		names = accountMap.get(account);
		if (names == null) {
			if (this.isDnd()) {
				names = new ArrayList<String>();
				names.add(operation.getAql().getFileName());
			} else {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					getShell());
			
				error = null;
				try {
					// The first argument runs the runnable on a separate thread, so it fills only
					// names, error and accountMap and leaves widgets alone; the second makes the
					// dialog non-cancelable.
					dialog.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
	
							monitor.beginTask(Messages.Loading_Files, 100);
							List<FileDescriptor> files = new ArrayList<FileDescriptor>();
							monitor.worked(50);
							try {
								files = MVServerUtility.getAccountFiles(account);
							}catch( MVException e) {
								// The server message is kept for display after the dialog returns;
								// names stays null, so nothing is cached.
								error = e.getErrorMessage();
								monitor.done();
								return;
							}
					
							monitor.worked(70);
							names = new ArrayList<String>();
							for (FileDescriptor file : files) {
								names.add(file.getName());
							}
							monitor.worked(90);
							// The sort ignores case, so alpha, Beta and CUST appear in that order.
							Collections.sort(names ,String.CASE_INSENSITIVE_ORDER);
							
							// Later calls with an equal Account key reuse this list without a
							// server round trip.
							accountMap.put(account, names);
							monitor.done();
						}
					});
				} catch (Exception e) {
					// Failures from dialog.run itself, such as an exception thrown by the runnable
					// or an interruption, are shown at once; server errors are shown below.
					MessageDialog.openError(getShell(), Messages.Error, e.getMessage());
				}
				if (error != null) {
					MessageDialog.openError(getShell(),Messages.Error, error );
				}
			}
		}
		
		// A null or empty list leaves the combo items unchanged.
		if (names != null && names.size() > 0) {
			fileNameCombo.setItems(names.toArray(new String[names.size()]));
		}
	}
	
	/**
	 * Joins the command, file, selection, sort and output parts with newline-tab separators. For
	 * example, file CUST, one selection NAME = X, no sort rows and checked NAME and AGE give LIST
	 * CUST, then WITH NAME = "X", then NAME AGE, each part after the first on its own tab-indented
	 * line.
	 */
	private String buildAQL() {
		StringBuilder aqlBuilder = new StringBuilder();
		String fileName = this.getFileName();
		if (fileName == null) return "";
		
		String outputSpecification = this.getOutputSpecification();
		String selectionCriteria = this.getSelectionCriteria();
		String sortCriteria = this.getSortCriteria();
		
		String aqlCommand;
		// Any sort row switches the command from LIST to SORT.
		if (sortCriteria!=null && sortCriteria.length() != 0) {
			aqlCommand = "SORT ";
		} else {
			aqlCommand = "LIST ";
		}
		
		aqlBuilder.append(aqlCommand).append(fileName);
		if (selectionCriteria != null && selectionCriteria.length() > 0) {
			aqlBuilder.append("\n\t");
			aqlBuilder.append(selectionCriteria.trim());
		}
		if (sortCriteria != null && sortCriteria.length() > 0) {
			aqlBuilder.append("\n\t");
			aqlBuilder.append(sortCriteria.trim());
		}
		// The separator is added even with no checked outputs, so the statement then ends with a
		// newline and tab.
		aqlBuilder.append("\n\t");
		if (outputSpecification != null) {
			aqlBuilder.append(outputSpecification.trim());
		}
	
		return aqlBuilder.toString();
	}
	
	/**
	 * Produces one internal order name and attribute pair per sort row, in table order, each
	 * followed by a space; with no rows it returns an empty string, which makes buildAQL choose
	 * LIST.
	 */
	private String getSortCriteria() {
		StringBuffer buf = new StringBuffer();
		for (TableItem ti: aqlSortViewer.getTable().getItems()) {
			SortModel model = (SortModel) ti.getData();
			buf.append(ProviderUtility.getInternalSortName(model.getSortOrder())).append(" ").append(model.getAttributeName()).append(" ");
		}
		
		return buf.toString();
	}

	/**
	 * Returns null when nothing is checked; otherwise it lists the checked ids separated by
	 * spaces, in the table's row order at call time, so a header sort changes the order at the
	 * next rebuild.
	 */
	private String getOutputSpecification() {
		Object[] elements = this.aqlOutputViewer.getCheckedElements();
		if (elements.length == 0) return null;
		StringBuffer buffer = new StringBuffer();
		for ( Object e : elements) {
			if (e instanceof MVADIDefinition) {
				buffer.append(((MVADIDefinition)e).getId()).append(" ");
			}
		}
		buffer.append("\n");
		
		return buffer.toString();
	}
	
	/**
	 * Each row gives WITH, the attribute, the operator and the value in double quotes; rows after
	 * the first are preceded by their operator when it is non-blank. For example, A = 1 then OR B
	 * > 2 give WITH A = "1" OR WITH B > "2" after trimming.
	 */
	private String getSelectionCriteria() {
		StringBuffer buffer = new StringBuffer();
		int size = this.selectionModels.size();
		for ( int i = 0 ; i < size ; i++ ) {
			SelectionModel s = selectionModels.get(i);
			if ( i != 0) {
				if (s.getLogicalOperator() != null) {
					if (s.getLogicalOperator().trim().length() > 0) {
						buffer.append(" ").append(s.getLogicalOperator().trim());
					}
				}
			}
			buffer.append(" WITH ");
			buffer.append(s.getAttributeName()).append(" ");
			buffer.append(s.getRelationalOperator()).append(" ");
			buffer.append("\"").append(s.getValue()).append("\"");
			
		}
		
		return buffer.toString();
	}
	
	private String getFileName() {
		return fileNameCombo.getText();
	}

	/**
	 * canModify allows every column, but only column 1 has an editor. JFace passes the element to
	 * getValue and the TableItem to modify, hence the different casts.
	 */
	private class OutputCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}

		public Object getValue(Object element, String property) {
			MVADIDefinition model = (MVADIDefinition) element;
			// Supplies the display name to the text editor; other columns return an empty string.
			if ( property.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1]) ) {
				return model.getDisplayName();
			}
			return "";
		}

		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem)element;
			MVADIDefinition model = (MVADIDefinition) item.getData() ;
			// Stores the edited display name, then refreshes and rebuilds, so the descriptor picks
			// it up when it differs from the id.
			if ( property.equals(ViewerConstants.AQL_OUTPUT_COLUMN_NAMES[1]) ) {
				model.setDisplayName((String) value);
			}
			aqlOutputViewer.refresh();
			updateStatement();			
		}
		
	}
	
	/**
	 * Converts the model's strings to combo indices for editing and back again after editing, and
	 * handles value edits as text.
	 */
	private class SelectionCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}

		public Object getValue(Object element, String property) {
			SelectionModel model = (SelectionModel) element;

			if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0])) {
				String logicalOperator = model.getLogicalOperator();
				// A null operator (the head row) returns -1, so the combo shows no choice.
				if (logicalOperator == null)
					return -1;
				// binarySearch gives a correct index only if AQL_LOGICAL_OPERATORS is sorted
				// ascending; a value not in the array gives a negative index.
				int index = Arrays.binarySearch(ViewerConstants.AQL_LOGICAL_OPERATORS, logicalOperator);
				return index;
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1])) {
				List<String> names = getAttributeList();
				// Returns -1 when the row's attribute is not in the current file's list.
				int index = names.indexOf(model.getAttributeName());
				return index;
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2])) {
				// binarySearch likewise needs AQL_RELATIONAL_OPERATORS sorted ascending to find
				// the row's operator.
				return Arrays.binarySearch(ViewerConstants.AQL_RELATIONAL_OPERATORS,	model.getRelationalOperator());
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3]) ) {
				return model.getValue();
			}

			return "";
		}

		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem) element;
			SelectionModel model = (SelectionModel) item.getData();
			
			if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[0])) {
				// A negative index means nothing was picked, so the field is left unchanged.
				if ((Integer) value >= 0) {
					model.setLogicalOperator(ViewerConstants.AQL_LOGICAL_OPERATORS[(Integer) value]);
				}
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[1])) {
				if ((Integer) value >= 0) {
					// The index refers to the combo built by updateCellEditor from the same list,
					// so it selects the matching attribute name.
					model.setAttributeName((String) getAttributeList().get((Integer) value));
				}
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[2])) {
				if ((Integer) value >= 0) {
					model.setRelationalOperator(ViewerConstants.AQL_RELATIONAL_OPERATORS[(Integer) value]);
				}
			} else if (property.equals(ViewerConstants.AQL_SELECTION_COLUMN_NAMES[3])) {
				String v = (String) value;
				boolean isValid = true;
				String msg = "";
				// A value starting with @ names an external definition: a bare @ is rejected with
				// the definition error, otherwise the text after @ must pass XSNCName.validate. A
				// rejected value is not stored and the method returns before the refresh.
				if (v.startsWith("@")) {
					if ( v.length() < 2){
						MessageDialog.openError(getShell(), Messages.CreateOperationAqlPage_Error_Definition, NLS.bind(Messages.CreateOperationAqlPage_Definition_Error_Message, value));
						return;
					}
					v = v.substring(1);
					if (v.length() > 0) {
						try {  // external definition start with @
							// An exception from the validator also rejects the value, and its
							// message goes into the error dialog.
							isValid = XSNCName.validate(v);
						} catch (Exception e) {
							isValid = false;
							msg = e.getMessage();
						}
					}
				}

				if ( !isValid ) {
					MessageDialog.openError(getShell(), Messages.CreateOperationAqlPage_Error_Definition, NLS.bind(Messages.CreateOperationAqlPage_Illegal_Error_Message, value, msg));
					return;
				}
				
				// The value is stored as typed, including any leading @.
				model.setValue((String) value);
			}
			// Runs after every edit, so an operator picked for the head row is discarded; for
			// example, setting the first row to OR leaves it null and the statement shows no
			// operator.
			if (selectionModels.size() > 0) {
				selectionModels.get(0).setLogicalOperator(null);
			}
			aqlSelectionViewer.refresh();
			updateStatement();
		}
	}
	
	/**
	 * Maps sort rows to combo indices for the attribute and sort-order columns and back after
	 * editing.
	 */
	private class SortCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}

		public Object getValue(Object element, String property) {
			SortModel model = (SortModel) element;

			if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[0])) {
				List<String> names = getAttributeList();
				int index = names.indexOf(model.getAttributeName());
				return index;
			} else if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[1]) ) {
				String order = model.getSortOrder();
				// binarySearch needs AQL_SORT_ORDERS sorted ascending to return the row's
				// position.
				return Arrays.binarySearch(ViewerConstants.AQL_SORT_ORDERS, order);
			}

			return "";
		}

		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem) element;
			SortModel model = (SortModel) item.getData();
			
			if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[0])) {
				// A negative index leaves the attribute unchanged; otherwise the index picks from
				// the same list the combo was built from.
				if ((Integer) value >= 0) {
					model.setAttributeName((String) getAttributeList().get((Integer) value));
				}
			} else if (property.equals(ViewerConstants.AQL_SORT_COLUMN_NAMES[1])) {
				// The index is used directly on AQL_SORT_ORDERS, unlike the other columns, which
				// test for a negative index first.
				model.setSortOrder(ViewerConstants.AQL_SORT_ORDERS[(Integer) value]);
			}
			aqlSortViewer.refresh();
			updateStatement();			
		}
	}

	/**
	 * Ignores the viewer input and returns a fresh array of selectionModels on each refresh.
	 */
	private class SelectionContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {			
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
			
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The array order is the list order, so the table rows follow the statement order.
			return selectionModels.toArray(new SelectionModel[selectionModels.size()]);
		}
		
	}
	
	/**
	 * Ignores the viewer input and returns a fresh array of sortModels on each refresh, in sort
	 * precedence order.
	 */
	private class SortContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {			
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
			
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return sortModels.toArray(new SortModel[sortModels.size()]);
		}
		
	}
	
	
	/**
	 * Read by createControl and setValues, so it must be set before the page's control is created.
	 */
	public boolean isDnd() {
		return dnd;
	}

	public void setDnd(boolean dnd) {
		this.dnd = dnd;
	}

	/**
	 * Places a hidden error decoration with the standard error image at the control's top left and
	 * registers it in decoratorMap for valid().
	 */
	private void createControlDecoration(Control control) {
		ControlDecoration controlDecoration = new ControlDecoration(
				control, SWT.TOP | SWT.LEFT);
		controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		controlDecoration.hide();
		decoratorMap.put(control, controlDecoration);
	}
	
	/**
	 * Returns the name field's decoration, or null before createControl has run.
	 */
	public ControlDecoration getNameDecoration() {
		return decoratorMap.get(operationNameText);
	}

	/**
	 * Disables the three row buttons, then enables Remove for any selected row, Move Up unless it
	 * is the first and Move Down unless it is the last. With three rows and the third selected,
	 * Remove and Move Up are enabled.
	 */
	private void updateSelectionButtonStatus() {

		removeSelectionButton.setEnabled(false);
		moveUpSelectionButton.setEnabled(false);
		moveDownSelectionButton.setEnabled(false);
		ISelection selection = aqlSelectionViewer.getSelection();
		if (!selection.isEmpty()) {
			removeSelectionButton.setEnabled(true);
			if (aqlSelectionViewer.getTable().getSelectionIndex() != 0) {
				moveUpSelectionButton.setEnabled(true);
			}
			if (aqlSelectionViewer.getTable().getSelectionIndex() != aqlSelectionViewer.getTable().getItemCount() - 1) {
				moveDownSelectionButton.setEnabled(true);
			}
		}
	}


	/**
	 * Uses the same rules for the sort table: Remove for any selected row, Move Up except on the
	 * first row and Move Down except on the last.
	 */
	private void updateSortButtonStatus() {

		removeSortButton.setEnabled(false);
		moveUpSortButton.setEnabled(false);
		moveDownSortButton.setEnabled(false);
		ISelection selection = aqlSortViewer.getSelection();
		if (!selection.isEmpty()) {
			removeSortButton.setEnabled(true);
			if (aqlSortViewer.getTable().getSelectionIndex() != 0) {
				moveUpSortButton.setEnabled(true);
			}
			if (aqlSortViewer.getTable().getSelectionIndex() != aqlSortViewer.getTable().getItemCount() - 1) {
				moveDownSortButton.setEnabled(true);
			}
		}
	}
}
