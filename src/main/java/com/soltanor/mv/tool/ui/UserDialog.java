package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceUser;
import com.soltanor.mv.tool.provider.GroupContentProvider;
import com.soltanor.mv.tool.provider.GroupLabelProvider;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * A dialog used to configure a WebServiceUser
 */
public class UserDialog extends TitleAreaDialog {

	/**
	 * Each dialog instance has its own map. valid() looks up this dialog's text
	 * controls here, so each needs createControlDecoration before valid() runs.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

	private WebServiceUser originalUser;
	private WebServiceUser modifiedUser;

	private Text userIdText;
	private Text userNameText;
	private Text passwordText;
	private Text confirmPasswordText;

	private CheckboxTableViewer groupViewer;

	/**
	 * A reference to the web service provider descriptor associated with the
	 * user.
	 */
	private WebServiceProviderDescriptor provider;

	/**
	 * Dirty bit which determines when the groups are changed.
	 */
	private boolean groupsChanged;

	/**
	 * Method which creates an error indicator (a red exclamation mark icon) next to an
	 * editable text control on the dialog and hides it.
	 * 
	 * @param control
	 */
	private void createControlDecoration(Control control) {
		// The icon sits at the control's top-left corner and stays hidden until valid() shows it.
		ControlDecoration controlDecoration = new ControlDecoration(control,
				SWT.TOP | SWT.LEFT);
		controlDecoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage());

		controlDecoration.hide();

