/*
 * Wizard page that edits an MV server connection descriptor in place. Each field is loaded from
 * the descriptor when the controls are built, and each listener writes the edited value straight
 * back to that same descriptor. Edits to name, user, host and port call validate() and then ask
 * the wizard container to refresh its buttons. That refresh reaches the wizard's canFinish, which
 * calls validate() again. validate() walks the fields in a fixed order and stops at the first
 * failure, using the error decorations created for each control; a Test Connection button opens a
 * short-lived connection from the current descriptor values.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;
import com.soltanor.mv.tool.validator.ServerNameValidator;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateServerPage extends WizardPage {

	/**
	 * Shared with the wizard and never buffered: every listener below writes into this object as
	 * the user types, so the wizard reads the edited values from it directly.
	 */
	private final MvConnectionDescriptor server;

	/**
	 * Maps each decorated control to its error decoration, filled by createControlDecoration;
	 * validate() looks up the name, user, host and port entries here, so those controls must be
	 * registered before validate() runs.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

	private Text serverNameText;
	private Text userIdText;
	private Text passwordText;
	private Text hostNameText;
	private Text hostPortText;

	private Combo databaseTypeCombo;
	/**
	 * Sorted string forms of every MvDatabase value; the combo items are set from this list in the
	 * same order, so an index found here is also a valid combo index.
	 */
	private List<String> databaseTypes = new ArrayList<String>();

	private Button useSSL;
	private Button useMCP;

	/**
	 * Consulted for isEditing() both in the constructor and in validate().
	 */
	private CreateServerWizard parentWiz;

	/**
	 * Page name and description both depend on the wizard's editing flag; the title is the same in
	 * either case.
	 */
	public CreateServerPage(CreateServerWizard parentWiz,
			MvConnectionDescriptor server) {
		super((parentWiz.isEditing()) ? Messages.CreateServerPage_Create_Server_Page
				: Messages.CreateServerPage_Edit_Server_Page);
		this.server = server;
		this.parentWiz = parentWiz;
		setTitle(Messages.CreateServerPage_Page_Title);
		setDescription((parentWiz.isEditing()) ? Messages.CreateServerPage_Page_Edit_Description
				: Messages.CreateServerPage_Page_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite base = new Composite(parent, SWT.NONE);

		// Registering base as the page control lets the wizard container show this page.
		setControl(base);

		// One column for the base: the field group on top, the test button below it.
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(base);

		Group group = new Group(base, SWT.NONE);
		group.setText(Messages.MV_Server);
		// Two columns so each label sits beside its input.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(group);

		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Server Name
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.Server_Name);

		serverNameText = new Text(group, SWT.BORDER);
		createControlDecoration(serverNameText);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		serverNameText.setLayoutData(gd);

		// The modify listener is added after this initial setText, so loading the stored value
		// neither writes back nor runs validation; the same order is used for every field below.
		serverNameText.setText(server.getName());

		// Stores the name first, then validates. The NCName check is repeated only to show a
		// dialog, so a dialog appears only when validate() fails and the name itself is not a
		// valid NCName; failures in other fields show no dialog.
		serverNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				server.setName(serverNameText.getText());
				if (!validate()) {
					boolean isValid = false;
					String errorMsg = "";
					// Verify that the server name is a valid NCName
					try {
						isValid = XSNCName.validate(serverNameText.getText());
					} catch (Exception e) {
						isValid = false;
						// A thrown exception's message is appended to the dialog text; a plain
						// false result leaves errorMsg empty.
						errorMsg = e.getMessage();
					}
					if (!isValid) {
						MessageDialog.openError(getShell(),
								"Server Definition Error", //$NON-NLS-1$
								"Server name contains illegal characters\n" + errorMsg); //$NON-NLS-1$
					}
				}
				// Refreshing the buttons makes the wizard call canFinish, which runs validate()
				// once more.
				getWizard().getContainer().updateButtons();
			}
		});

		// User ID
		label = new Label(group, SWT.NONE);
		label.setText(Messages.User_ID);

		userIdText = new Text(group, SWT.BORDER);
		createControlDecoration(userIdText);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		userIdText.setLayoutData(gd);

		userIdText.setText(server.getUser());

		userIdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				server.setUser(userIdText.getText());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		// Password
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Password);

		passwordText = new Text(group, SWT.BORDER);
		passwordText.setEchoChar('*');
		createControlDecoration(passwordText);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(gd);

		// The descriptor holds the password in the form TLUtil.encrypt produces, so it is
		// decrypted for display here and encrypted again on each edit.
		passwordText.setText(TLUtil.decrypt(server.getPassword()));

		// Password edits are stored but trigger neither validate() nor a button refresh, since
		// validate() does not inspect the password.
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// An empty field stores an empty string instead of an encrypted empty value.
				if (passwordText.getText().length() > 0) {
					server.setPassword(TLUtil.encrypt(passwordText.getText()));
				} else {
					server.setPassword(""); //$NON-NLS-1$
				}
			}
		});

		// Host Name
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Host_Name);

		hostNameText = new Text(group, SWT.BORDER);
		createControlDecoration(hostNameText);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		hostNameText.setLayoutData(gd);

		hostNameText.setText(server.getHost());

		hostNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				server.setHost(hostNameText.getText());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		// Host Port
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Host_Port);

		hostPortText = new Text(group, SWT.BORDER);
		createControlDecoration(hostPortText);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		hostPortText.setLayoutData(gd);

		hostPortText.setText(server.getPort());

		hostPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// validate() reads the text field, not the descriptor, so checking before storing
				// gives the same result as the reverse order.
				validate();
				server.setPort(hostPortText.getText());
				getWizard().getContainer().updateButtons();
			}
		});

		// Database type
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Database);

		databaseTypeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Collects the string form of every MvDatabase value and sorts them, so the combo lists
		// database types alphabetically.
		for (Enumeration<MvDatabase> e = MvDatabase.enumerate(); e
				.hasMoreElements();) {
			databaseTypes.add(e.nextElement().toString());
		}
		Collections.sort(databaseTypes);
		databaseTypeCombo.setItems(databaseTypes
				.toArray(new String[databaseTypes.size()]));
		createControlDecoration(databaseTypeCombo);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		databaseTypeCombo.setLayoutData(gd);

		// A type string not among the items falls back to the first sorted entry. A programmatic
		// select fires no selection event, so the descriptor keeps its old type until the user
		// picks one.
		int mvDbTypeIndex = databaseTypes.indexOf(server.getType().toString());
		if (mvDbTypeIndex == -1) {
			mvDbTypeIndex = 0;
		}
		databaseTypeCombo.select(mvDbTypeIndex);

		databaseTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// valueOf receives the same string that toString() produced for the selected item.
				server.setType(MvDatabase.valueOf(databaseTypeCombo.getText()));
			}
		});

		// SSL connection
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Use_SSL_Connection);

		useSSL = new Button(group, SWT.CHECK);
		useSSL.setSelection(server.getUseSSL());

		useSSL.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				server.setUseSSL(useSSL.getSelection());
			}
		});

		// Use MCP conversion
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Use_MCP_Conversion);

		useMCP = new Button(group, SWT.CHECK);
		// Starts checked when the connection-option string contains the USE-MCP-CONVERSION token
		// anywhere.
		useMCP.setSelection(server.getConnectionOptions().contains("USE-MCP-CONVERSION")); //$NON-NLS-1$

		useMCP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Unchecking removes every occurrence of the token but not the spaces around it;
				// checking appends it once, with a space separator when other options exist.
				// Example: "A" becomes "A USE-MCP-CONVERSION", and unchecking then gives "A ".
				String mcpst = server.getConnectionOptions();
				if (!useMCP.getSelection()) {
					mcpst = mcpst.replace("USE-MCP-CONVERSION", ""); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					if (!mcpst.contains("USE-MCP-CONVERSION")) //$NON-NLS-1$
						mcpst += (mcpst.length() > 0 ? " " : "")+ "USE-MCP-CONVERSION"; //$NON-NLS-1$ //$NON-NLS-2$
				}

				server.setConnectionOptions(mcpst);
			}
		});

		// Test connection
		Button testButton = new Button(base, SWT.PUSH);
		testButton.setText(Messages.Test_Connection);
		testButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Connects with the descriptor's current host, port, user and decrypted password plus the
		// SSL checkbox state, runs TLUtil's MVSP version check and reports the outcome in a
		// dialog.
		testButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Shell shell = getShell();

				try {
					// new Integer throws NumberFormatException for an empty or non-numeric port;
					// the first catch reports that as a failed connection.
					MVConnection connection = new MVConnection(server
							.getHost(), new Integer(server.getPort())
							.intValue(), server.getUser(), TLUtil
							.decrypt(server.getPassword()), useSSL
							.getSelection(), false);

					try {
						TLUtil.getInstance().checkMVSPVersion(connection);
					} finally {
						// Closing in finally releases the connection even when the version check
						// throws.
						connection.close();
					}

					MessageDialog.openInformation(shell,
							Messages.CreateServerPage_MV_Server_Connection,
							Messages.CreateServerPage_Connection_Successful);
				} catch (NumberFormatException ex) {
					MessageDialog.openError(shell,
							Messages.CreateServerPage_MV_Server_Connection,
							NLS.bind(Messages.CreateServerPage_Connection_Failed,
									ex.getMessage()));
				} catch (MVException ex) {
					// An MVException is reported here, showing its error message inside the
					// failure text.
					MessageDialog
							.openError(
									shell,
									Messages.CreateServerPage_MV_Server_Connection,
									NLS
											.bind(
													Messages.CreateServerPage_Connection_Failed,
													ex.getErrorMessage()));
				}
			}
		});
	}

	/**
	 * Attaches a hidden error icon at the control's top-left and records it in decoratorMap, where
	 * validate() and the validators it calls pick it up.
	 */
	private void createControlDecoration(Control textControl) {
		ControlDecoration deco = new ControlDecoration(textControl,
				SWT.TOP | SWT.LEFT);
		deco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_ERROR).getImage());
		deco.hide();
		decoratorMap.put(textControl, deco);
	}

	/**
	 * Checks name, user, host and port in that order and returns false at the first failure, so
	 * later fields are not examined in that call and their decorations stay as they were. The name
	 * must be non-empty and a valid NCName, the user and host non-empty, and the port numeric
	 * within 0 to 65535; the method returns true only when all of these pass.
	 */
	public boolean validate() {

		String value = ""; //$NON-NLS-1$
		ControlDecoration dec = null;

		value = serverNameText.getText();
		dec = decoratorMap.get(serverNameText);

		if (NotEmptyValidator.validateWizard(this, dec,
				Messages.Server_Name, value) == false) {
			return false;
		}

		boolean isValidNCName = false;
		try {
			// An exception from XSNCName.validate counts as invalid, the same as a false result.
			isValidNCName = XSNCName.validate(value);
		} catch (Exception e) {
			isValidNCName = false;
		}
		if (isValidNCName) {
			// Hides the name decoration once the NCName test passes; a later ServerNameValidator
			// failure receives that same decoration in dec.
			decoratorMap.get(serverNameText).hide();

			// ServerNameValidator runs only when creating a new server; in edit mode the name is
			// not passed to it.
			if (!parentWiz.isEditing()) {
				if (ServerNameValidator.validateWizard(this, dec,
						Messages.Server_Name, value) == false) {
					return false;
				}
			}

			value = userIdText.getText();

			if (NotEmptyValidator.validateWizard(this, decoratorMap
					.get(userIdText), Messages.User_ID, value) == false) {
				return false;
			}

			value = hostNameText.getText();

			if (NotEmptyValidator.validateWizard(this, decoratorMap
					.get(hostNameText), Messages.Host_Name, value) == false) {
				return false;
			}

			value = hostPortText.getText();

			if (NumericValidator.validateWizard(this, decoratorMap
					.get(hostPortText), Messages.Host_Port, value, 0, 65535) == false) {
				return false;
			}

			return true;
		}
		// Reached only for a non-empty name that fails the NCName test; this shows the error icon
		// beside the name field.
		decoratorMap.get(serverNameText).show();
		return false;
	}

}
