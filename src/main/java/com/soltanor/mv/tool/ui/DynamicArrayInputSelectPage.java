/*
 * Shows a multi-value dynamic array as an editable table, next to a read-only XML or JSON
 * rendering of the same data, inside a wizard. The wizard holds the raw data string, and a
 * DynamicArrayParser splits that string into DynamicArrayRow objects, which setView hands to the
 * TableViewer. A cell edit writes into its row, save() pushes the parser's rebuilt string back to
 * the wizard, and the text view is then regenerated. The Add and Delete buttons change the raw
 * string directly through MVSPConnector, and refresh() then re-parses it. Table columns are
 * described by parallel lists indexed by column number, and listDynamicArrayElements refills the
 * shared elements map that handleAdd and handleDelete read.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValues;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.connector.MVSPConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DynamicArrayInputSelectPage extends WizardPage {
    /**
     * Owner of the current raw data string; every change made on this page is written back to it
     * through wizard.setData.
     */
    private final DynamicArrayInputWizard wizard;
    /**
     * columns, tableColumns, columnParent and columnGParent are parallel lists: entry i of each
     * describes table column i, so createColumn appends to all four together and they must stay
     * the same length and order.
     */
    private final List<String>            columns;
    private final List<TableColumn> tableColumns;
    /**
     * Owning descriptor object per column: an MVAttribute for a top-level attribute, an
     * MVMultiValues for a value field, an MVSubValues for a sub-value field;
     * listDynamicArrayElements and canModify branch on its type.
     */
    private final List<Object>            columnParent;
    /**
     * Enclosing object per column: the array descriptor for attribute and value columns, and the
     * owning MVMultiValues for sub-value columns, which listDynamicArrayElements reads back to
     * build sub-value targets.
     */
    private final List<Object>            columnGParent;
    private TableViewer                   dynamicArrayViewer;
    /**
     * Snapshot of the parser's rows used as viewer input; setView replaces it on every refresh,
     * and it is null until the control is created.
     */
    private DynamicArrayRow[]             dynamicArrayViewerRows;
    private Button                        addButton;
    private Button                        deleteButton;
    private final MVDynamicArrayDescriptor         mvDynamicArrayDescriptor;
    private final DynamicArrayParser               dynamicArrayParser;

    /**
     * One add or delete target: the column it was found in, its multi-value group and optional
     * sub-value group, and its value and sub-value positions, where -1 means no specific position.
     */
    private class ArrayElement {
        private int column;
        private MVMultiValues mvMultiValues;
        private MVSubValues mvSubValues;
        private int vmc;
        private int svmc;

        private ArrayElement(int column, MVMultiValues mvMultiValues,
                             MVSubValues mvSubValues, int vmc, int svmc) {
            this.column = column;
            this.mvMultiValues = mvMultiValues;
            this.mvSubValues = mvSubValues;
            this.vmc = vmc;
            this.svmc = svmc;
        }
    }

    /**
     * Maps the display names offered in the choice dialog back to their targets;
     * listDynamicArrayElements clears and refills it on every Add or Delete, and a duplicate name
     * keeps its first entry.
     */
    private final Map<String, ArrayElement>             elements = new HashMap<String, ArrayElement>();

    private Text xmlViewText;

    /**
     * Converter used to render the raw data as XML or JSON for the text view.
     */
    private final TLUtil                      tlUtil   = TLUtil.getInstance();
    /**
     * Used here only for its string operations on raw data: insert, extract, delete, replace and
     * dCount.
     */
    private final MVSPConnector daUtil   = new MVSPConnector();

    /**
     * Number of multi-value groups in the descriptor; when it is zero both Add and Delete stay
     * disabled, because only value and sub-value parts can be added or removed.
     */
    private final int                         mvCount;
    /**
     * Chosen once from the wizard; it decides whether setData and modify render JSON or XML.
     */
    private final boolean                     isJSON;


    public DynamicArrayInputSelectPage(DynamicArrayInputWizard model) {
        super(Messages.DynamicArrayEditor_Page);

        this.wizard = model;
        this.isJSON = this.wizard.isJSON();

        columns = new ArrayList<String>();
        tableColumns = new ArrayList<TableColumn>();

        columnParent = new ArrayList<Object>();
        columnGParent = new ArrayList<Object>();

        // The descriptor is read before the parser is built because the parser needs it together
        // with the initial data, and mvCount is derived from it.
        mvDynamicArrayDescriptor = model.getDynamicArrayDescriptor();
        
        dynamicArrayParser = new DynamicArrayParser(mvDynamicArrayDescriptor,
                                                    model.getData());
        dynamicArrayViewerRows = null;
        mvCount = mvDynamicArrayDescriptor.getMultiValueCount();
        
        setTitle("");
        setDescription(model.getDescription());
    }

    @Override
    public void createControl(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        setControl(top);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
                .generateLayout(top);

        // dynamic array editor
        Group group = new Group(top, SWT.NONE);
        group.setText(Messages.DynamicArrayEditor);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
                .generateLayout(group);

        // dynamic array table group
        Composite tableGroup = new Composite(group, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        tableGroup.setLayoutData(data);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5)
                .generateLayout(tableGroup);

        // dynamic array viewer
        dynamicArrayViewer = new TableViewer(tableGroup, SWT.SINGLE
                                                         | SWT.H_SCROLL
                                                         | SWT.V_SCROLL
                                                         | SWT.FULL_SELECTION
                                                         | SWT.BORDER);
        GridData gridDaViewer = new GridData(GridData.FILL_HORIZONTAL);
        if (mvDynamicArrayDescriptor != null) {
            gridDaViewer.heightHint = 150;
        } else {
            gridDaViewer.heightHint = 350;
        }
        dynamicArrayViewer.getTable().setLayoutData(gridDaViewer);

        Table viewerTable = dynamicArrayViewer.getTable();
        viewerTable.setHeaderVisible(true);
        viewerTable.setLinesVisible(true);

        columns.clear();
        // Column order is fixed here: all top-level attributes first, then for each multi-value
        // group its value fields followed by its sub-value fields. The column index is passed
        // straight to DynamicArrayRow.getData and setData as the cell index.
        for (int i = 0; i < mvDynamicArrayDescriptor.getAttributeCount(); i++) {
            MVAttribute attDescriptor = mvDynamicArrayDescriptor.getAttribute(i);
            createColumn(viewerTable, attDescriptor, attDescriptor.getName());
        }

        for (int i = 0; i < mvDynamicArrayDescriptor.getMultiValueCount(); i++) {
            createMultiValueColumns(viewerTable, mvDynamicArrayDescriptor.getMultiValue(i));
        }

        // With hash lookup the viewer finds a row's table item by the element itself, which
        // setSelection in navigateViewerToRow and editElement in add depend on.
        dynamicArrayViewer.setUseHashlookup(true); 
        // Column properties are the column names; the cell modifier gets a property name and
        // converts it back to an index with getColumn, so duplicate names resolve to the first
        // matching column.
        dynamicArrayViewer.setColumnProperties(columns.toArray(new String[columns.size()]));
        // One plain text editor per column, so every cell is edited and stored as a string.
        CellEditor[] editors = new CellEditor[columns.size()];
        for (int i = 0; i < editors.length; i++) {
            editors[i] = new TextCellEditor(viewerTable);
        }

        dynamicArrayViewer
                .setContentProvider(new DynamicArrayContentProvider());
        dynamicArrayViewer.setLabelProvider(new DynamicArrayLabelProvider());
        dynamicArrayViewer.setCellModifier(new DynamicArrayCellModifier());
        dynamicArrayViewer.setCellEditors(editors);
        dynamicArrayViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        updateButtonStatus();
                    }
                });

        // xml view group
        xmlViewText = new Text(group, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        xmlViewText.setEditable(false);
        GridData gridXmlData = new GridData(GridData.FILL_BOTH);
        gridXmlData.horizontalSpan = 2;
        gridXmlData.heightHint = 150;
        xmlViewText.setLayoutData(gridXmlData);

        // Runs only after xmlViewText exists, because setData writes the rendering into it; it
        // also writes the same string back to the wizard.
        setData(wizard.getData());

        // add and delete buttons
        Composite buttonGroup = new Composite(tableGroup, SWT.NONE);
        buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5)
                .generateLayout(buttonGroup);

        addButton = new Button(buttonGroup, SWT.PUSH);
        addButton.setText(Messages.Add);
        GridData gridAddData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addButton.setLayoutData(gridAddData);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAdd(e);
                updateButtonStatus();
            }
        });

        deleteButton = new Button(buttonGroup, SWT.PUSH);
        deleteButton.setText(Messages.Delete);
        GridData gridDeleteData = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL);
        deleteButton.setLayoutData(gridDeleteData);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleDelete(e);
                updateButtonStatus();
            }
        });

        // update view with data
        setView();
        // The selection is empty right after the input is set, so Delete starts disabled until a
        // row is picked.
        updateButtonStatus();
    }

    /**
     * Adds one column per value field with the group as its parent, then delegates each nested
     * sub-value group, which keeps a group's sub-value columns right after its value columns.
     */
    private void createMultiValueColumns(Table table, MVMultiValues mvMultiValues) {
        for (int j = 0; j < mvMultiValues.getValueCount(); j++) {
            MVAttribute value = mvMultiValues.getValue(j);
            createColumn(table, mvMultiValues, value.getName());
        }
        for (int k = 0; k < mvMultiValues.getMultiSubValueCount(); k++) {
            MVSubValues mvSubValues = mvMultiValues.getMultiSubValue(k);
            createSubValueColumns(table, mvMultiValues, mvSubValues);
        }
    }

    /**
     * Sub-value columns record both the sub-value group (as parent) and its multi-value group (as
     * grandparent) through the four-argument createColumn.
     */
    private void createSubValueColumns(Table table, MVMultiValues mvMultiValues,
                                       MVSubValues mvSubValues) {
        for (int j = 0; j < mvSubValues.getSubValueCount(); j++) {
            MVAttribute subValue = mvSubValues.getSubValue(j);
            createColumn(table, mvMultiValues, mvSubValues, subValue.getName());
        }
    }

    /**
     * Delete also needs a selected row, because delete targets are read from the cells of that
     * row.
     */
    private void updateButtonStatus() {
        addButton.setEnabled(mvCount > 0);
        deleteButton.setEnabled(mvCount > 0
                                && !dynamicArrayViewer.getSelection().isEmpty());
    }

    public boolean valid() {
        return true;
    }

    /**
     * Linear search that returns the first column whose name matches, or -1 when none does; for
     * columns [ID, NAME, QTY], "NAME" gives 1.
     */
    private int getColumn(String name) {
        int index = -1;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search as getColumn, but returns the column's owning object, or null when the name is
     * unknown.
     */
    private Object getColumnObject(String name) {
        Object obj = null;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equals(name)) {
                obj = columnParent.get(i);
                break;
            }
        }
        return obj;
    }

    /**
     * Copies the parser's first getRowCount rows into a fresh array and makes it the viewer input;
     * getRows must hold at least that many entries or arraycopy throws.
     */
    private void setView() {
        int count = dynamicArrayParser.getRowCount();
        dynamicArrayViewerRows = new DynamicArrayRow[count];
        System.arraycopy(dynamicArrayParser.getRows(), 0,
                         dynamicArrayViewerRows, 0, count);
        dynamicArrayViewer.setInput(dynamicArrayViewerRows);
    }
    
    /**
     * Selects the first row whose cell in the given column has exactly the given attribute, value
     * and sub-value positions. When none matches, the current selection is left unchanged.
     */
    private void navigateViewerToRow(int column, int amc, int vmc, int svmc) {
        if (dynamicArrayViewerRows != null) {
            for (int i = 0; i < dynamicArrayViewerRows.length; i++) {
                DynamicArrayRow nextRow = dynamicArrayViewerRows[i];
                MVCell mvCell = nextRow.getCell(column);
                if (mvCell != null && 
                    mvCell.getAMC() == amc &&
                    mvCell.getVMC() == vmc &&
                    mvCell.getSVMC() == svmc) {
                    dynamicArrayViewer.setSelection(new StructuredSelection(new Object[]{nextRow}));
                    return;
                }
            }
        }
    }

    private void createColumn(Table table, Object parent, String columnName) {
        createColumn(table, mvDynamicArrayDescriptor, parent, columnName);
    }

    /**
     * Column width is 15 pixels per character of the name, so "NAME" gets 60. The header selection
     * listener has an empty body, so clicking a header has no effect.
     */
    private void createColumn(Table table, Object gParent, Object parent, 
                              String columnName) {
        TableColumn tempTableColumn = new TableColumn(table, SWT.LEFT);
        tempTableColumn.setText(columnName);
        tempTableColumn.setWidth(columnName.length() * 15);
        tempTableColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            }
        });

        columns.add(columnName);
        tableColumns.add(tempTableColumn);
        columnParent.add(parent);
        columnGParent.add(gParent);
    }

    /**
     * With includeEmpty set, each multi-value group yields one candidate with no position number,
     * and sub-value groups yield candidates only when the selected row has a value position. A
     * single candidate is added without asking, several open a choice dialog, and none does
     * nothing.
     */
    private void handleAdd(SelectionEvent e) {
        List<String> elementNames = listDynamicArrayElements(true);
        String elementName = "";
        int count = elementNames.size();
        if (count == 0) {
            return;
        } else if (count > 1) {
            SelectDynamicArrayOperationWizard selectPartWizard = new SelectDynamicArrayOperationWizard(
                                                                                                       elementNames,
                                                                                                       true);
            WizardDialog selectPartDialog = new WizardDialog(getShell(),
                                                             selectPartWizard);
            if (selectPartDialog.open() == Window.OK) {
                elementName = selectPartWizard.getSelectedPart();
            }
        } else {
            elementName = elementNames.get(0);
        }

        // elementName stays empty when the dialog is cancelled, so nothing is added.
        if (elementName.length() > 0) {
            add(elements.get(elementName));
        }
    }

    private void add(ArrayElement element) {
        // Pending cell edits are saved first so the insert works on current data; the refresh
        // below re-parses the wizard data, which would otherwise drop them.
        save();
        
        int columnNumber = element.column;
        MVMultiValues mvMultiValues = element.mvMultiValues;
        MVSubValues mvSubValues = element.mvSubValues;

        int amAttribute = -1;
        int amc = -1;
        int vmc = element.vmc;
        int svmc = -1;

        // For a sub-value target, each field of the group gets an empty sub-value inserted into
        // value vmc, with -1 passed as the sub-value position.
        if (mvSubValues != null) {
            String data = wizard.getData();
            for (int i = 0; i < mvSubValues.getSubValueCount(); i++) {
                int attributeNumber = mvSubValues.getSubValue(i).getAttributeNumber();
                data = daUtil.insert(data, attributeNumber, vmc, -1, "");
                // If inserting into attribute 1 leaves the data empty, it is set to a single
                // attribute mark.
                if (data.length() == 0 && attributeNumber == 1) {
                    data = MVConstants.AM;
                }
                // Only the group's first field sets amc and svmc; they are used just to find and
                // select the new row after the refresh. A dCount of 0 is raised to 1.
                if (i == 0) {
                    String attData = daUtil.extract(data, attributeNumber, vmc);
                    amc = attributeNumber;
                    // count sub-value marks
                    svmc = daUtil.dCount(attData, '\u00fc');
                    if(svmc == 0){
                        svmc = 1; 
                    }
                }
            }
            setData(data);
        } else if (mvMultiValues != null) {
            String data = wizard.getData();
            for (int i = 0; i < mvMultiValues.getValueCount(); i++) {
                int attributeNumber = mvMultiValues.getValue(i).getAttributeNumber();
                data = daUtil.insert(data, attributeNumber, -1, "");
                if (data.length() == 0 && attributeNumber == 1) {
                    data = MVConstants.AM;
                }
                if (i == 0) {
                    String attData = daUtil.extract(data, attributeNumber);
                    amc = attributeNumber;
                    // count value marks
                    vmc = daUtil.dCount(attData, '\u00fd');
                    if(vmc == 0){
                        vmc = 1; 
                    }
                    // The new value is addressed at its first sub-value, so navigateViewerToRow
                    // matches on svmc 1.
                    svmc = 1;
                }
            }
            for (int i = 0; i < mvMultiValues.getMultiSubValueCount(); i++) {
                MVSubValues svMV = mvMultiValues.getMultiSubValue(i);
                for (int j = 0; j < svMV.getSubValueCount(); j++) {
                    int attributeNumber = svMV.getSubValue(j).getAttributeNumber();
                    data = daUtil.insert(data, attributeNumber, -1, "");
                    
                }
            }
            setData(data);
        }

        // Re-parsing must come before navigateViewerToRow, or the new row would not exist yet to
        // be selected.
        refresh();
        
        navigateViewerToRow(columnNumber, amc, vmc, svmc);
        
        // Opens the editor in the target column on the selected row, which is the new row when
        // navigation found it and otherwise the previously selected row.
        IStructuredSelection selection = (IStructuredSelection) dynamicArrayViewer.getSelection();
        if (selection != null) {
            DynamicArrayRow dRow = (DynamicArrayRow) selection.getFirstElement();
            if (dRow != null) {
                dynamicArrayViewer.editElement(dRow, columnNumber);
            }
        }
    }

    /**
     * The single place that writes the wizard's data and regenerates the text view; it does not
     * re-parse, so callers that change structure call refresh afterwards.
     */
    private void setData(String data)
    {
        wizard.setData(data);
        xmlViewText.setText(isJSON ? toJSON(data) : toXml(data, true));        
    }
    
    public String toXml(String data) {
        return toXml(data, false);
    }
    
    /**
     * Empty data gives an empty string without calling the converter. A conversion exception is
     * logged and shown in an error dialog, and an empty string is returned. crlf is passed through
     * to the converter; setData passes true, the one-argument form false.
     */
    public String toXml(String data, boolean crlf) {
        String xml = "";
        try {
            if (data.length() > 0) {
                xml = tlUtil.dynamicArrayToXml(wizard.getProvider(),
                                               mvDynamicArrayDescriptor, 
                                               data, 
                                               crlf);
            }
        } catch (Exception e) {
        	LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            MessageDialog.openError(getShell(),
                                    Messages.DynamicArrayInputSelect_Edit,
                                    e.getLocalizedMessage());
        }
        return xml;
    }
    
    /**
     * Same handling as toXml: empty data gives an empty string, and a failure is logged, reported
     * in a dialog and returns an empty string. The wizard's part name is passed to the converter
     * as well.
     */
    public String toJSON(String data) {
        String json = "";
        try {
            if (data.length() > 0) {
                json = tlUtil.dynamicArrayToJSON(wizard.getPartName(),
                                                 wizard.getProvider(),
                                                 mvDynamicArrayDescriptor, 
                                                 data);
            }
        } catch (Exception e) {
        	LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            MessageDialog.openError(getShell(),
                                    Messages.DynamicArrayInputSelect_Edit,
                                    e.getLocalizedMessage());
        }
        return json;
    }
    
    /**
     * Builds the candidate targets from the cells of the selected row. With includeEmpty (Add),
     * names omit position numbers, so all value fields of one group collapse to one entry. Without
     * it (Delete), names carry the positions, so group ITEMS at value 2 becomes "ITEMS", the
     * multi-value label and "2".
     */
    private List<String> listDynamicArrayElements(boolean includeEmpty) {
        elements.clear();

        IStructuredSelection selection = (IStructuredSelection) dynamicArrayViewer.getSelection();
        DynamicArrayRow dRow = (DynamicArrayRow) selection.getFirstElement();
        String name = "";
        for (int i = 0; i < columns.size(); i++) {
            // With no selected row the positions stay -1 and the data stays the placeholder, so
            // sub-value columns are skipped below.
            int vmc = -1;
            int svmc = -1;
            String data = MVConstants.SB;
            if (dRow != null) {
                vmc = dRow.getVMC(i);
                svmc = dRow.getSVMC(i);
                data = dRow.getData(i);
            }
            if (includeEmpty || data != MVConstants.SB) {
                Object parent = columnParent.get(i);
                if (parent instanceof MVAttribute) {
                    // main attribute cannot be added or deleted
                } else if (parent instanceof MVMultiValues) {
                    MVMultiValues mv = (MVMultiValues) parent;
                    name = mv.getName() + " " + Messages.DynamicArray_MultiValue
                           + (includeEmpty ? "" : " " + vmc);
                    // The first column of a group to produce a given name wins; its index is the
                    // column add later opens for editing.
                    if (elements.get(name) == null) {
                        elements.put(name,
                                     new ArrayElement(i, mv, null, vmc, -1));
                    }
                } else if (parent instanceof MVSubValues) {
                    // A sub-value target needs a concrete value position to act on.
                    if (vmc != -1) {
                        MVSubValues sv = (MVSubValues) parent;
                        MVMultiValues mv = (MVMultiValues) columnGParent.get(i);
                        name = sv.getName() + " "
                               + Messages.DynamicArray_SubValue
                               + (includeEmpty ? "" : " " + svmc) + " of "
                               + mv.getName() + " "
                               + Messages.DynamicArray_MultiValue + " " + vmc;
                        if (elements.get(name) == null) {
                            elements.put(name,
                                         new ArrayElement(i, mv, sv, vmc, svmc));
                        }
                    }
                }
            }
        }

        // collect element names
        List<String> elementNames = new ArrayList<String>();
        for (String elementName : elements.keySet()) {
            elementNames.add(elementName);
        }
        return elementNames;
    }

    /**
     * A single candidate is deleted without asking; several open a choice dialog, and cancelling
     * it, like an empty list, deletes nothing.
     */
    private void handleDelete(SelectionEvent e) {
        List<String> elementNames = listDynamicArrayElements(false);

        if (elementNames != null && elementNames.size() > 0) {
            if (elementNames.size() == 1) {
                ArrayElement element = elements.get(elementNames.get(0));
                delete(element);
            } else {
                SelectDynamicArrayOperationWizard selectPartWizard = new SelectDynamicArrayOperationWizard(
                                                                                                           elementNames,
                                                                                                           false);
                WizardDialog selectPartDialog = new WizardDialog(getShell(),
                                                                 selectPartWizard);
                if (selectPartDialog.open() == Window.OK) {
                    String selectedPart = selectPartWizard.getSelectedPart();
                    ArrayElement element = elements.get(selectedPart);
                    delete(element);
                }
            }
        }
    }

    /**
     * A sub-value target removes one sub-value from each field of its group. A multi-value target
     * removes value vmc from every value field and removes that whole value from every nested
     * sub-value field. Pending edits are saved first when a descriptor exists.
     */
    private void delete(ArrayElement element) {
    	if (mvDynamicArrayDescriptor != null) {
	        save();
    	}
    	
        String data = wizard.getData();
        MVMultiValues mvMultiValues = element.mvMultiValues;
        MVSubValues mvSubValues = element.mvSubValues;
        int vmc = -1;
        int svmc = -1;

        vmc = element.vmc;
        svmc = element.svmc;
        if (mvSubValues != null) {
            data = deleteSubValues(data, mvSubValues, vmc, svmc);
        } else if (mvMultiValues != null) {
            for (int i = 0; i < mvMultiValues.getValueCount(); i++) {
                int attributeNumber = mvMultiValues.getValue(i).getAttributeNumber();
                data = daUtil.delete(data, attributeNumber, vmc);
            }
            for (int i = 0; i < mvMultiValues.getMultiSubValueCount(); i++) {
                MVSubValues svMV = mvMultiValues.getMultiSubValue(i);
                data = deleteSubValues(data, svMV, vmc, -1);
            }
        }

        // setData stores the new string, refresh re-parses it into rows, and the buttons are
        // updated because the selected row may be gone.
        setData(data);
        refresh();
        updateButtonStatus();
    }

    /**
     * With svmc -1 the whole value vmc of each field is deleted. Otherwise that value is extracted
     * as its own string, and since it then holds only sub-value marks, it is addressed as
     * attribute 1, value 1, sub-value svmc, trimmed, and written back with replace.
     */
    private String deleteSubValues(String data, MVSubValues mvSubValues, int vmc,
                                   int svmc) {
        for (int i = 0; i < mvSubValues.getSubValueCount(); i++) {
            int attributeNumber = mvSubValues.getSubValue(i).getAttributeNumber();
            if (svmc == -1) {
                data = daUtil.delete(data, attributeNumber, vmc);
            } else {
                String svData = daUtil.extract(data, attributeNumber, vmc);
                svData = daUtil.delete(svData, 1, 1, svmc);
                data = daUtil.replace(data, attributeNumber, vmc, svData);
            }
        }
        return data;
    }

    /**
     * Order matters: the parser takes the wizard data and re-parses, setView rebuilds the row
     * array and input, then the viewer redraws. Row edits not yet saved are dropped, which is why
     * add and delete call save first.
     */
    public void refresh() {
        dynamicArrayParser.setData(wizard.getData());
        dynamicArrayParser.refresh();
        setView();
        dynamicArrayViewer.refresh();
    }
    
    public DynamicArrayParser getParser() {
        return dynamicArrayParser;
    }
    
    /**
     * The parser first folds its row edits into its data string, which then becomes the wizard's
     * data; the text view is not updated here.
     */
    public void save() {
        dynamicArrayParser.save();
        wizard.setData(dynamicArrayParser.getData());
    }

    private class DynamicArrayContentProvider implements
                                             IStructuredContentProvider {
        public void dispose() {
            // do nothing
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }

        /**
         * The input is always the DynamicArrayRow array set by setView; any other input would fail
         * the cast.
         */
        public Object[] getElements(Object inputElement) {
            return (DynamicArrayRow[]) inputElement;
        }
    }

    private class DynamicArrayLabelProvider extends LabelProvider implements
                                           ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * The MVConstants.SB placeholder is shown as a blank cell.
         */
        public String getColumnText(Object element, int columnIndex) {
            String data = ((DynamicArrayRow) element).getData(columnIndex);
            if(data.equals(MVConstants.SB)){
                data = "";
            }
            return data;
        }
    }

    private class DynamicArrayCellModifier implements ICellModifier {
        /**
         * A cell is editable when the parser reports a value at that row and column, or when it is
         * in the first row of a top-level attribute column. A refused value or sub-value cell
         * shows an information dialog, while a refused attribute cell is silently not edited.
         */
        public boolean canModify(Object element, String property) {
            DynamicArrayRow dRow = (DynamicArrayRow) element;
            boolean editable = dynamicArrayParser.exists(dRow.getRowNumber(),
                                                         getColumn(property))
                               || (dRow.getRowNumber() == 0 && getColumnObject(property) instanceof MVAttribute);

            if (!editable) {
                Object obj = getColumnObject(property);
                if (obj instanceof MVMultiValues || obj instanceof MVSubValues) {
                    MessageDialog.openInformation(getShell(),
                                                  Messages.DynamicArrayInputSelect_Edit,
                                                  Messages.DynamicArrayInputSelect_Edit_Error);
                }
            }

            return editable;
        }

        /**
         * The placeholder becomes an empty string so the text editor opens blank.
         */
        public Object getValue(Object element, String property) {
            Object value = ((DynamicArrayRow) element).getData(getColumn(property));
            if(value.equals(MVConstants.SB)) {
                value = "";
            }
            return value;
        }

        /**
         * JFace passes the TableItem here rather than the row, so the row is taken from its data.
         * The TextCellEditor value is a String. The viewer is refreshed, save pushes the edit to
         * the wizard, and the rendering is rebuilt from the saved data.
         */
        public void modify(Object element, String property, Object value) {
            TableItem item = (TableItem) element;
            DynamicArrayRow dRow = (DynamicArrayRow) item.getData();

            dRow.setData(getColumn(property), (String) value);
            dynamicArrayViewer.refresh();
            save();
            xmlViewText.setText(isJSON ? toJSON(wizard.getData()) : toXml(wizard.getData(), true));  
        }
    }
}
