/*
 * Builds a wizard page where the user names a web service operation (or REST resource), picks an
 * MV subroutine on the operation's account and views or edits that subroutine's arguments.
 * createControl lays out a name field, an optional subroutine combo with a List button, and an
 * argument table with Add, Edit and Delete buttons. Choosing a subroutine calls
 * getSubroutineArguments, which loads a SubroutineDescriptor through TLUtil;
 * populateArgumentViewer then copies its arguments into the table and stores the descriptor on the
 * operation. valid() rechecks the name, the combo and the operation's subroutine after each
 * change, and the wizard buttons are refreshed from it. setDragSubroutine must be called before
 * createControl, since that flag decides whether the combo row is built at all.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.provider.SubroutineViewerContentProvider;
import com.soltanor.mv.tool.provider.SubroutineViewerLabelProvider;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.WebServiceOperationNameValidator;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CreateOperationSubroutinePage extends WizardPage{

	/**
	 * Edited in place: the name field writes its name, populateArgumentViewer sets its subroutine,
	 * and the connection, account and password for every server call are read from it.
	 */
	private WebServiceOperationDescriptor operation;
	/**
	 * Each instance of this page has its own map. createControlDecoration fills
	 * it, and valid() and getNameDecoration look decorations up by control.
	 */
	private HashMap <Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	private TableViewer viewer;
	private Combo subroutineCombo;
	private Text operationNameText;
	/**
	 * When true, the combo and List button are never created, so subroutineCombo and listButton
	 * stay null and setValues loads the subroutine already named on the operation instead.
	 */
	private boolean dragSubroutine = false;
	private Map<Account, List<String>> accountMap = new HashMap<Account, List<String>>();
	/**
	 * Sorted subroutine names from the last List click; set to null at the start of each click and
	 * stays null if the server call fails, which setValues treats like an empty list.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * Written by the List runnable when the server call fails, and shown to the user only after
	 * the wait cursor is restored.
	 */
	private String error;
	private Button listButton;
	private Button addButton;
	private Button editButton;
	private Button deleteButton;
	/**
	 * Working copy shown in the table; Add and Delete also change subroutineDescriptor so the
	 * descriptor and this list hold the same arguments.
	 */
	private List<ArgumentDescriptor> arguments = new ArrayList<ArgumentDescriptor>();
	/**
	 * Null until a subroutine has been loaded, and overwritten by every lookup, even a failed one;
	 * Add does nothing while it is null.
	 */
	private SubroutineDescriptor subroutineDescriptor;
	/**
	 * Set false before the List runnable starts and true in its finally block; the UI thread polls
	 * it before reading names and error.
	 */
	private Boolean done;
	/**
	 * Fixed at construction from the service; chooses between the resource and operation wording
	 * in labels and validation messages.
	 */
	private boolean isRest;

	public CreateOperationSubroutinePage(WebServiceOperationDescriptor element) {
		// The page name passed to the superclass also depends on whether the service is REST.
		super(element.getService().getIsRest()? Messages.CreateSubroutineResourcePage_Create_Subroutine_Operation_Page : 
			Messages.CreateSubroutineOperationPage_Create_Subroutine_Operation_Page);
		isRest = element.getService().getIsRest();
		this.operation = element;
		setTitle(Messages.CreateSubroutineOperationPage_Page_Title);
		setDescription(Messages.CreateSubroutineOperationPage_Page_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Three columns per row: label, field, button. Rows without a real button or label use
		// invisible placeholders so the fields stay aligned.
		GridLayoutFactory.swtDefaults().numColumns(3).spacing(10, 5).generateLayout(composite);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(isRest ? Messages.Resource_Name : Messages.Operation_Name);

		operationNameText = new Text(composite, SWT.BORDER);
		createControlDecoration(operationNameText);
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		operationNameText.setLayoutData(textGridData);
		// The initial name is set before the modify listener is added, so building the page does
		// not trigger validation.
		operationNameText.setText(operation.getName());
		operationNameText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent event) {
				String text = operationNameText.getText();
				// Each keystroke writes the name back to the operation before validating, so the
				// wizard's Next and Finish state follows the text.
				operation.setName(text);                    
				valid();
				getWizard().getContainer().updateButtons();
			}
		});
		// An invisible button fills the third column of the name row, so the name field lines up
		// with the combo, whose row ends with the List button.
		Button blankButton = new Button(composite, SWT.PUSH);
		blankButton.setText("    ");
		GridData blankGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		blankButton.setLayoutData(blankGridData);
		blankButton.setVisible(false);
		
		// The combo row is built only when the subroutine is not already fixed by dragSubroutine.
		if(!dragSubroutine){
			Label subroutineLabel = new Label(composite, SWT.NONE);
			subroutineLabel.setText(Messages.Subroutine);
			subroutineCombo = new Combo(composite, SWT.DROP_DOWN);
			GridData comboGridData = new GridData(GridData.FILL_HORIZONTAL);
			subroutineCombo.setLayoutData(comboGridData);
			subroutineCombo.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent event) {
				}

				@Override
				public void focusLost(FocusEvent event) {
					valid();
					if(subroutineCombo.getText() != null && subroutineCombo.getText().length() > 0) {
						if(!(getSubroutineArguments()))
							subroutineCombo.setText("");
						valid();
						getWizard().getContainer().updateButtons();
					}
				}
			});
			subroutineCombo.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent event) {
					valid();
					getSubroutineArguments();
					getWizard().getContainer().updateButtons();
					updateButtonStatus();
				}
			});
			createControlDecoration(subroutineCombo);
			listButton = new Button(composite, SWT.PUSH);
			listButton.setText("List");
			GridData listGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			listButton.setLayoutData(listGridData);
			listButton.addSelectionListener(new SelectionAdapter() {
				/*
				 * List the names of the subroutines on the account.
				 */
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Returns without any message when the operation has no connection or the
					// account is not found on it.
					MvConnectionDescriptor mvConnection = operation.getMvConnection();
					if (mvConnection == null) return;
					final Account account = mvConnection.getAcount(operation.getMvAccount());
					if (account == null) return;
					// The operation's password is copied onto the account before the server is
					// queried with it.
					account.setPassword(operation.getMvAccountPassword());
					// Resetting names means that if the fetch fails, the check further down leaves
					// the combo's existing items unchanged.
					names = null;


					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
					Shell mainShell = CreateOperationSubroutinePage.this.getShell();
					Cursor cursor = mainShell.getCursor();
					try {
						mainShell.setCursor(mainShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
						error = null;
						done = false;
						// The first flag runs the runnable on a separate thread and the second
						// makes the dialog non-cancelable; the loop that follows sleeps in 100 ms
						// steps until the runnable's finally block has set done.
						dialog.run(true, false, new IRunnableWithProgress(){
							@Override
							public void run(IProgressMonitor monitor) {
								monitor.beginTask(Messages.Loading_Subs, 100);
								List<SubroutineDescriptor> subs = new ArrayList<SubroutineDescriptor>();
								monitor.worked(50);
								try {
									subs = MVServerUtility.getAccountSubroutines(account);
									monitor.worked(70);
									names = new ArrayList<String>();
									for(SubroutineDescriptor s : subs)
										names.add(s.getName());
									monitor.worked(90);
									// Case-insensitive order, so for example "abc" sorts before
									// "Bcd" even though 'B' precedes 'a' in plain string order.
									Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
								} catch (MVException e1) {
									error = e1.getErrorMessage();
									// A server message containing this text is replaced by the
									// page's own message; any other server message is shown
									// unchanged.
									if(error.indexOf("ACCOUNT NOT DEFINED OR MVSP ENABLED") >= 0)
										error = Messages.CreateSubroutineOperationPage_Error_Message;
								} finally {
									monitor.done();
									done = true;
								}
							}
						});
						while(!done) {
							try {
								Thread.sleep(100);
							} catch (Exception e1) {
							}
						}
					} catch (Exception e1) {
						// Exceptions thrown by the dialog itself are shown at once; a server error
						// captured in error is shown after the cursor is restored.
						MessageDialog.openError(getShell(), Messages.Error, e1.getMessage());
					} finally {
						mainShell.setCursor(cursor);
					}
					if (error != null) {
						MessageDialog.openError(getShell(), Messages.Error, error);
					}
					// An empty result leaves the previous combo items in place.
					if (names != null && names.size() > 0) {
						String[] x = new String[names.size()];
						subroutineCombo.setItems(names.toArray(x));
					}
				}
			});
		}
		
		// An invisible label fills the first column so the argument table sits in the middle
		// column, under the fields above it.
		Label subroutineLabel = new Label(composite, SWT.NONE);
		subroutineLabel.setText(Messages.Operation_Name);
		subroutineLabel.setVisible(false);
		// Multiple selection is what lets Delete remove several arguments at once and Edit pass a
		// list to ArgumentDialog.
		viewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData tableGridData = new GridData(GridData.FILL_HORIZONTAL);
		tableGridData.heightHint = 200;
		Table table = viewer.getTable();
		table.setLayoutData(tableGridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Six columns take their headings from SUBROUTINE_COLUMN_NAMES indexes 0 to 5; only the
		// first is right-aligned, and the last is wider at 150 pixels.
		TableColumn column1 = new TableColumn(table, SWT.RIGHT, 0);
		column1.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[0]);
		column1.setWidth(100);
		TableColumn column2 = new TableColumn(table, SWT.LEFT, 1);
		column2.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[1]);
		column2.setWidth(100);
		TableColumn column3 = new TableColumn(table, SWT.LEFT, 2);
		column3.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[2]);
		column3.setWidth(100);
		TableColumn column4 = new TableColumn(table, SWT.LEFT, 3);
		column4.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[3]);
		column4.setWidth(100);
		TableColumn column5 = new TableColumn(table, SWT.LEFT, 4);
		column5.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[4]);
		column5.setWidth(100);
		TableColumn column6 = new TableColumn(table, SWT.LEFT, 5);
		column6.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[5]);
		column6.setWidth(150);

		viewer.setUseHashlookup(true);
		viewer.setColumnProperties(ViewerConstants.SUBROUTINE_COLUMN_NAMES);
		viewer.setContentProvider(new SubroutineViewerContentProvider());
		viewer.setLabelProvider(new SubroutineViewerLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonStatus();
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				handleEdit();
			}
		});
		//=========================================================================
		//=========================================================================
		//Buttons
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridData buttonGridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayoutData(buttonGridData);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(0,  5).generateLayout(buttonComposite);

		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText("Add");
		GridData addGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addButton.setLayoutData(addGridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new argument starts with number 1; ArgumentDialog gets the operation along
				// with the argument.
				if (subroutineDescriptor == null)
					return;
				ArgumentDescriptor argument = new ArgumentDescriptor();
				argument.setNumber(1);

				ArgumentDialog dialog = new ArgumentDialog(CreateOperationSubroutinePage.this.getShell(), argument, operation);
				if(dialog.open() == Dialog.OK) {
					ArgumentDescriptor newArgument = dialog.getArgumentDescriptor();
					arguments.add(newArgument);
					// The table input is replaced with a fresh array built from arguments, so a
					// list change shows only after a new setInput.
					viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
					updateButtonStatus();
					// The argument is also added to the descriptor held by the operation, keeping
					// it in step with the table.
					subroutineDescriptor.addArgument(newArgument);
					valid();
				}
			}
		});

		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText("Edit");
		GridData editGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		editButton.setLayoutData(editGridData);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEdit();
			}
		});

		deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText("Delete");
		GridData deleteGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		deleteButton.setLayoutData(deleteGridData);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every selected argument is removed from both the working list and the descriptor
				// before the table is rebuilt once.
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				for(Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
					ArgumentDescriptor descriptor = (ArgumentDescriptor) iterator.next();
					arguments.remove(descriptor);
					subroutineDescriptor.removeArgument(descriptor);
				}
				viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
				updateButtonStatus();
			}
		});
		// Nothing is selected yet, so Edit and Delete start disabled.
		updateButtonStatus();
	}
    /**
     * Edit and Delete are enabled only while at least one table row is selected; Add is never
     * disabled here.
     */
    private void updateButtonStatus() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);

        if ( ! viewer.getSelection().isEmpty()) {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }
	
	/**
	 * In drag mode, loads the descriptor for the operation's existing subroutine using the
	 * decrypted password, showing any exception in an error dialog and leaving the table unchanged
	 * if nothing was loaded. Otherwise, if List has produced no names, fills the combo with three
	 * hint items, the middle one blank.
	 */
	public void setValues() {
		if(dragSubroutine) {
			this.subroutineDescriptor = null;
			try {
				subroutineDescriptor = TLUtil.getInstance().getSubroutineDescriptor(
						operation.getMvConnection(), operation.getMvAccount(), TLUtil.decrypt(operation.getMvAccountPassword()), 
						operation.getSubroutine().getName());
				} catch (Exception e) {
				MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
			}
			if (subroutineDescriptor != null)
				populateArgumentViewer(subroutineDescriptor);
		} else if (names == null || names.size() == 0)
			subroutineCombo.setItems(new String[]{"Enter a subroutine name and press tab or", "", "click the List button to get a list of subroutines for this account."});
	}

	/**
	 * Checks run in order and stop at the first failure: name not empty, combo not empty, name
	 * accepted by the service's name validator, subroutine set on the operation. For example, a
	 * valid name with a failed subroutine lookup still returns false.
	 */
	public boolean valid() {
		String value = operationNameText.getText();
		ControlDecoration decorator = decoratorMap.get(operationNameText);
		if (!NotEmptyValidator.validateWizard(this, decorator, isRest ? Messages.Resource_Name : Messages.Operation_Name, value)) {
			return false;
		}
		
		// The combo check applies only when the combo exists; its decoration is hidden first and
		// shown again only for empty text.
		if(subroutineCombo != null) {
		decorator = decoratorMap.get(subroutineCombo);
		decorator.hide();
			if(subroutineCombo.getText().length() == 0) {
				decorator.show();
				return false;
			}
		}
		
		// The name field's decoration is reused so the name validator can report on the same
		// field.
		decorator = decoratorMap.get(operationNameText);
		if (!WebServiceOperationNameValidator.validateWizard(this, decorator, operation.getService(), 
				isRest ? Messages.Resource_Name : Messages.Operation_Name,	value)) { 
			return false;
		}
		if(operation.getSubroutine() == null)
			return false;
		return true;
	}
	
	public boolean isDragSubroutine() {
		return dragSubroutine;
	}

	public void setDragSubroutine(boolean dragSubroutine) {
		this.dragSubroutine = dragSubroutine;
	}

	/**
	 * Each decoration sits at the control's top-left with the standard error image and starts
	 * hidden; it must exist before valid() runs, because valid() calls hide and show on the stored
	 * decoration.
	 */
	private void createControlDecoration(Control control) {
		ControlDecoration controlDecoration = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
		controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		controlDecoration.hide();
		decoratorMap.put(control, controlDecoration);
	}

	public ControlDecoration getNameDecoration() {
		return decoratorMap.get(operationNameText);
	}
	
	/**
	 * Runs on the UI thread with a wait cursor, so the page is blocked during the lookup. Returns
	 * true only when a descriptor with a non-null name comes back; a missing subroutine or any
	 * exception shows an error dialog and returns false.
	 */
	private boolean getSubroutineArguments() {
		Boolean result = false;
		Cursor cursor = getShell().getCursor();
		Shell mainShell = getShell();
		try {
			mainShell.setCursor(mainShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			subroutineDescriptor = TLUtil.getInstance().getSubroutineDescriptor(
					operation.getMvConnection(), operation.getMvAccount(), TLUtil.decrypt(operation.getMvAccountPassword()),
					subroutineCombo.getText());
			if(subroutineDescriptor == null || subroutineDescriptor.getName() == null) {
				MessageDialog.openError(getShell(), Messages.Error, Messages.CreateSubroutineOperationPage_SubroutineNotFoundError_Message);
			} else {
				populateArgumentViewer(subroutineDescriptor);
				result = true;
			}
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
		} finally {
			mainShell.setCursor(cursor);
		}
		return result;
	}
	/*
	 * Populate the viewer for the subroutine selected
	 */
	private void populateArgumentViewer(SubroutineDescriptor descriptor) {
		// Replaces the table contents with the descriptor's arguments and makes this descriptor
		// the operation's subroutine; called both after a lookup and from setValues.
		ArgumentDescriptor[] desc = descriptor.getArgument();
		arguments.clear();
		for(ArgumentDescriptor a: desc)
			arguments.add(a);
		viewer.setInput(arguments.toArray(new ArgumentDescriptor[arguments.size()]));
		operation.setSubroutine(descriptor);
	}

	/**
	 * Collects the selected arguments; the last one is the dialog's main argument, and the full
	 * list is passed only when more than one row is selected. An empty selection, such as a
	 * double-click on a blank area, does nothing. On OK the table is refreshed from the same
	 * objects rather than rebuilt.
	 */
	private void handleEdit() {
		List<ArgumentDescriptor> argumentDescriptorList = new ArrayList<ArgumentDescriptor>();
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		ArgumentDescriptor selectedArgument = null;
		for(Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			selectedArgument = (ArgumentDescriptor) iterator.next();
			argumentDescriptorList.add(selectedArgument);
		}

		if (selectedArgument != null) {
			ArgumentDialog wizard;
			if (argumentDescriptorList.size() > 1) {
				wizard = new ArgumentDialog(getShell(), selectedArgument, operation, argumentDescriptorList);
			} else {
				wizard = new ArgumentDialog(getShell(), selectedArgument, operation);
			}
			if (wizard.open() == Dialog.OK) {
				viewer.refresh();
				updateButtonStatus();
			}
		}
	}
}
