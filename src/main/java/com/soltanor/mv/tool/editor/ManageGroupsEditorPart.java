/*
 * Shows the groups of one web service provider in a three-column table, with a column of add,
 * modify and remove buttons beside it. init must run before createPartControl, because it takes
 * the provider from the ManageGroupsEditorInput, and both the label provider and every TLUtil call
 * use that provider. Each add, modify or remove goes through TLUtil and then reloads the whole
 * list with populateGroups rather than editing table rows in place. Any exception from TLUtil is
 * shown in an error dialog. The editor never reports itself dirty, since changes go to TLUtil as
 * soon as a dialog is confirmed.
 */
package com.soltanor.mv.tool.editor;

import java.util.List;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.dataobjects.WebServiceGroup;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WebServiceGroupContentProvider;
import com.soltanor.mv.tool.provider.WebServiceGroupLabelProvider;
import com.soltanor.mv.tool.provider.WebServiceGroupUsersProvider;
import com.soltanor.mv.tool.ui.GroupDialog;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.utilities.TLUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The Manage Groups Editor is used to allow an administrator to manage (add modify/delete) 
 * groups of a web service provider.
 * 
 */
public class ManageGroupsEditorPart extends EditorPart{

	public static final String EDITOR_ID  = "com.soltanor.mv.tool.ManageGroupsEditor";
	
	private ManageGroupsEditorInput editorInput;
	
	/**
	 * Provider whose groups are listed; set from the input in init and passed to every TLUtil
	 * call.
	 */
	private WebServiceProviderDescriptor provider;
	
	private TableViewer groupViewer;
	private Button addButton;
	private Button removeButton;
	private Button modifyButton;
	
	public ManageGroupsEditorPart() {

	}

	/**
	 * Nothing to save here: edits are sent to TLUtil when their dialog is confirmed, and isDirty
	 * always returns false.
	 */
	public void doSave(IProgressMonitor monitor) {
		
	}

	public void doSaveAs() {
		
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		
		// A non-ManageGroupsEditorInput fails this cast with ClassCastException, while a null
		// input passes it and skips all the set-up below.
		editorInput = (ManageGroupsEditorInput)input;
		if (editorInput != null) {
			setInput(editorInput);
			setSite(site);
			setWebServiceProvider(editorInput.getWebServiceProvider());
			// The part title is the provider name followed by the localized suffix.
			setPartName(provider.getName() + Messages.ManageGroupsEditorPart_Manage_Groups);
			setContentDescription(Messages.ManageUsersEditorPart_Description);		
		}
	}
	
