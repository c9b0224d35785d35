/*
 * Wizard page that edits a web service provider descriptor in place. Each text field is loaded
 * from the descriptor when the controls are built, and every edit is written straight back. Edits
 * to name, user, host and port run validate() and then refresh the container's buttons, whose
 * finish state comes from the wizard's canFinish calling validate() again. validate() checks the
 * fields in order, stops at the first failure, and relies on the error decorations registered for
 * each control.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;
import com.soltanor.mv.tool.validator.ServiceProviderHostNameValidator;
import com.soltanor.mv.tool.validator.ServiceProviderServerNameValidator;

import java.util.HashMap;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateServiceProviderPage extends WizardPage {

	/**
	 * Owned by the wizard; the listeners below mutate it as the user types.
	 */
	private final WebServiceProviderDescriptor provider;

	/**
	 * Control-to-decoration lookup filled by createControlDecoration; validate() reads the name,
	 * user, host and port entries.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

	private Text serverNameText;
	private Text userIdText;
	private Text passwordText;
	private Text hostNameText;
	private Text hostPortText;

	public CreateServiceProviderPage(WebServiceProviderDescriptor provider) {
		super(Messages.CreateServiceProviderPage_Create_Service_Provider_Page);
		this.provider = provider;
		setTitle(Messages.CreateServiceProviderPage_Page_Title);
		setDescription(Messages.CreateServiceProviderPage_Page_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite base = new Composite(parent, SWT.NONE);

		setControl(base);

		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(base);

		Group group = new Group(base, SWT.NONE);
		group.setText(Messages.Web_Service_Provider);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(group);

		// Server Name
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.Server_Name);

		serverNameText = new Text(group, SWT.BORDER);
		createControlDecoration(serverNameText);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		serverNameText.setLayoutData(gd);

		// The listener is attached after this initial setText, so loading the stored values does
		// not run validate().
		serverNameText.setText(provider.getName());

		serverNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				provider.setName(serverNameText.getText());
				validate();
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

		userIdText.setText(provider.getUser());

		userIdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				provider.setUser(userIdText.getText());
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

		// The password is shown decrypted and stored through TLUtil.encrypt on every edit,
		// including an empty field. No validation or button refresh follows, as validate() ignores
		// the password.
		passwordText.setText(TLUtil.decrypt(provider.getPassword()));
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				provider
						.setPassword(TLUtil.encrypt(passwordText.getText()));
			}
		});

		// Host Name
		label = new Label(group, SWT.NONE);
		label.setText(Messages.Host_Name);

		hostNameText = new Text(group, SWT.BORDER);
		createControlDecoration(hostNameText);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		hostNameText.setLayoutData(gd);

		hostNameText.setText(provider.getHost());
		
		hostNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				provider.setHost(hostNameText.getText());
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

		hostPortText.setText(provider.getPort());

		hostPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Stores the port, then runs validate() and updates the buttons.
				provider.setPort(hostPortText.getText());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});
	}

	/**
	 * Adds a hidden error icon at the control's top-left and records it for validate() and the
	 * validators it calls.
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
	 * Returns true only when the name is non-empty and passes ServiceProviderServerNameValidator,
	 * the user is non-empty, the host is non-empty and passes ServiceProviderHostNameValidator,
	 * and the port is numeric within 0 to 65535. Checks stop at the first failure, so a later
	 * field is not examined while an earlier one fails.
	 */
	public boolean validate() {

		String value = ""; //$NON-NLS-1$
		ControlDecoration dec = null;

		value = serverNameText.getText();
		// Both name validators receive this same decoration; the host checks below share the host
		// decoration in the same way.
		dec = decoratorMap.get(serverNameText);

		if (NotEmptyValidator.validateWizard(this, dec,
				Messages.Server_Name, value) == false) {
			return false;
		}

		if (ServiceProviderServerNameValidator
				.validateWizard(this, dec, Messages.Server_Name, value) == false) {
			return false;
		}

		value = userIdText.getText();

		if (NotEmptyValidator.validateWizard(this, decoratorMap
				.get(userIdText), Messages.User_ID, value) == false) {
			return false;
		}

		value = hostNameText.getText();
		dec = decoratorMap.get(hostNameText);

		if (NotEmptyValidator.validateWizard(this, dec,
				Messages.Host_Name, value) == false) {
			return false;
		}

		if (ServiceProviderHostNameValidator
				.validateWizard(this, dec, value) == false) {
			return false;
		}

		value = hostPortText.getText();

		if (NumericValidator.validateWizard(this, decoratorMap
				.get(hostPortText), Messages.Host_Port, value, 0, 65535) == false) {
			return false;
		}

		return true;
	}

}
