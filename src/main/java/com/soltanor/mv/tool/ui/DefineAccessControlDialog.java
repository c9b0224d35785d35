/*
 * Runs a modal dialog that adds or edits one URI access-control entry. It offers a URI text field,
 * four HTTP-method check boxes and a check-box table of the provider's groups. The constructor
 * builds a separate working URIAccessControl from the entry it is given. The check boxes write
 * into that working entry as they toggle, but the URI text and the checked groups are copied in
 * only when okPressed runs. Callers open the dialog and, once it returns OK, read the result
 * through getURIAccessControl.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.GroupContentProvider;
import com.soltanor.mv.tool.provider.GroupLabelProvider;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DefineAccessControlDialog extends TitleAreaDialog  {
	/**
	 * Error decorations keyed by the control they sit on; createControlDecoration creates each one
	 * hidden.
	 */
	private HashMap<Control,ControlDecoration> decoratorMap = 
		new HashMap<Control,ControlDecoration>();

	/**
	 * The entry handed in by the caller. It is only read: for the Add/Modify texts, the initial
	 * widget states and the initial group checks.
	 */
	private URIAccessControl originalURI;
	/**
	 * Working entry built from originalURI and returned by getURIAccessControl; the check-box
	 * listeners and okPressed update it.
	 */
	private URIAccessControl URI;
	private Text URIText;

	// HTTP Methods
	private Button httpGetButton;
	private Button httpPostButton;
	private Button httpPutButton;
	private Button httpDeleteButton;
	
	// Groups
	private CheckboxTableViewer groupViewer;
	
	// Various references
	private WebServiceProviderDescriptor provider;
	private final TLUtil tlUtil = TLUtil.getInstance();
	
	/**
	 * Construct provider dialog and associated with the given shell.
	 * 
	 * @param parentShell
	 */

	public DefineAccessControlDialog(Shell parentShell, URIAccessControl uri, 
		WebServiceProviderDescriptor provider)
	{
		super(parentShell);
		this.provider = provider;
		this.originalURI = uri;
		// Edits go to this new object, so originalURI keeps its values, which createContents and
		// setGroupViewerToURIGroups still read later.
		this.URI = new URIAccessControl(originalURI);
	}

	private void createControlDecoration(Control widget)
	{
		// Places the standard error image at the widget's top-left corner and hides it, so nothing
		// shows until it is explicitly shown.
		ControlDecoration decorator = new ControlDecoration(widget, SWT.LEFT | SWT.TOP) ;
		decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
			FieldDecorationRegistry.DEC_ERROR).getImage());
		decorator.hide() ;
		decoratorMap.put(widget, decorator) ;

	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		// A URI of length zero, as handleAdd on the page supplies, selects the Add texts; any
		// other URI selects the Modify texts.
		if (originalURI.getURI().length() == 0)
		{
			setMessage(Messages.URIDialog_Add_Description);
			setTitle(Messages.URIDialog_Add_Title);
			getShell().setText(Messages.URIDialog_Add_Shell_Title);		
		}
		else
		{
			setMessage(Messages.URIDialog_Modify_Description);
			setTitle(Messages.URIDialog_Modify_Title);
			getShell().setText(Messages.URIDialog_Modify_Shell_Title);
		}
		return contents;
	}
	
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent); 

		//URI
		final Composite uriComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(uriComposite);
		uriComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(uriComposite, SWT.NONE).setText(Messages.URI);
		URIText = new Text(uriComposite, SWT.BORDER);
		URIText.setText(originalURI.getURI());
		GridData uriData = new GridData(GridData.FILL_HORIZONTAL);
		URIText.setLayoutData(uriData);
		createControlDecoration(URIText);
		// The listener is attached after setText, so filling in the initial text does not call
		// valid() before the OK button exists.
		URIText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) 
			{
				valid();
			}
			
		});
        
		//HTTP Methods
        Group httpMethodsGroup = new Group(composite,SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(httpMethodsGroup);
        httpMethodsGroup.setText(Messages.HTTP_METHODS);
        GridData httpMethodsGroupData = new GridData(GridData.FILL_HORIZONTAL);
        httpMethodsGroupData.horizontalSpan = 2;
        httpMethodsGroup.setLayoutData(httpMethodsGroupData);
        // This four-column layout replaces the one-column layout set above, so the four check
        // boxes line up in one row.
        GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5).
        	generateLayout(httpMethodsGroup);
        
        httpGetButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpGetButton.setText(Messages.HTTP_GET);
        httpGetButton.setSelection(originalURI.isHTTP_Get());
        // Copying the initial selection into URI keeps it equal to what the box shows, even if the
        // user never toggles it; the other three boxes repeat this step.
        URI.setHTTP_Get(httpGetButton.getSelection());
        createControlDecoration(httpGetButton);
        httpGetButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				// Each toggle writes straight into URI, so the change is on the working entry even
				// if the dialog is later cancelled; the page reads the entry only after OK.
				URI.setHTTP_Get(httpGetButton.getSelection());
			}
        });

        httpPostButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpPostButton.setText(Messages.HTTP_POST);
        httpPostButton.setSelection(originalURI.isHTTP_Post());
        createControlDecoration(httpPostButton);
        URI.setHTTP_Post(httpPostButton.getSelection());
        httpPostButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				URI.setHTTP_Post(httpPostButton.getSelection());
			}
        });
        
        httpPutButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpPutButton.setText(Messages.HTTP_PUT);
        httpPutButton.setSelection(originalURI.isHTTP_Put());
        createControlDecoration(httpPutButton);
        URI.setHTTP_Put(httpPutButton.getSelection());
        httpPutButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				URI.setHTTP_Put(httpPutButton.getSelection());
			}
        });

        httpDeleteButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpDeleteButton.setText(Messages.HTTP_DELETE);
        httpDeleteButton.setSelection(originalURI.isHTTP_Delete());
        createControlDecoration(httpDeleteButton);
        URI.setHTTP_Delete(httpDeleteButton.getSelection());
        httpDeleteButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				URI.setHTTP_Delete(httpDeleteButton.getSelection());
			}
        });
       
        Group groupsGroup = new Group(composite, SWT.NONE);
        groupsGroup.setText(Messages.Groups);
        groupsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(groupsGroup);
        
        // Group viewer composite
        Composite container = new Composite(groupsGroup, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(container);
        
        // Table viewer with check boxes
        groupViewer = CheckboxTableViewer.newCheckList(container, 
        	SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        Table table = groupViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
		// Columns
        TableColumn column0 = new TableColumn(table, SWT.LEFT);
        // Only the first two names in GROUP_VIEWER_COLUMN_NAMES become headings here.
        column0.setText(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES[0]);
        column0.setWidth(100);
		
        TableColumn column1 = new TableColumn(table, SWT.LEFT);
        column1.setText(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES[1]);
        column1.setWidth(300);
        
        table.setSortDirection(SWT.NONE);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        groupViewer.setUseHashlookup(true);
        groupViewer.setColumnProperties(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES);
        groupViewer.setContentProvider(new GroupContentProvider());
        groupViewer.setLabelProvider(new GroupLabelProvider());
        // Clicking a row, including toggling its check box, re-runs valid().
        table.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				valid();
			}
        });
	
        // button Composite
        Composite buttonComposite = new Composite(container, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttonComposite);
        buttonComposite.setLayoutData(new GridData(20));

        Button selectAllButton = new Button(buttonComposite, SWT.PUSH);
        selectAllButton.setText(Messages.Select_All);
        GridData selectData = new GridData(GridData.FILL_HORIZONTAL);
        selectAllButton.setLayoutData(selectData);
        selectAllButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
		        // Select All sets the check on every TableItem directly; okPressed later reads
		        // these checks from the items.
		        TableItem[] items = groupViewer.getTable().getItems();

		        for (TableItem item : items)
		        {
		        	item.setChecked(true);		        	
		        }		        
				valid();
			}
        });

        Button deselectAllButton = new Button(buttonComposite, SWT.PUSH);
        deselectAllButton.setText(Messages.Deselect_All);
        GridData deselectData = new GridData(GridData.FILL_HORIZONTAL);
        deselectAllButton.setLayoutData(deselectData);
        deselectAllButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
		        // Deselect All mirrors Select All and clears every check.
		        TableItem[] items = groupViewer.getTable().getItems();

		        for (TableItem item : items)
		        {
		        	item.setChecked(false);		        	
		        }		        
				valid();
			}
        });
        
        // Populate group viewer (select provider groups)
        populateGroupViewer();
        // Checks can only be applied after populateGroupViewer has filled the table, because this
        // step walks the existing items. If loading failed there are no items, so nothing is
        // checked.
        setGroupViewerToURIGroups(originalURI);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// valid() runs here, after the superclass has created the buttons, because it looks up the
		// OK button.
		valid() ;
	}
	
	/**
	 * Enables OK on every call without looking at any field, so OK stays available whatever the
	 * URI text or the checks hold.
	 */
	private void valid() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(true);
		
	}
	

	protected void okPressed() {
		// The URI text and group checks are copied into URI only now, before super.okPressed
		// closes the dialog with the OK return code.
		URI.setURI(URIText.getText());
		setURIGroupsToSelectedGroups();
		super.okPressed();
	}
	
	/*
	 * Getter for access control object
	 */
	public URIAccessControl getURIAccessControl()
	{
		// Returns the working entry, the same object on every call, whether or not the dialog
		// ended with OK.
		return URI;
	}
	
	private void populateGroupViewer()
	{
		try
		{
			// On failure an error box shows the exception's message and the viewer gets no input,
			// so the table stays empty.
			ArrayList<WebServiceGroup> groups = tlUtil.listGroups(provider, false);
	        groupViewer.setInput(groups);
		}
		catch (Exception ex)
		{
			MessageDialog.openError(getShell(), Messages.Error, ex.getLocalizedMessage());
		}
	}

	private void setGroupViewerToURIGroups(URIAccessControl URI)
	{
		// Uses the parameter, which shadows the URI field; createDialogArea passes originalURI.
		// Example: groups [a, c] over rows a, b, c leave a and c checked and b unchecked.
		ArrayList<String> groups = URI.getGroups();

        TableItem[] items = groupViewer.getTable().getItems();

        for (TableItem item : items)
        {
        	item.setChecked(false);
        	// The cast relies on each row's data being a WebServiceGroup from listGroups. Ids are
        	// matched with ArrayList.contains, which uses equals.
        	if (groups.contains(((WebServiceGroup)item.getData()).getId()))
        	{
        		item.setChecked(true);
        	}
        }		        
	}


	private void setURIGroupsToSelectedGroups()
	{
		// Clearing first makes the result exactly the checked rows, in table order, rather than a
		// merge with the entry's earlier groups.
		URI.clearGroups();

		TableItem[] items = groupViewer.getTable().getItems();

        for (TableItem item : items)
        {
        	if (item.getChecked())
        	{
        		// Only the group's id is stored on the entry, not the group object.
        		WebServiceGroup group = (WebServiceGroup)item.getData();
        		URI.addGroup(group.getId());
        	}
        }		        
	}
}
