/*
 * Asks for a user ID and password for a given host and security realm, which are shown read-only
 * above the inputs. The dialog framework builds the widgets, creating the dialog area before the
 * button bar. Each input gets a hidden error decoration and a modify listener that calls valid,
 * which enables the OK button on every call. On OK, okPressed copies both fields into the
 * WebServiceUser that getUser returns; after cancel that object keeps whatever state
 * WebServiceUser had on construction.
 */
package com.soltanor.mv.tool.utilities;

import com.soltanor.mv.tool.dataobjects.WebServiceUser;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is the dialog for retrieving the user credentials.
 */
public class UserCredentialDialog extends TitleAreaDialog {

	/**
	 * Each dialog instance has its own map; each input field maps to its error
	 * decoration.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	/**
	 * Created with the dialog and filled only in okPressed.
	 */
	private final WebServiceUser user = new WebServiceUser();

	private Text userIdText;
	private Text passwordText;

	private final String host;
	private final String realm;

	public UserCredentialDialog(Shell shell, String host, String realm) {
		super(shell);
		this.host = host;
		this.realm = realm;
	}

	/**
	 * Places the standard error image at the control's top-left, starts it hidden and records it
	 * in decoratorMap keyed by that control.
	 */
	private void createControlDecoration(Control control) {
		ControlDecoration decorator = new ControlDecoration(control, SWT.TOP
				| SWT.LEFT);

		decorator.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage());
		decorator.hide();
		decoratorMap.put(control, decorator);
	}

	@Override
	protected Control createContents(Composite parent) {
		// Title and message are set after super.createContents because the title area exists only
		// once it has run.
		Control contents = super.createContents(parent);
		setMessage(Messages.UCDialog_Description);
		setTitle(Messages.UCDialog_Title);

		getShell().setText(Messages.UCDialog_Shell_Title);

		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite panel = new Composite(composite, SWT.NULL);
		// Two columns put each label beside its field, one pair per row.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(panel);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(panel, SWT.NULL);
		label.setText(Messages.Host);
		Text text = new Text(panel, SWT.BORDER);
		text.setText(host);
		// Disabled so host and realm only display the values given to the constructor.
		text.setEnabled(false);

		label = new Label(panel, SWT.NULL);
		label.setText(Messages.Security_Realm);
		text = new Text(panel, SWT.BORDER);
		text.setText(realm);
		text.setEnabled(false);

		label = new Label(panel, SWT.NULL);
		label.setText(Messages.User_ID);
		userIdText = new Text(panel, SWT.BORDER);
		userIdText.setText("");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		userIdText.setLayoutData(data);
		createControlDecoration(userIdText);
		// The listener is added after the initial setText, so building the field does not call
		// valid before the OK button exists.
		userIdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		label = new Label(panel, SWT.NULL);
		label.setText(Messages.User_Password);
		passwordText = new Text(panel, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setText("");
		data = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(data);
		createControlDecoration(passwordText);
		// Same pattern as the user ID field: every edit re-runs valid.
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// getButton returns the OK button only after super has created it, so the first valid call
		// must follow it.
		valid();
	}

	private void valid() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(true);
	}

	@Override
	protected void okPressed() {

		// Both fields are read before super.okPressed, which closes the dialog and disposes its
		// widgets.
		user.setId(userIdText.getText());
		user.setPassword(passwordText.getText());

		super.okPressed();
	}

	/**
	 * @return the user
	 */
	public WebServiceUser getUser() {
		// Returns the same instance on each call, filled only if OK was pressed.
		return user;
	}
}
