/*
 * Keeps the dynamic array being edited as a flat, ordered list of fields that lives from opening
 * the editor until it is closed. init takes the descriptor from the editor input and flattens its
 * attribute, multivalue and subvalue groups into that list. createPartControl shows the same list
 * in a table, and the buttons, double-click and drop handlers change it in place, each marking the
 * editor dirty. doSave rebuilds the grouped structure from the list and the name field and sends
 * it, keyed by the name the array had when it was last loaded or saved.
 */
package com.soltanor.mv.tool.editor;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValue;
import com.drabenix.server.dataobjects.mv.MVSubValues;
import com.drabenix.server.dataobjects.mv.MVValue;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.FieldDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.provider.DynamicArrayLabelProvider;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.ui.FieldDialog;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ModelObjectTransfer;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Edits a dynamic array of a subroutine operation: its name and its fields, each a single-valued
 * attribute, a value of a multivalue group or a subvalue of a subvalue group within a multivalue
 * group. Fields are added, edited and deleted with FieldDialog, or dropped from the trees (a
 * file's dictionary or another dynamic array, as ServerDragAdapter sends them). Saving replaces
 * the array on the web services server with TLUtil.alterDynamicArray.
 */
public class DynamicArrayEditorPart extends EditorPart
{
	public static final String EDITOR_ID = "com.soltanor.mv.tool.DynamicArrayEditor"; //$NON-NLS-1$

	/**
	 * The array and its operation; replaced after every successful save, and its text is the old
	 * name that doSave sends with the new array.
	 */
	private DynamicArrayDescriptor descriptor;

	/**
	 * The fields in table order; the data types are shown without the "xs:" prefix.
	 */
	private final List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();

	/**
	 * Set by every change to the name or the field list, and cleared only after a successful save.
	 */
	private boolean dirty = false;

	private Text nameText;

	private TableViewer fieldViewer;

	/**
	 * The edit and delete buttons are enabled only while a row is selected, as updateButtonStatus
	 * sets them.
	 */
	private Button editButton;

	private Button deleteButton;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
		// Any input other than DynamicArrayEditorInput fails this cast.
		descriptor = ((DynamicArrayEditorInput) input).getDescriptor();
		setPartName(descriptor.getText());
		// Loaded before createPartControl, so the table and its check for an empty list already
		// see the fields.
		loadFields(descriptor.getDynamicArrayDescriptor());
	}

	/**
	 * Lists the attributes first, then for each multivalue group its values followed by its
	 * subvalue groups, in the order ServerDragAdapter uses.
	 */
	private void loadFields(MVDynamicArrayDescriptor array)
	{
		for (int i = 0; i < array.getAttributeCount(); i++)
		{
			MVAttribute attribute = array.getAttribute(i);
			// Attribute fields get the first type and empty association and sub-association.
			fields.add(createField(attribute, FieldDescriptor.TYPES[0], "", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; i < array.getMultiValueCount(); i++)
		{
			MVMultiValues multiValue = array.getMultiValue(i);
			for (int j = 0; j < multiValue.getValueCount(); j++)
			{
				// Each value records its group's name as association, which buildDynamicArray uses
				// to put it back into the same group.
				fields.add(createField(multiValue.getValue(j), FieldDescriptor.TYPES[1], multiValue.getName(), "")); //$NON-NLS-1$
			}
			for (int j = 0; j < multiValue.getMultiSubValueCount(); j++)
			{
				MVSubValues subValues = multiValue.getMultiSubValue(j);
				for (int k = 0; k < subValues.getSubValueCount(); k++)
				{
					// For example, attribute A, then group G with value V and subvalue group S
					// holding X, loads as A, V, X.
					fields.add(createField(subValues.getSubValue(k), FieldDescriptor.TYPES[2], multiValue.getName(), subValues.getName()));
				}
			}
		}
	}

	/**
	 * MVValue and MVSubValue objects are passed here as well, since they are MVAttribute subtypes.
	 */
	private FieldDescriptor createField(MVAttribute attribute, String type, String association, String subAssociation)
	{
		FieldDescriptor field = new FieldDescriptor();
		field.setName(attribute.getName());
		field.setAttributeNumber(attribute.getAttributeNumber());
		field.setType(type);
		String dataType = attribute.getType();
		// A null type stays null, and a type without the prefix is kept unchanged.
		if (dataType != null && dataType.startsWith(Messages.DynamicArrayEditorPart_xs))
		{
			dataType = dataType.substring(Messages.DynamicArrayEditorPart_xs.length());
		}
		field.setDataType(dataType);
		field.setAssociation(association);
		field.setSubAssociation(subAssociation);
		return field;
	}

	/**
	 * Builds the array from the name and the fields. Values and subvalues go into the multivalue
	 * group named by their association, and subvalues into the subvalue group named by their
	 * sub-association; groups are created in the order they are first met.
	 */
	private MVDynamicArrayDescriptor buildDynamicArray()
	{
		MVDynamicArrayDescriptor array = new MVDynamicArrayDescriptor();
		// The array takes the text of the name field, so saving also renames the array.
		array.setName(nameText.getText());
		for (FieldDescriptor field : fields)
		{
			MVAttribute attribute;
			// Every field needs a non-null type here, and any type other than the first two is
			// built as a subvalue.
			if (field.getType().equals(FieldDescriptor.TYPES[0]))
			{
				attribute = new MVAttribute();
				array.addAttribute(attribute);
			}
			else
			{
				MVMultiValues multiValue = null;
				// Groups are matched by name, so all fields with the same association end up in
				// one group, whatever their position in the table.
				for (int i = 0; i < array.getMultiValueCount() && multiValue == null; i++)
				{
					if (array.getMultiValue(i).getName().equals(field.getAssociation()))
					{
						multiValue = array.getMultiValue(i);
					}
				}
				if (multiValue == null)
				{
					// For example, fields V1(G), A, X(G,S), V2(G) give attribute A and group G
					// with values V1 and V2 and subvalue group S holding X. A reload then lists A
					// first.
					multiValue = new MVMultiValues();
					multiValue.setName(field.getAssociation());
					array.addMultiValue(multiValue);
				}
				if (field.getType().equals(FieldDescriptor.TYPES[1]))
				{
					MVValue value = new MVValue();
					multiValue.addValue(value);
					attribute = value;
				}
				else
				{
					MVSubValues subValues = null;
					for (int i = 0; i < multiValue.getMultiSubValueCount() && subValues == null; i++)
					{
						if (multiValue.getMultiSubValue(i).getName().equals(field.getSubAssociation()))
						{
							subValues = multiValue.getMultiSubValue(i);
						}
					}
					if (subValues == null)
					{
						subValues = new MVSubValues();
						subValues.setName(field.getSubAssociation());
						multiValue.addMultiSubValue(subValues);
					}
					MVSubValue subValue = new MVSubValue();
					subValues.addSubValue(subValue);
					attribute = subValue;
				}
			}
			attribute.setName(field.getName());
			attribute.setAttributeNumber(field.getAttributeNumber());
			// Adds back the prefix that createField removed for display.
			attribute.setType(Messages.DynamicArrayEditorPart_xs + field.getDataType());
		}
		return array;
	}

	/**
	 * Replaces the array stored under its old name. On success the editor takes the new array as
	 * its input, so it is found again under the new name, and the providers tree is refreshed; on
	 * failure the editor stays dirty.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		WebServiceOperationDescriptor operation = descriptor.getOperation();
		MVDynamicArrayDescriptor array = buildDynamicArray();
		boolean altered = false;
		try
		{
			// Any exception is logged and treated like a false result, so both cases take the
			// error path below.
			altered = TLUtil.getInstance().alterDynamicArray(operation.getProvider(), operation, descriptor.getText(), array);
		}
		catch (Exception e)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		if (!altered)
		{
			MessageDialog.openError(getSite().getShell(), Messages.DynamicArrayEditorPart_Error, Messages.DynamicArrayEditorPart_Error_Alter);
			// The monitor may be null. Cancelling it tells the caller that the save did not
			// happen.
			if (monitor != null)
			{
				monitor.setCanceled(true);
			}
			return;
		}
		// Without this step, the next save would send the old name and would not find the array
		// that has just been renamed.
		descriptor = new DynamicArrayDescriptor(array, operation);
		setInput(new DynamicArrayEditorInput(descriptor));
		setPartName(descriptor.getText());
		setDirty(false);
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServiceProvidersView.VIEW_ID);
		// If the providers view is not open, the refresh is skipped.
		if (view != null)
		{
			view.getCommonViewer().refresh();
		}
	}

	/**
	 * Never offered, because isSaveAsAllowed returns false.
	 */
	public void doSaveAs()
	{
	}

	public boolean isDirty()
	{
		return dirty;
	}

	private void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		// Lets the workbench update the dirty marker. It fires even when the value does not
		// change.
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public void createPartControl(Composite parent)
	{
		Composite content = new Composite(parent, SWT.NONE);
		// Two columns: the field table on the left and the button column on the right, with the
		// name row spanning both.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(content);

		Composite nameComposite = new Composite(content, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(nameComposite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		nameComposite.setLayoutData(gridData);
		new Label(nameComposite, SWT.NONE).setText(Messages.DynamicArrayEditorPart_Name);
		nameText = new Text(nameComposite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Filled before the listener is added, so opening the editor does not make it dirty.
		nameText.setText(descriptor.getText());
		nameText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setDirty(true);
			}
		});

		// Several rows can be selected, and handleEdit and handleDelete both act on all of them.
		fieldViewer = new TableViewer(content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = fieldViewer.getTable();
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 200;
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The label provider must return the column texts in the order of this array.
		for (int i = 0; i < ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES.length; i++)
		{
			TableColumn column = new TableColumn(table, SWT.LEFT, i);
			column.setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[i]);
			column.setWidth(100);
		}
		fieldViewer.setColumnProperties(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES);
		fieldViewer.setContentProvider(new ArrayContentProvider());
		fieldViewer.setLabelProvider(new DynamicArrayLabelProvider());
		// The viewer shows the live list, so each change to fields appears after refresh().
		fieldViewer.setInput(fields);
		fieldViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateButtonStatus();
			}
		});
		fieldViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				handleEdit();
			}
		});

		// Fields dragged from the trees arrive as a FieldDescriptor array and are appended.
		DropTarget dropTarget = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { ModelObjectTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter()
		{
			@Override
			public void dragEnter(DropTargetEvent event)
			{
				// A move or default drop becomes a copy, so the dragged fields stay in their
				// source.
				if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE)
				{
					event.detail = DND.DROP_COPY;
				}
			}

			@Override
			public void drop(DropTargetEvent event)
			{
				// Data of any other kind is ignored. Dropped fields are appended in their dropped
				// order, after the fields already in the table.
				if (event.data instanceof FieldDescriptor[])
				{
					fields.addAll(Arrays.asList((FieldDescriptor[]) event.data));
					fieldViewer.refresh();
					setDirty(true);
				}
			}
		});

		Composite buttons = new Composite(content, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttons);
		Button addButton = createButton(buttons, Messages.DynamicArrayEditorPart_Add);
		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleAdd();
			}
		});
		editButton = createButton(buttons, Messages.DynamicArrayEditorPart_Edit);
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleEdit();
			}
		});
		deleteButton = createButton(buttons, Messages.DynamicArrayEditorPart_Delete);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleDelete();
			}
		});
		// Nothing is selected yet, so the edit and delete buttons start disabled.
		updateButtonStatus();

		// A new array has no fields yet: offer to add the first one once the editor is shown.
		if (fields.isEmpty())
		{
			// Runs after the current event has been handled, so the editor is on screen before the
			// question appears. The disposed check covers an editor closed in the meantime.
			parent.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (!fieldViewer.getTable().isDisposed()
							&& MessageDialog.openQuestion(getSite().getShell(), Messages.DynamicArrayEditorPart_Confirm_Create,
									Messages.DynamicArrayEditorPart_Create_Fields_Message))
					{
						handleAdd();
					}
				}
			});
		}
	}

	private Button createButton(Composite parent, String text)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		GridData gridData = new GridData();
		gridData.widthHint = 120;
		button.setLayoutData(gridData);
		return button;
	}

	private void updateButtonStatus()
	{
		boolean selected = !fieldViewer.getSelection().isEmpty();
		// Also called after a delete, because the deleted rows take the selection with them.
		editButton.setEnabled(selected);
		deleteButton.setEnabled(selected);
	}

	private void handleAdd()
	{
		// The dialog also receives the current field list. Cancelling changes neither the list nor
		// the dirty flag.
		FieldDialog dialog = new FieldDialog(getSite().getShell(), new FieldDescriptor(), fields);
		if (dialog.open() == Window.OK)
		{
			// The new field goes to the end of the table.
			fields.add(dialog.getDescriptor());
			fieldViewer.refresh();
			setDirty(true);
		}
	}

	/**
	 * One selected field is edited whole; several get the shared values (data type, type and
	 * associations) of the dialog, which starts from the first of them.
	 */
	@SuppressWarnings("unchecked")
	private void handleEdit()
	{
		IStructuredSelection selection = (IStructuredSelection) fieldViewer.getSelection();
		if (selection.isEmpty())
		{
			// Reached by a double-click while nothing is selected.
			return;
		}
		FieldDescriptor first = (FieldDescriptor) selection.getFirstElement();
		// Only the multi-row form passes the whole selection along with the first field.
		FieldDialog dialog = (selection.size() == 1) ? new FieldDialog(getSite().getShell(), first, fields)
				: new FieldDialog(getSite().getShell(), first, fields, new ArrayList<FieldDescriptor>(selection.toList()));
		if (dialog.open() == Window.OK)
		{
			// The dialog changes the selected descriptors in place, so a refresh is enough to show
			// the change.
			fieldViewer.refresh();
			setDirty(true);
		}
	}

	private void handleDelete()
	{
		IStructuredSelection selection = (IStructuredSelection) fieldViewer.getSelection();
		// The delete button is enabled only while a row is selected, so the selection is not empty
		// here.
		if (MessageDialog.openConfirm(getSite().getShell(), Messages.DynamicArrayEditorPart_Confirm_To_Delete,
				Messages.DynamicArrayEditorPart_Confirm_Delete_Question))
		{
			// removeAll matches by equals, so it removes every element equal to a selected field.
			fields.removeAll(selection.toList());
			fieldViewer.refresh();
			updateButtonStatus();
			setDirty(true);
		}
	}

	public void setFocus()
	{
		// The name field takes focus whenever the editor is activated.
		nameText.setFocus();
	}
}
