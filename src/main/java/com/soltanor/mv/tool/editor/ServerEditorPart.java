package com.soltanor.mv.tool.editor;

import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;
import com.soltanor.mv.tool.validator.ServerNameValidator;
import com.soltanor.mv.tool.view.ServersView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * This is the implementation of EditorPart for MV server connections. The fields are copied into
 * the connection descriptor only on save, which also rewrites the stored configuration.
 */
public class ServerEditorPart extends EditorPart {

	public static String EDITOR_ID = "com.soltanor.mv.tool.ServerEditor"; //$NON-NLS-1$

	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

	private MvConnectionDescriptor server = null;

	private Text serverNameText;
	private Text userIdText;
	private Text passwordText;
	private Text hostNameText;
	private Text hostPortText;
	private Combo databaseTypeCombo;
	private Button useSSLButton;
	private boolean dirty;

	/*
	 * Validates the input and sets the dirty flag whenever text is modified.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			validate();
			setDirty(true);
		}
	};

	/*
	 * Sets the dirty flag when the database type or the SSL check box changes.
	 */
	private SelectionAdapter selectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setDirty(true);
		}
	};

	/**
	 * Save updates made in the editor. Invalid input saves nothing and leaves the editor dirty;
	 * the status line shows why.
	 * @param monitor
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		if (!validate()) {
			monitor.setCanceled(true);
			return;
		}
		monitor.beginTask(this.getPartName(), 1);
		server.setName(serverNameText.getText());
		server.setUser(userIdText.getText());
		// An empty field is stored as an empty string; any other text is stored encrypted.
		server.setPassword(passwordText.getText().length() > 0 ? TLUtil.encrypt(passwordText.getText()) : ""); //$NON-NLS-1$
		server.setHost(hostNameText.getText());
		server.setPort(hostPortText.getText());
		server.setType(MvDatabase.valueOf(databaseTypeCombo.getText()));
		server.setUseSSL(useSSLButton.getSelection());
		try {
			// The configuration holds this same descriptor, so removing and adding it again
			// writes the edited values to the file.
			WSConfiguration configuration = WSConfigurationProvider.getInstance().getWSConfiguration();
			configuration.removeMvConnection(server);
			configuration.addMvConnection(server);
			setDirty(false);
		}
		catch (Exception e) {
			MessageDialog.openError(this.getSite().getShell(), Messages.Error, e.getLocalizedMessage());
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
			monitor.setCanceled(true);
		}
		finally {
			monitor.worked(1);
			monitor.done();
			setPartName(server.getName());
		}
		ServersView view = (ServersView) getSite().getPage().findView(ServersView.VIEW_ID);
		if (view != null) {
			view.getCommonViewer().refresh();
		}
	}

	/**
	 * Not supported.
	 */
	@Override
	public void doSaveAs() {
	}

	/**
	 * Initialize EditorPart using site and input.
	 * @param site
	 * @param input
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		server = ((ServerEditorInput) input).getServer();
		setPartName(server.getName());
		setContentDescription(com.soltanor.mv.tool.ui.Messages.CreateServerPage_Page_Edit_Description);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(container);

		Group group = new Group(container, SWT.NONE);
		group.setText(com.soltanor.mv.tool.ui.Messages.MV_Server);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(group);

		serverNameText = createText(group, Messages.Server_Name);
		userIdText = createText(group, Messages.User_ID);
		passwordText = createText(group, Messages.Password);
		passwordText.setEchoChar('*');
		hostNameText = createText(group, Messages.Host_Name);
		hostPortText = createText(group, Messages.Host_Port);

		new Label(group, SWT.NONE).setText(com.soltanor.mv.tool.ui.Messages.Database);
		databaseTypeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The items are the MvDatabase names sorted alphabetically, as in the create server wizard.
		List<String> databaseTypes = new ArrayList<String>();
		for (Enumeration<MvDatabase> e = MvDatabase.enumerate(); e.hasMoreElements();) {
			databaseTypes.add(e.nextElement().toString());
		}
		Collections.sort(databaseTypes);
		databaseTypeCombo.setItems(databaseTypes.toArray(new String[databaseTypes.size()]));
		databaseTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(group, SWT.NONE).setText(Messages.Use_SSL_Connection);
		useSSLButton = new Button(group, SWT.CHECK);

		setValues();
	}

	/**
	 * Adds a label and a decorated text field to the group.
	 */
	private Text createText(Group group, String label) {
		new Label(group, SWT.NONE).setText(label);
		Text text = new Text(group, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ControlDecoration decorator = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
		decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decorator.hide();
		decoratorMap.put(text, decorator);
		return text;
	}

	/**
	 * Fills the controls from the descriptor, then attaches the listeners, so loading does not
	 * mark the editor dirty.
	 */
	private void setValues() {
		serverNameText.setText(server.getName());
		userIdText.setText(server.getUser());
		passwordText.setText(TLUtil.decrypt(server.getPassword()));
		hostNameText.setText(server.getHost());
		hostPortText.setText(server.getPort());
		// A type not in the list shows the first entry, as in the create server wizard.
		int index = databaseTypeCombo.indexOf(server.getType().toString());
		databaseTypeCombo.select(index == -1 ? 0 : index);
		useSSLButton.setSelection(server.getUseSSL());

		serverNameText.addModifyListener(modifyListener);
		userIdText.addModifyListener(modifyListener);
		passwordText.addModifyListener(modifyListener);
		hostNameText.addModifyListener(modifyListener);
		hostPortText.addModifyListener(modifyListener);
		databaseTypeCombo.addSelectionListener(selectionListener);
		useSSLButton.addSelectionListener(selectionListener);
	}

	@Override
	public void setFocus() {
		serverNameText.setFocus();
	}

	public void setDirty(boolean value) {
		this.dirty = value;
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * The same checks as the create server wizard, in the same order: name not empty, an NCName
	 * and, when changed, not the name of another server; user and host not empty; port 0 to
	 * 65535. Checking stops at the first failure, which the status line shows.
	 * @return true if all input is valid, false otherwise
	 */
	public boolean validate() {
		String value = serverNameText.getText();
		ControlDecoration dec = decoratorMap.get(serverNameText);
		if (!NotEmptyValidator.validateEditor(this, dec, Messages.Server_Name, value)) return false;
		boolean isValidNCName = false;
		try {
			isValidNCName = XSNCName.validate(value);
		} catch (Exception e) {
			isValidNCName = false;
		}
		if (!isValidNCName) {
			dec.show();
			getEditorSite().getActionBars().getStatusLineManager().setErrorMessage("Server name contains illegal characters"); //$NON-NLS-1$
			return false;
		}
		if (!value.equals(server.getName())) {
			if (!ServerNameValidator.validateEditor(this, dec, Messages.Server_Name, value)) return false;
		}
		value = userIdText.getText();
		if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(userIdText), Messages.User_ID, value)) return false;
		value = hostNameText.getText();
		if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(hostNameText), Messages.Host_Name, value)) return false;
		value = hostPortText.getText();
		if (!NumericValidator.validateEditor(this, decoratorMap.get(hostPortText), Messages.Host_Port, value, 0, 65535)) return false;
		return true;
	}
}