		decoratorMap.put(control, controlDecoration);
	}

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            The SWT shell to associate the dialog with
	 * @param user
	 *            The user to configure
	 * @param provider
	 *            The provider associated with the user
	 */
	public UserDialog(Shell shell, WebServiceUser user,
			WebServiceProviderDescriptor provider) {
		// The dialog only reads originalUser. Edits go into modifiedUser, which okPressed fills.
		super(shell);

		originalUser = user;
		this.provider = provider;

		modifiedUser = new WebServiceUser();

		groupsChanged = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control content = super.createContents(parent);

		// An empty ID means a new user is being added; otherwise an existing one is modified.
		if (originalUser.getId().length() == 0) {
			// Configure the dialog for the creation of a new user
			setMessage(Messages.UserDialog_Add_Description);
			setTitle(Messages.UserDialog_Add_Title);
			getShell().setText(Messages.UserDialog_Add_Shell_Title);

		} else {
			// Configure the dialog for the modification of an exisiting user
			setMessage(Messages.UserDialog_Modify_Description);
			setTitle(Messages.UserDialog_Modify_Title);
			getShell().setText(Messages.UserDialog_Modify_Shell_Title);
		}

		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);

		// Create the section to configure the user information
		Composite userInfoComp = new Composite(result, SWT.NONE);

		// Build the grid for the section
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(userInfoComp);

		userInfoComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the UserID Text Field
		Label userIdLabel = new Label(userInfoComp, SWT.NONE);
		userIdLabel.setText(Messages.User_ID);
		userIdText = new Text(userInfoComp, SWT.BORDER);
		userIdText.setText(originalUser.getId());
		// An existing user's ID cannot be edited, so modifying never changes the ID.
		if (originalUser.getId().length() > 0) {
			userIdText.setEditable(false);
		}
		GridData peopleCenterGd = new GridData(GridData.FILL_HORIZONTAL);
		userIdText.setLayoutData(peopleCenterGd);

		// Add the error decoration and validation listener
		createControlDecoration(userIdText);
		// The listener is added after setText, so filling the field does not call valid(). valid()
		// needs the OK button, which does not exist yet while the dialog area is being built.
		userIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		// Create the name Text Field
		Label userNameLabel = new Label(userInfoComp, SWT.NONE);
		userNameLabel.setText(Messages.User_Name);
		userNameText = new Text(userInfoComp, SWT.BORDER);
		userNameText.setText(originalUser.getName());
		userNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Add the error decoration and validation listener
		createControlDecoration(userNameText);
		userNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		// Create the Password Text Field
		Label passwordLabel = new Label(userInfoComp, SWT.NONE);
		passwordLabel.setText(Messages.Password);
		passwordText = new Text(userInfoComp, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setText(originalUser.getPassword());
		GridData peopleCenterPasswordGd = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(peopleCenterPasswordGd);

		// Add the error decoration and validation listener
		createControlDecoration(passwordText);
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		// Create the Confirm password field
		Label confirmPasswordLabel = new Label(userInfoComp, SWT.NONE);
		confirmPasswordLabel.setText(Messages.Confirm_Password);
		confirmPasswordText = new Text(userInfoComp, SWT.BORDER);
		confirmPasswordText.setEchoChar('*');
		// Both fields start with the stored password, so they match when the dialog opens.
		confirmPasswordText.setText(originalUser.getPassword());
		GridData confirmPasswordGd = new GridData(GridData.FILL_HORIZONTAL);
		confirmPasswordText.setLayoutData(confirmPasswordGd);

		// Add the error decoration and validation listener
		createControlDecoration(confirmPasswordText);
		confirmPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		// Create the group pick list
		Group groupCompo = new Group(result, SWT.NONE);
		groupCompo.setText(Messages.Groups);
		groupCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.swtDefaults().numColumns(1)
				.spacing(10, 5).generateLayout(groupCompo);

		Composite menuCompo = new Composite(groupCompo, SWT.NONE);
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayoutFactory.swtDefaults().numColumns(2)
				.spacing(10, 5).generateLayout(menuCompo);

		// Create the table which lists the groups
		groupViewer = CheckboxTableViewer.newCheckList(menuCompo, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);

		Table table = groupViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn column1 = new TableColumn(table, SWT.LEFT);
		column1.setText(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES[0]);
		column1.setWidth(100);

		TableColumn column2 = new TableColumn(table, SWT.LEFT);
		column2.setText(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES[1]);
		column2.setWidth(300);
		
		table.setSortDirection(SWT.NONE);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		groupViewer.setUseHashlookup(true);
		groupViewer
				.setColumnProperties(ViewerConstants.GROUP_VIEWER_COLUMN_NAMES);

		groupViewer.setContentProvider(new GroupContentProvider());
		groupViewer.setLabelProvider(new GroupLabelProvider());

		// Any selection on the table, not just a check change, marks the groups as changed.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				groupsChanged = true;
				valid();
			}
		});

		// Create the right button panel to assist with
		// selecting and deselecting all groups
		Composite buttonCompo = new Composite(menuCompo, SWT.NONE);

		GridLayoutFactory.swtDefaults().numColumns(1)
				.spacing(10, 5).generateLayout(buttonCompo);

		buttonCompo.setLayoutData(new GridData(20));

		Button selectAll = new Button(buttonCompo, SWT.PUSH);
		selectAll.setText(Messages.Select_All);
		selectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// setChecked called from code fires no selection event, so the dirty bit and
				// validation are set by hand.
				for (TableItem item : groupViewer.getTable().getItems()) {
					item.setChecked(true);
				}

				groupsChanged = true;
				valid();
			}
		});

		Button deselectAll = new Button(buttonCompo, SWT.PUSH);
		deselectAll.setText(Messages.Deselect_All);
		deselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				for (TableItem item : groupViewer.getTable().getItems()) {
					item.setChecked(false);
				}

				groupsChanged = true;
				valid();
			}
		});

		// Checks can only be applied after the rows exist. If listGroups fails, the table stays
		// empty and nothing is checked.
		populateGroupViewer();
		setGroupViewerToUserGroups(originalUser);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// valid() runs here because the OK button now exists. It starts disabled until something
		// changes.
		valid();
	}

	/**
	 * Method which checks to make sure the user settings are valid and enables
	 * the OK button when modifications have been made
	 */

	private void valid() {
		// OK is disabled first and enabled only at the end, so every early return leaves it
		// disabled.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		setErrorMessage(null);

		// Initialize all of the confirmation section
		String userId = userIdText.getText();

		// Decorations are hidden on each pass, so only the first failing field shows its icon.
		ControlDecoration userIdDecor = decoratorMap.get(userIdText);
		userIdDecor.hide();
		decoratorMap.get(userNameText).hide();
		decoratorMap.get(confirmPasswordText).hide();
		if (userId.length() == 0) {
			userIdDecor.show();
			setErrorMessage("User ID cannot be empty.");
			return;
		}

		String userName = userNameText.getText();

		ControlDecoration userNameDecor = decoratorMap.get(userNameText);
		userNameDecor.hide();
		if (userName.length() == 0) {
			userNameDecor.show();
			setErrorMessage("User name cannot be empty.");
			return;
		}

		// The password and its confirmation must match

		String password = passwordText.getText();
		String confirmedPassword = confirmPasswordText.getText();

		ControlDecoration confirmedPasswordDecor = decoratorMap
				.get(confirmPasswordText);
		confirmedPasswordDecor.hide();
		// Only equality is checked, so an empty password passes when the confirmation is also
		// empty.
		if (!password.equals(confirmedPassword)) {
			confirmedPasswordDecor.show();
			setErrorMessage("The passwords you entered did not not match.");
			return;
		}

		// Determine if any changes are made. If any attributes of the user
		// have been modified then enable the OK button.

		boolean update = !userId.equals(originalUser.getId())
				|| !userName.equals(originalUser.getName())
				|| !password.equals(originalUser.getPassword());

		// groupsChanged is never reset, so OK stays enabled even after a group is toggled back to
		// its original state.
		if (!update && !groupsChanged)
			return;

		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		modifiedUser.setId(userIdText.getText());
		modifiedUser.setName(userNameText.getText());
		modifiedUser.setPassword(passwordText.getText());
		setUserGroupsToSelectedGroups();

		super.okPressed();
	}

	/**
	 * Returns a reference to the modified WebServiceUser instance.
	 * 
	 * @return The modified WebServiceUser
	 */
	public WebServiceUser getModifiedUser() {
		// Before OK is pressed, this is the empty user created in the constructor.
		return modifiedUser;
	}

	/**
	 * Method which populates the list of Web Service groups in the dialog. If
	 * an exception occurs an error dialog is shown and the groups table is
	 * not populated
	 */
	private void populateGroupViewer() {
		try {
			List<WebServiceGroup> groups = TLUtil.getInstance().listGroups(
					provider);
			groupViewer.setInput(groups);
		} catch (Exception ex) {
			MessageDialog.openError(getShell(), Messages.Error, ex
					.getLocalizedMessage());
		}
	}

	/**
	 * Method which updates the group viewer to reflect the groups assigned to
	 * the provided user.
	 * 
	 * @param user
	 *            The user in which to load groups for in the group viewer.
	 */
	private void setGroupViewerToUserGroups(WebServiceUser user) {
		// Rows are matched by group ID. The user's group list must not be null.
		ArrayList<String> userGroups = user.getGroups();

		for (TableItem item : groupViewer.getTable().getItems()) {

			item.setChecked(false);
			WebServiceGroup currentGroup = (WebServiceGroup) item.getData();

			if (userGroups.contains(currentGroup.getId())) {
				item.setChecked(true);
			}
		}
	}

	/**
	 * Method which updates the groups of the modified user to reflect the
	 * groups checked in the table. This method is called when the 'OK' button
	 * is pressed
	 */
	private void setUserGroupsToSelectedGroups() {
		// The group list is rebuilt from the checked rows only. If the table could not be
		// populated, the user keeps the original groups.
		modifiedUser.clearGroups();

		if (groupViewer.getInput() == null) {
			for (String groupId : originalUser.getGroups()) {
				modifiedUser.addGroup(groupId);
			}
			return;
		}

		for (TableItem item : groupViewer.getTable().getItems()) {
			if (item.getChecked()) {
				WebServiceGroup currentGroup = (WebServiceGroup) item.getData();
				modifiedUser.addGroup(currentGroup.getId());
			}
		}
	}
}