	private void setWebServiceProvider(WebServiceProviderDescriptor provider) {
		this.provider = provider;
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		
		// With both expand flags set, the content fills the visible area, and scroll bars appear
		// only when that area is smaller than 400 by 400 pixels.
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(400);
		scroller.setMinHeight(400);

		Composite content = new Composite(scroller, SWT.NONE);

		// Two columns place the table on the left and the button panel on the right.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(content);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		content.setLayoutData(gridData);
	
		groupViewer = new TableViewer(content, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 200;
		
		Table table = groupViewer.getTable();
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Columns are created at explicit indexes 0 to 2, with titles taken from the first three
		// entries of WEB_SERVICE_GROUP_COLUMN_NAMES in the same order.
		TableColumn tc = new TableColumn(table, SWT.LEFT, 0);
	    tc.setText(ViewerConstants.WEB_SERVICE_GROUP_COLUMN_NAMES[0]);
	    tc.setWidth(100);
	    TableColumn tcu = new TableColumn(table, SWT.LEFT, 1);
	    tcu.setText(ViewerConstants.WEB_SERVICE_GROUP_COLUMN_NAMES[1]);
	    tcu.setWidth(200);
	    TableColumn tcg = new TableColumn(table, SWT.LEFT, 2);
	    tcg.setText(ViewerConstants.WEB_SERVICE_GROUP_COLUMN_NAMES[2]);
	    tcg.setWidth(200);
	    
		// Hash lookup has to be switched on before the viewer gets its input, and populateGroups
		// sets that input near the end of this method.
		groupViewer.setUseHashlookup(true);
		groupViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_GROUP_COLUMN_NAMES);	
		
		groupViewer.setContentProvider(new WebServiceGroupContentProvider());
		// The users provider is bound to the same provider field, so init must already have set
		// it.
		groupViewer.setLabelProvider(new WebServiceGroupLabelProvider(new WebServiceGroupUsersProvider(provider)));
		
		// Each selection change recomputes which buttons are enabled.
		groupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				updateButtonStatus();
			}
        });
		
		// A double click on a row does the same as the modify button.
		groupViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
		
				handleModify();
			}
		});
		
		Composite buttons = new Composite(content, SWT.NONE);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttons.setLayoutData(gridData);				
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttons);
				
		addButton = new Button(buttons, SWT.PUSH);
		addButton.setText(Messages.ManageGroupsEditorPart_Add_Group);
		gridData = new GridData();
		gridData.widthHint = 120;
		addButton.setLayoutData(gridData);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				
				handleAdd();
			}
		});
		
		modifyButton = new Button(buttons, SWT.PUSH);
		modifyButton.setText(Messages.ManageGroupsEditorPart_Modify_Group);
		gridData = new GridData();
		gridData.widthHint = 120;
		modifyButton.setLayoutData(gridData);
		modifyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				
				handleModify();
			}
		});		
		
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText(Messages.ManageGroupsEditorPart_Remove_Group);
		gridData = new GridData();
		gridData.widthHint = 120;
		removeButton.setLayoutData(gridData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				
				handleRemove();
			}
		});
		
		// Groups are loaded before the button states are computed; with nothing selected yet,
		// modify and remove start out disabled.
		populateGroups();
		updateButtonStatus();
		scroller.setContent(content);
	}

	/**
	 * Runs once at creation and again on every selection change. Modify and remove are disabled
	 * first. Modify is then enabled for any selected WebServiceGroup, and remove only when that
	 * group's id is not "admin". The add button is never disabled here.
	 */
	protected void updateButtonStatus() {
		
		addButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/user-group-add_active.png"));
		
		IStructuredSelection ss = (IStructuredSelection)groupViewer.getSelection();
		removeButton.setEnabled(false);
		modifyButton.setEnabled(false);
		modifyButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/user-group-edit_active.png"));
		removeButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/user-group-remove_active.png"));
		
		if (ss.isEmpty())
			return;
		
		// The table allows single selection only, so the first element is the whole selection.
		Object group = ss.getFirstElement();
		if (group instanceof WebServiceGroup) {
			modifyButton.setEnabled(true);
			modifyButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/user-group-edit_active.png"));
			// the admin group can never be removed
			if (!((WebServiceGroup)group).getId().equals("admin")) {
				removeButton.setEnabled(true);
				removeButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "/icons/user-group-remove_active.png"));
			}
		}
		
	}

	public void setFocus() {
		
	}

	/**
	 * Casts the selection to WebServiceGroup, which matches the only case where updateButtonStatus
	 * enables remove. The group id is inserted into the confirmation text with NLS.bind. dropGroup
	 * runs only after the user confirms. A successful drop reloads the list; a failure leaves the
	 * table as it was and shows the exception message.
	 */
	protected void handleRemove() {
		
		IStructuredSelection ss = (IStructuredSelection)groupViewer.getSelection();
		WebServiceGroup group = (WebServiceGroup)ss.getFirstElement();                                 

		if (MessageDialog.openConfirm(getSite().getShell(), Messages.ManageGroupsEditorPart_Remove_Dialog_Title, NLS.bind(Messages.ManageGroupsEditorPart_Remove_Confirm_Message, group.getId()))) {
			
			try {
				TLUtil.getInstance().dropGroup(provider, group.getId());
				populateGroups();
			} catch (Exception e) {

				MessageDialog.openError(getSite().getShell(), Messages.Error, e.getLocalizedMessage());
			} 
		}
	}
	
	/**
	 * Reached from both the modify button and a table double click. It edits the selected group in
	 * a GroupDialog, and only when the dialog returns OK is its result sent to alterGroup and the
	 * list reloaded.
	 */
	protected void handleModify() {
		
		IStructuredSelection ss = (IStructuredSelection)groupViewer.getSelection();
		WebServiceGroup group = (WebServiceGroup)ss.getFirstElement();                                 

		GroupDialog dlg = new GroupDialog(getSite().getShell(), group);
		int results = dlg.open();		
		
		if (results == Window.OK) {
			
			// The dialog's returned group is stored, not the instance that was selected in the
			// table.
			group = dlg.getModifiedGroup();
			try {
				TLUtil.getInstance().alterGroup(provider, group);
				populateGroups();
			} catch (Exception e) {
				
				MessageDialog.openError(getSite().getShell(), Messages.Error, e.getLocalizedMessage());
			}		
	  }
	}
	
	/**
	 * Uses the same dialog as modify, but starts from a new empty WebServiceGroup; on OK the
	 * dialog's group goes to addGroup and the list is reloaded.
	 */
	protected void handleAdd() {
		
		WebServiceGroup group = new WebServiceGroup();
	
		GroupDialog dlg = new GroupDialog(getSite().getShell(), group);
		int results = dlg.open();		
		
		if (results == Window.OK) {

			try {
				TLUtil.getInstance().addGroup(provider, dlg.getModifiedGroup());
				populateGroups();
			} catch (Exception e) {
				
				 MessageDialog.openError(getSite().getShell(), Messages.Error, e.getLocalizedMessage());
			}	
		}
	}

	/**
	 * Replaces the viewer input with a fresh list from TLUtil. If the call throws, the previous
	 * input stays in the table and an error dialog shows the message.
	 */
	private void populateGroups() {
		
		try {
			List<WebServiceGroup> groupList = 
				TLUtil.getInstance().listGroups(provider);
			
			groupViewer.setInput(groupList);
			
		} catch (Exception e) {
			        
			MessageDialog.openError(getSite().getShell(), Messages.Error, e.getLocalizedMessage());
		}
		
	}

}
