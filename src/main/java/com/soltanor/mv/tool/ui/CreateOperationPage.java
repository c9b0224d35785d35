/*
 * A wizard page that lets the user bind a web service operation, or a REST resource, to an MV
 * server connection and account, and write the choices straight into the shared operation
 * descriptor. Picking a connection fills the account combo from that server's known accounts if it
 * is already connected; otherwise it enables Connect, whose handleConnect opens a session, lists
 * the accounts and marks the server connected. New registers a server created in a separate
 * wizard. valid() needs createControl to have run, since it reads decorations created there. Pool
 * settings (min, max, idle seconds) default to 0/0/300 and are reloaded per connection until the
 * Advanced dialog changes them.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ServersView;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CreateOperationPage extends WizardPage {
	/**
	 * Each instance of the page has its own map, keyed by control.
	 * valid() needs an entry for both combos, which createControl adds through
	 * createControlDecoration.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	/**
	 * The one descriptor every listener on this page writes into: connection, server name, account
	 * and encrypted password.
	 */
	private final WebServiceOperationDescriptor operation;
	private Button newButton;
	private Button connectButton;
	private Button advancedButton;

	private Combo connectionsCombo;
	private Combo accountCombo;
	/**
	 * Once the Advanced dialog returns OK this stays true, so later connection changes no longer
	 * overwrite the pool values the user chose.
	 */
	private boolean poolSettingsModified = false;
	int minConnections;
	int maxConnections;
	/**
	 * Held in seconds: a stored value of 300000 milliseconds is read back as 300 by the division
	 * at the connection listener.
	 */
	int idleTimeout;
	private boolean isRest = false;

	public CreateOperationPage(WebServiceOperationDescriptor operation,
			boolean multiPage) {
		// The page name is chosen before the fields are set, so it reads the REST flag from the
		// operation directly; the operation and its service must not be null.
		super(operation.getService().getIsRest() ? Messages.CreateResourcePage_Create_Resource_Page
				: Messages.CreateOperationPage_Create_Operation_Page);
		this.operation = operation;
		this.isRest = operation.getService().getIsRest();
		this.setTitle(isRest ? Messages.CreateResourcePage_Page_Title
				: Messages.CreateOperationPage_Page_Title);
		this.setDescription(isRest ? Messages.CreateResourcePage_Page_Description
				: Messages.CreateOperationPage_Page_Description);

		// These defaults match the fallback used when loading pool settings fails.
		setMinConnections(0);
		setMaxConnections(0);
		setIdleTimeout(300);

	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		this.setControl(composite);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5)
				.generateLayout(composite);

		// Web Service Group
		Group webServiceGroup = new Group(composite, SWT.NONE);
		webServiceGroup.setText(Messages.Web_Service);
		webServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
				.generateLayout(webServiceGroup);

		Label label = new Label(webServiceGroup, SWT.NONE);
		label.setText(Messages.Provider);

		// Provider and service names are shown only for context; the fields are disabled so they
		// cannot be edited here.
		Text text = new Text(webServiceGroup, SWT.BORDER);
		text.setText(this.operation.getProvider().getName());
		text.setEnabled(false);
		createControlDecoration(text);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(webServiceGroup, SWT.NONE);
		label.setText(Messages.Service_Name);

		text = new Text(webServiceGroup, SWT.BORDER);
		text.setText(this.operation.getService().getName());
		text.setEnabled(false);
		createControlDecoration(text);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// MV Server
		Group mvGroup = new Group(composite, SWT.NONE);
		mvGroup.setText(Messages.MV_Server);
		mvGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5)
				.generateLayout(mvGroup);

		label = new Label(mvGroup, SWT.NONE);
		label.setText(Messages.Database_Connection);

		connectionsCombo = new Combo(mvGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		connectionsCombo.setLayoutData(gd);
		// getAvailableConnections already sorts in natural, case-sensitive order, so the initial
		// list is case-sensitive while the list rebuilt after New is case-insensitive.
		List<String> connections = this.getAvailableConnections();
		Collections.sort(connections);
		connectionsCombo.setItems(connections.toArray(new String[connections
				.size()]));
		connectionsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so accounts from the previously chosen server never remain in the
				// list.
				accountCombo.removeAll();
				MvConnectionDescriptor mvCD = MVServerExplorerRootNode
						.getInstance().getServer(connectionsCombo.getText());
				// An unconnected server has no account list yet, so the account is cleared and
				// valid() fails until Connect succeeds.
				if (mvCD.isConnected() == false) {
					operation.setMvAccount(null);
					connectButton.setEnabled(true);
				} else {
					connectButton.setEnabled(false);
					List<String> accounts = getAvailableAccounts(mvCD);
					Collections.sort(accounts, String.CASE_INSENSITIVE_ORDER);
					accountCombo.setItems(accounts.toArray(new String[accounts
							.size()]));
					accountCombo.clearSelection();
					// The first account is picked automatically, so valid() can pass without the
					// user touching the account combo. An empty list clears the account.
					if (accounts.size() > 0) {
						accountCombo.select(0);
						operation.setMvAccount(accountCombo.getText());
					} else {
						operation.setMvAccount(null);
					}
				}
				// The connection is stored even when it is not connected, so valid() passes its
				// connection check and stops at the account check.
				operation.setMvConnection(mvCD);
				operation.set_serverName(connectionsCombo.getText());
				// Refreshing the buttons makes the wizard re-evaluate the page after the
				// descriptor changed.
				getWizard().getContainer().updateButtons();
				if(!poolSettingsModified){
					String str = ""; //$NON-NLS-1$
					try{
						// settings come as "min/max/idleTimeoutMillis"
						str = TLUtil.getInstance().getDataSourcePoolSettings(operation);
						// A null or empty result leaves the current pool values unchanged.
						if (str != null && str.length()>0) {
							String[] arr = str.split("/"); //$NON-NLS-1$
							setMinConnections (Integer.parseInt (arr[0]));
							setMaxConnections(Integer.parseInt (arr[1]));
							setIdleTimeout(Integer.parseInt (arr[2])/1000);
						}		
					}catch (Exception ex){
						ex.printStackTrace();
						setMinConnections(0);
						setMaxConnections(0);
						setIdleTimeout(300);
					}										
				}
			}
		});
		createControlDecoration(connectionsCombo);

		newButton = new Button(mvGroup, SWT.PUSH);
		gd = new GridData();
		gd.widthHint = 80;
		newButton.setLayoutData(gd);
		newButton.setText(Messages.New);
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CreateServerWizard wizard = new CreateServerWizard();
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				if (dialog.open() == Window.OK) {
					ServersView view = (ServersView) PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage()
							.findView(ServersView.VIEW_ID);
					MvConnectionDescriptor cd = wizard.getServer();
					// The server is added to the explorer before it is persisted; if persisting
					// throws, the method logs and returns before the view, combo and operation are
					// updated.
					MVServerExplorerRootNode.getInstance().addServer(cd);
					try {
						WSConfigurationProvider.getInstance()
								.getWSConfiguration().addMvConnection(cd);
					} catch (Exception ex) {
						LoggingUtil.logError("com.soltanor.mv.tool", //$NON-NLS-1$
								ex.getLocalizedMessage(), ex);
						return;
					}
					// findView returns null when the Servers view is not open, in which case only
					// the combo and operation are updated.
					if (view != null) {
						view.getCommonViewer().refresh();
						view.getCommonViewer().expandToLevel(2);
						view.getCommonViewer().setSelection(
								new StructuredSelection(cd), true);
						view.getCommonViewer().refresh();
					}
					List<String> connections = getAvailableConnections();
					Collections.sort(connections, String.CASE_INSENSITIVE_ORDER);
					connectionsCombo.setItems(connections
							.toArray(new String[connections.size()]));
					// A freshly created server is not connected, so the account is cleared and
					// Connect is enabled, just as when an unconnected server is selected.
					operation.setMvConnection(wizard.getServer());
					operation.setMvAccount(null);
					operation.set_serverName(cd.getName());
					connectButton.setEnabled(true);
					accountCombo.removeAll();
					// binarySearch needs the items in the same case-insensitive order used to sort
					// them just above; with the natural order it could miss the name.
					int idx = Arrays.binarySearch(connectionsCombo.getItems(),
							cd.getName(), String.CASE_INSENSITIVE_ORDER);
					connectionsCombo.select(idx);
					getWizard().getContainer().updateButtons();

				}
			}
		});

		connectButton = new Button(mvGroup, SWT.PUSH);
		// Disabled until a server that is not yet connected is selected or created.
		connectButton.setEnabled(false);
		gd = new GridData();
		gd.widthHint = 80;
		connectButton.setLayoutData(gd);
		connectButton.setText(Messages.Connect);
		connectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On failure handleConnect has already shown or logged the error, so the page is
				// left as it was.
				if (handleConnect() == false) {
					return;
				}
				MvConnectionDescriptor mvCD = MVServerExplorerRootNode
						.getInstance().getServer(connectionsCombo.getText());
				List<String> accountList = new ArrayList<String>();
				// Reads the accounts handleConnect just added to the descriptor.
				for (Account a : mvCD.getAccounts()) {
					accountList.add(a.getAccountName());
				}
				Collections.sort(accountList, String.CASE_INSENSITIVE_ORDER);
				accountCombo
						.setItems(accountList.toArray(new String[accountList
								.size()]));
				// Unlike the connection listener, an empty account list leaves the operation's
				// account untouched here.
				if (accountList.size() > 0) {
					accountCombo.select(0);
					operation.setMvAccount(accountCombo.getText());
				}
				connectButton.setEnabled(false);
				getWizard().getContainer().updateButtons();
			}
		});

		label = new Label(mvGroup, SWT.NONE);
		label.setText(Messages.Account);

		accountCombo = new Combo(mvGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		accountCombo.setLayoutData(gd);
		accountCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				operation.setMvAccount(accountCombo.getText());
				getWizard().getContainer().updateButtons();
			}
		});
		createControlDecoration(accountCombo);

		label = new Label(mvGroup, SWT.NONE);
		label.setText(Messages.Password);

		final Text passwordText = new Text(mvGroup, SWT.BORDER);
		passwordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		passwordText.setLayoutData(gd);
		createControlDecoration(passwordText);
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every keystroke replaces the stored value, and only the encrypted form ever
				// reaches the operation.
				operation.setMvAccountPassword(TLUtil.encrypt(passwordText.getText()));
			}
		});
		
		advancedButton = new Button(mvGroup, SWT.PUSH);
		advancedButton.setText(Messages.Advanced);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 4;
		advancedButton.setLayoutData(gd);
		advancedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {	
								
				 // The dialog starts from the current values; cancelling changes nothing and
				 // leaves the modified flag as it was.
				 AdvancedPoolSettingDialog dialog =
	                  new AdvancedPoolSettingDialog (getShell(), 
	                                                   getMinConnections(), getMaxConnections(), getIdleTimeout());

	              if (dialog.open() == Window.OK)
	              {
	                 setMinConnections(dialog.getMinConnections());
	                 setMaxConnections(dialog.getMaxConnections());
	                 setIdleTimeout(dialog.getIdleTimeout());
	                 poolSettingsModified = true;
	              }
			}
		});
	}
	
	public void setMinConnections(int min){
		minConnections = min;
	}
	
	public void setMaxConnections(int max){
		maxConnections = max;
	}
	
	public void setIdleTimeout(int timeout){
		idleTimeout = timeout;
	}

	/**
	 * Opens a session with the descriptor's decrypted credentials, checks the server version, then
	 * adds one Account per row of the listing query to the descriptor. The connected flag is set
	 * only if all of that succeeds. The finally block closes the session whenever it was opened,
	 * and a close failure makes the result false even after accounts were added. The Servers view
	 * is shown and refreshed in every case.
	 */
	public boolean handleConnect() {
		MvConnectionDescriptor mvCD = MVServerExplorerRootNode.getInstance()
				.getServer(connectionsCombo.getText());
		boolean success = false;

		MVConnection mvap = null;
		Properties prop = new Properties();

		prop.setProperty("username", mvCD.getUser()); //$NON-NLS-1$
		prop.setProperty("password", TLUtil.decrypt(mvCD.getPassword())); //$NON-NLS-1$
		prop.setProperty("username", mvCD.getUser()); //$NON-NLS-1$
		prop.setProperty("sslConnect", Boolean.toString(mvCD.getUseSSL())); //$NON-NLS-1$

		// For host h and port p the URL is "jdbc:mv:mvsp:h:p".
		String mvURL = "jdbc:mv:mvsp:" + mvCD.getHost() + ":" + mvCD.getPort(); //$NON-NLS-1$ //$NON-NLS-2$
		String mvPW = TLUtil.decrypt(mvCD.getPassword());

		try {
			mvap = new MVConnection(mvURL, prop);

			TLUtil.getInstance().checkMVSPVersion(mvap);

			MVResultSet rs = mvap
					.createStatement().executeQuery("MVAPI.LISTACCOUNTS\u00fe"); //$NON-NLS-1$
			if (rs != null) {
				while (rs.next()) {
					Account account = new Account(rs.getString(1), mvCD);
					account.setServer(mvCD);
					mvCD.addAccount(account);
				}
				rs.close();
			}
			// The descriptor is marked connected only after the account query succeeded.
			mvCD.setMvConnection(mvap);
			mvCD.setConnected(true);
			success = true;
		} catch (MVException e1) {
			LoggingUtil.logError("com.soltanor.mv.tool", "error", e1); //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.openError(
					getShell(),
					Messages.Invalid_Authorization_Error, e1.getErrorMessage());
			success = false;
		} finally {
			if (mvap != null) {
				try {
					mvap.close();
				} catch (MVException e) {
					LoggingUtil.log(e.getMessage());
					success = false;
				}
			}
		}

		ServersView serversView;
		try {
			// showView opens or activates the Servers view, so it reflects the new accounts or
			// connected state.
			serversView = (ServersView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView(ServersView.VIEW_ID);
			serversView.getCommonViewer().refresh();
		} catch (PartInitException e) {
			LoggingUtil.log(e.getMessage());
		}
		return success;
	}

	/**
	 * Names come from every server registered in the explorer root, in natural string order.
	 */
	public List<String> getAvailableConnections() {
		List<String> availableConnections = new ArrayList<String>();

		for (MvConnectionDescriptor ds : MVServerExplorerRootNode.getInstance()
				.getServers()) {
			availableConnections.add(ds.getName());
		}

		Collections.sort(availableConnections);
		return availableConnections;
	}

	/**
	 * Returned in natural order; the connection listener sorts the list again, case-insensitively.
	 */
	public List<String> getAvailableAccounts(MvConnectionDescriptor connection) {
		List<String> availableAccounts = new ArrayList<String>();

		for (Account acct : connection.getAccounts()) {
			availableAccounts.add(acct.getAccountName());
		}

		Collections.sort(availableAccounts);
		return availableAccounts;
	}

	/**
	 * Each decoration sits at the control's top-left with the standard error image and starts
	 * hidden; a second call for the same control replaces the map entry.
	 */
	private void createControlDecoration(Control control) {
		ControlDecoration cd = new ControlDecoration(control, SWT.LEFT
				| SWT.TOP);
		Image errorImage = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage();
		cd.setImage(errorImage);
		cd.hide();
		decoratorMap.put(control, cd);
	}

	/**
	 * Checks the connection first and then the account, showing the error marker only on the first
	 * control that fails. When the connection check fails, the account marker is left in whatever
	 * state it already had. An empty account name counts as missing.
	 */
	public boolean valid() {
		ControlDecoration cd = decoratorMap.get(connectionsCombo);
		cd.hide();
		if (operation.getMvConnection() == null) {
			cd.show();
			return false;
		}

		cd = decoratorMap.get(accountCombo);
		cd.hide();
		if (operation.getMvAccount() == null
				|| operation.getMvAccount().length() == 0) {
			cd.show();
			return false;
		}
		return true;
	}

	/**
	 * Read when seeding the Advanced dialog; idle timeout is in seconds.
	 */
	public int getMinConnections() {
		return minConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}
}
