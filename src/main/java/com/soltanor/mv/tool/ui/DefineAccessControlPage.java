/*
 * Shows a provider's URI access-control entries in a three-column table and lets the user add,
 * edit or remove them before saving. createControl loads the entries through TLUtil into uriList,
 * the single list that every handler changes. After each change, refreshUriViewer re-sorts the
 * list with URIComparator and hands the viewer a fresh array. Add and Edit open
 * DefineAccessControlDialog and keep its result only on OK, while Remove asks for confirmation
 * first. Each accepted change sets the modified flag, and performFinish writes the whole list back
 * through TLUtil.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DefineAccessControlPage extends WizardPage {
	private HashMap<Control,ControlDecoration> decoratorMap = 
		new HashMap<Control,ControlDecoration>();
	private TableViewer uriViewer = null;
	
	private WebServiceProviderDescriptor provider;
	/**
	 * Backing list for the table. initUriViewer replaces it with the loaded list, and
	 * performFinish passes it whole to updateURIAccessControl.
	 */
	private ArrayList<URIAccessControl> uriList;
	private final TLUtil tlUtil = TLUtil.getInstance();
	/**
	 * Set by any accepted add, edit or remove and never cleared here; read through modified().
	 */
	private boolean modified = false;
	
	public DefineAccessControlPage(WebServiceProviderDescriptor provider) {
		super(Messages.DefineAccessControlPage_Page_Title);
		setTitle(Messages.DefineAccessControlPage_Page_Title);
		setDescription(Messages.DefineAccessControlPage_Page_Description);
		this.provider = provider;
		uriList = new ArrayList<URIAccessControl>();
	}

	@Override
	public void createControl(Composite parent) {
		//////////////////////////////////////////////
		// Viewer Composite
		//////////////////////////////////////////////
        Composite pane = new Composite(parent, SWT.NONE);
        setControl(pane);
        pane.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(pane);
        
		//////////////////////////////////////////////
        // URI viewer
		//////////////////////////////////////////////
        uriViewer = new TableViewer(pane, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        Table table = uriViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
		// Columns
        TableColumn column0 = new TableColumn(table, SWT.LEFT);
        column0.setText(ViewerConstants.URI_VIEWER_COLUMN_NAMES[0]);
        column0.setWidth(300);
		
        TableColumn column1 = new TableColumn(table, SWT.LEFT);
        column1.setText(ViewerConstants.URI_VIEWER_COLUMN_NAMES[1]);
        column1.setWidth(200);
        
        TableColumn column2 = new TableColumn(table, SWT.LEFT);
        column2.setText(ViewerConstants.URI_VIEWER_COLUMN_NAMES[2]);
        column2.setWidth(200);
        
        uriViewer.setUseHashlookup(true);
        uriViewer.setColumnProperties(ViewerConstants.URI_VIEWER_COLUMN_NAMES);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        uriViewer.setContentProvider(new AccessControlContentProvider());
        uriViewer.setLabelProvider(new AccessControlLabelProvider());
        uriViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent arg0) {
				// A double-click goes straight to handleModify, without the empty-selection check
				// that the Edit button makes.
				handleModify();
			}
        });
        // Entries are loaded once, while the page's controls are being built.
        initUriViewer();

        //////////////////////////////////////////////
        // Button Composite
        //////////////////////////////////////////////
        Composite buttonComposite = new Composite(pane, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttonComposite);
        buttonComposite.setLayoutData(new GridData(20));

        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.Add);
        GridData addData = new GridData(GridData.FILL_HORIZONTAL);
        addButton.setLayoutData(addData);
        addButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				handleAdd();
			}
        });

        Button modifyButton = new Button(buttonComposite, SWT.PUSH);
        modifyButton.setText(Messages.Edit);
        GridData modifyData = new GridData(GridData.FILL_HORIZONTAL);
        modifyButton.setLayoutData(modifyData);
        modifyButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				int index = uriViewer.getTable().getSelectionIndex();
				// An index of -1 means no row is selected, so no dialog opens.
				if (index < 0) return;
				handleModify();
			}
        });


        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.Remove);
        GridData removeData = new GridData(GridData.FILL_HORIZONTAL);
        removeButton.setLayoutData(removeData);
        removeButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selection = (IStructuredSelection)uriViewer.getSelection();
				// With nothing selected, handleRemove is not called and no confirmation appears.
				if (selection.isEmpty()) return;
				handleRemove();
			}
        });

	}

	/*
	 * Create control decorator 
	 */
	private void createControlDecoration(Control widget) 
	{
		ControlDecoration decorator = new ControlDecoration(widget, SWT.LEFT | SWT.TOP) ;
		decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
			FieldDecorationRegistry.DEC_ERROR).getImage());
		decorator.hide() ;
		decoratorMap.put(widget, decorator) ;

	}
	
    public boolean validate()
    {
    	// Always true, so the wizard's Finish button is enabled whatever the list holds.
    	return true;
    }
 
	protected void handleAdd() {
		URIAccessControl uri = new URIAccessControl();
		// A new entry starts with an empty URI, which makes the dialog show its Add texts, and
		// with only GET checked.
		uri.setURI("");
		uri.setHTTP_Get(true);
		uri.setHTTP_Post(false);
		uri.setHTTP_Put(false);
		uri.setHTTP_Delete(false);
		
		DefineAccessControlDialog dialog = 
			new DefineAccessControlDialog(getShell(), uri, provider);
        int result = dialog.open();
		
        // 0 is the JFace OK return code; on cancel the list and the flag stay as they were.
        if (result == 0)
        {
        	uriList.add(dialog.getURIAccessControl());
        	refreshUriViewer();
        	modified = true;
        }
	}

	protected void handleModify() {
		IStructuredSelection selection = (IStructuredSelection)uriViewer.getSelection();
		URIAccessControl uri = (URIAccessControl)selection.getFirstElement();
		DefineAccessControlDialog dialog = 
			new DefineAccessControlDialog(getShell(), uri, provider);
        int result = dialog.open();
        
        if (result == 0)
        {
        	// Replace this URI
        	uriList.remove(uri);
        	uriList.add(dialog.getURIAccessControl());
        	refreshUriViewer();
        	modified = true;
        }		
	}

	protected void handleRemove() {
		IStructuredSelection selection = (IStructuredSelection)uriViewer.getSelection();
		URIAccessControl uri = (URIAccessControl)selection.getFirstElement();

		// The entry's URI is bound into the confirmation message; the entry is removed only if the
		// user confirms.
		boolean remove = MessageDialog.openConfirm(getShell(), 
			Messages.ManageUsersEditorPart_Remove_Dialog_Title,	
			NLS.bind(Messages.ManageUsersEditorPart_Remove_Confirm_Message, uri.getURI()));
		if (remove)
		{
			uriList.remove(uri);
			refreshUriViewer();
			modified = true;
		}		
	}

	private void initUriViewer()
	{
		try
		{
			// If reading fails, uriList keeps the empty list made by the constructor and the
			// viewer gets no input.
			uriList = tlUtil.readURIAccessControl(provider);

        	URIAccessControl [] uris = new URIAccessControl[uriList.size()];
        	// The list is sorted in place before copying, so the array and uriList share the same
        	// order.
        	Collections.sort(uriList, new URIComparator());
        	uriList.toArray(uris);
        	uriViewer.setInput(uris);
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
		}
	}

	private void refreshUriViewer()
	{
    	URIAccessControl [] uris = new URIAccessControl[uriList.size()];
    	Collections.sort(uriList, new URIComparator());
    	uriList.toArray(uris);
    	// Setting a new input array makes the viewer rebuild its rows from it.
    	uriViewer.setInput(uris);
	}

	private class AccessControlContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object input) {
			// Input is always the array built by initUriViewer or refreshUriViewer, so the cast
			// returns it unchanged.
			return (URIAccessControl[])input;
		}
	}

	public class AccessControlLabelProvider 
		extends LabelProvider 
			implements ITableLabelProvider {

		@Override
		public String getColumnText(Object arg0, int arg1) {
			URIAccessControl obj = (URIAccessControl)arg0;

			// Column 0 shows the URI, column 1 the methods text, column 2 the groups; any other
			// index is blank.
			if (arg1 == 0) 
			{
				return obj.getURI();
			} 
			else if (arg1 == 1)
			{
				return obj.getHTTPMethods();
			}
			else if (arg1 == 2)
			{
				// Joins group ids with ", ": [admins, ops] gives "admins, ops", and no groups
				// gives an empty string.
				StringBuilder groupString = new StringBuilder();
				
				for (String group : obj.getGroups())
				{
					if (groupString.length() > 0)
					{
						groupString.append(", ");
					}
					
					groupString.append(group);
				}
				
				
				return groupString.toString();
			}
			else 
			{
				return "";
			}


		}

		@Override
		public Image getColumnImage(Object arg0, int arg1) {
			// The table shows no images in any column.
			return null;
		}
	}

	public boolean performFinish() 
	{
		// Returns true only if the update call completes. Otherwise the exception's message is
		// shown and false is returned.
		boolean result = false;
		try
		{
			tlUtil.updateURIAccessControl(provider, uriList);
			result = true;
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
		}
		return result;
	}

	public boolean modified()
	{
		return modified;
	}	
}
