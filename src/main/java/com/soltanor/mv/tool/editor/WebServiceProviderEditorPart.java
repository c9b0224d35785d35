/*
 * Provides a workbench editor for one web service provider descriptor, shown as a scrolled form
 * whose content depends on whether the provider is connected. init stores the provider from the
 * editor input, createPartControl builds the controls and then calls setValues, which fills them
 * from the descriptor and, for a connected provider, from a server configuration map fetched
 * through TLUtil. Modify listeners are attached only after that filling, so loading never marks
 * the editor dirty. validate checks fields in a fixed order and stops at the first failure, using
 * the decorations kept in decoratorMap. doSave either writes the connection fields back to the
 * descriptor or writes the web server, SSL, logging, HTTP security and subroutine settings into
 * the shared configuration map and sends it to TLUtil.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * This is the implementation of EditorPart for Web Service Providers.
 *
 */
public class WebServiceProviderEditorPart extends EditorPart {
	
	/**
	 * Editor identifier string, held as a public static so it can be read without an instance of
	 * this part.
	 */
	public static String EDITOR_ID = "com.soltanor.mv.tool.WebServiceProviderEditor"; //$NON-NLS-1$

	/**
	 * Input passed to init; the cast there accepts only WebServiceProviderEditorInput or null.
	 */
	private WebServiceProviderEditorInput wspEditorInput;
	
	/**
	 * Each editor has its own map, and each control is its own key.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	/**
	 * Descriptor being edited, taken from the input in init; createPartControl, setValues,
	 * validate and doSave all dereference it, so init must have run with a non-null input first.
	 * Its isConnected() value decides both which controls are built and which save path runs.
	 */
	private WebServiceProviderDescriptor provider = null;
	
	/**
	 * Connection fields, created for every provider; serverNameText is never editable, and the
	 * other four become read-only when the provider is connected.
	 */
	private Text serverNameText;
	private Text userIdText;
	private Text passwordText;
	private Text hostNameText;
	/**
	 * Web server fields, created only for connected providers, so they stay null otherwise;
	 * validate null-checks them for that reason.
	 */
	private Text webServerHostNameText;
	private Text hostPortText; 
	private Text webServerHostPortText;
	private Text webServerCacheSizeText;
	private Text webServerMaxConcurrencyText; 
	/**
	 * Backs isDirty; changed through setDirty, which also notifies the workbench.
	 */
	private boolean dirty;
	private Button useSSLButton;
	private Button useDefaultSettingButton;
	private Button enableLoggingButton;
	private Group sslGroup;
	private Group loggingGroup;
	private Group httpSecurityGroup;
	private Button browseButton;
	private Button browseLogFileButton;
	private Button clearLogFileButton;
	private Text keyStoreText;
	private Text keyStorePasswordText;
	private Text confirmKeyStorePasswordText;
	private Text keyPasswordText;
	private Text confirmKeyPasswordText;
	private Text logFileText;
	private Text logMaxFileSizeText;
	private Combo logPriorityCombo;
	/**
	 * Server configuration map loaded in setValues for connected providers and null otherwise;
	 * doSave writes edited values back into this same map and sends all of it, so keys the editor
	 * never displays keep their loaded values.
	 */
	private Map<String, String> configuration;
	/**
	 * Content of the scrolled composite; the toggle checkbox listeners relayout it after
	 * collapsing or expanding a group.
	 */
	private Composite container;
	private Button useHTTPSecurityButton;
	private Button HTTPSecurityTypeBasicButton;
	private Button HTTPSecurityTypeDigestButton;
	private Button HTTPSecurityTypeHostButton;
	private Text RealmText;
	private Button enableFullPathSubCallsButton;
	private Button enableStreamProtocolForSubCallsButton;
	private Button enableJSONErrorReportingButton;
	
	/*
	 * Validates the input and sets the dirty flag whenever text is modified.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		// Attached only at the end of setValues, so filling fields from the provider does not mark
		// the editor dirty; the dirty flag is set even when validation fails.
		public void modifyText(ModifyEvent e) {
            validate();
			setDirty(true);
		}
	};
	
	/**
	 * Constructor of Web Service Provider Editor Part.
	 */
	public WebServiceProviderEditorPart() {
		// All state is set later, by init and createPartControl.
		super();
	}
	/**
	 * Save updates made in the editor
	 * @param monitor
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Nothing is saved unless validate passes; it stops at the first failing field, so only
		// the generic error dialog at the end reports the rejection here.
		if (validate()) {
			// Connected providers save the web server settings: first the descriptor through the
			// configuration registry, then the server configuration map through TLUtil. The
			// connection fields are read-only in this mode and are not copied back.
			if(provider.isConnected()){
				monitor.beginTask(this.getPartName(), 1);
				provider.setWshost(webServerHostNameText.getText());
				provider.setWsport(webServerHostPortText.getText());
				// Both texts have just passed NumericValidator with bounds 0 and 65535 inside
				// validate.
				provider.setCacheSize(Integer.parseInt(webServerCacheSizeText.getText()));
				provider.setMaxConnections(Integer.parseInt(webServerMaxConcurrencyText.getText()));
				try {
					// A failure here shows a dialog, logs and cancels the monitor, but execution
					// continues to the configuration map write below.
					WSConfigurationProvider.getInstance().getWSConfiguration().updateWebServiceProvider(provider);
				}
				catch (Exception e) {
					String errorMsg = e.getLocalizedMessage();
					// If error message is equal to the host name then prepend "Unknown host" to its value
					if(errorMsg != null && errorMsg.equals(provider.getHost()))
						errorMsg = Messages.Unknown_Host + errorMsg;
					// Example: with host 'srv01' and an exception whose message is exactly
					// 'srv01', the dialog reads Messages.Unknown_Host followed by 'srv01'; any
					// other message is shown unchanged.
					MessageDialog.openError(this.getSite().getShell(), Messages.Error, errorMsg);
					LoggingUtil.logError("com.soltanor.mv.tool",e.getLocalizedMessage(),e);
					// Marks the operation as cancelled on the monitor supplied by the caller.
					monitor.setCanceled(true);
				}
				
				// Default key store values are read before the map is changed so that, when Use
				// Default Settings is checked, the active key store entries are reset to them
				// below.
				String defaultKeyStore = configuration.get(TLUtil.SECURE_DEFAULT_KEY_STORE);
				String defaultKeyStorePassword = configuration.get(TLUtil.SECURE_DEFAULT_KEY_STORE_PASSWORD);
				String defaultKeyPassword = configuration.get(TLUtil.SECURE_DEFAULT_KEY_PASSWORD);
				// Takes the same text passed to setWshost above, so the descriptor and the map
				// agree on the web server host.
				configuration.put(TLUtil.SERVER_SERVER_NAME, this.webServerHostNameText.getText());
				configuration.put(TLUtil.SERVER_MAX_CACHE_SIZE, this.webServerCacheSizeText.getText());
				configuration.put(TLUtil.SERVER_MAX_CONCURRENT_REQUESTS, this.webServerMaxConcurrencyText.getText());

				// One port field serves both modes: without SSL its text goes to SERVER_PORT and
				// the plain server is enabled; with SSL it goes to SECURE_PORT and the plain
				// server is disabled, while the other mode's port key keeps its loaded value.
				// Example: port 8443 with SSL checked gives SERVER_ENABLED=false,
				// SECURE_ENABLED=true, SECURE_PORT=8443.
				if(this.useSSLButton.getSelection() == false){
					configuration.put(TLUtil.SERVER_ENABLED, "true");
					configuration.put(TLUtil.SECURE_ENABLED, "false");
					configuration.put(TLUtil.SERVER_PORT, this.webServerHostPortText.getText());
				}
				else{
					configuration.put(TLUtil.SERVER_ENABLED, "false");
					configuration.put(TLUtil.SECURE_ENABLED, "true");
					configuration.put(TLUtil.SECURE_PORT, this.webServerHostPortText.getText());
					// With defaults selected the key store text fields are not required by
					// validate and may be empty, so the default values read above are written
					// instead of the field texts.
					if(useDefaultSettingButton.getSelection()){
						configuration.put(TLUtil.SECURE_KEY_STORE, defaultKeyStore);
						configuration.put(TLUtil.SECURE_KEY_STORE_PASSWORD, defaultKeyStorePassword);
						configuration.put(TLUtil.SECURE_KEY_PASSWORD, defaultKeyPassword);
					}
					else{
						configuration.put(TLUtil.SECURE_KEY_STORE, this.keyStoreText.getText());
						configuration.put(TLUtil.SECURE_KEY_STORE_PASSWORD, this.keyStorePasswordText.getText());
						configuration.put(TLUtil.SECURE_KEY_PASSWORD, this.keyPasswordText.getText());
					}
				}
				// With logging off only LOG_ENABLED changes; the file, size and priority keys keep
				// whatever the map already held.
				if(enableLoggingButton.getSelection() == false){
					configuration.put(TLUtil.LOG_ENABLED, "false");
				}
				else{
					configuration.put(TLUtil.LOG_ENABLED, "true");
					configuration.put(TLUtil.LOG_FILE, this.logFileText.getText());
					// The field shows the size without its unit, because setValues strips a
					// trailing MB, so the unit is appended back: '10' becomes '10MB', and '10MB'
					// typed by the user is kept as it is.
					String maxSize = this.logMaxFileSizeText.getText();
					if (!maxSize.endsWith("MB")) {
						maxSize = maxSize + "MB";
					} 
					configuration.put(TLUtil.LOG_MAX_FILE_SIZE, maxSize);
					
					// The backup index has no control in this editor and is written as 1 whenever
					// logging is enabled.
					configuration.put(TLUtil.LOG_MAX_BACKUP_INDEX, "1");
					// For this read-only combo, getText gives the text of the selected priority
					// item.
					configuration.put(TLUtil.LOG_PRIORITY, this.logPriorityCombo.getText());
				}
				
				// With HTTP security off only the enabled flag is written; type and realm keep
				// their loaded values.
				if(useHTTPSecurityButton.getSelection() == false){
					configuration.put(TLUtil.SECURE_HTTP_ENABLED, "false");
				}
				else{
					configuration.put(TLUtil.SECURE_HTTP_ENABLED, "true");
					
					// BASIC is the fallback when none of the three radio buttons reports a
					// selection; a selected Digest or Host button overrides it. The value is
					// stored in upper case, and setValues compares it ignoring case.
					String securityType = "BASIC"; //$NON-NLS-1$
					if(HTTPSecurityTypeBasicButton.getSelection())
						securityType = "BASIC"; //$NON-NLS-1$
					else if(HTTPSecurityTypeDigestButton.getSelection())
						securityType = "DIGEST"; //$NON-NLS-1$
					else if(HTTPSecurityTypeHostButton.getSelection())
						securityType = "HOST"; //$NON-NLS-1$
					configuration.put(TLUtil.SECURE_HTTP_TYPE, securityType);
					// validate requires this realm text to be non-empty while HTTP security is
					// checked.
					configuration.put(TLUtil.SECURE_HTTP_REALM, RealmText.getText());
				}
				// The three subroutine flags are written as 'true' or 'false' on every connected
				// save, independent of the other groups.
				configuration.put(TLUtil.SERVER_ENABLE_FULL_PATH_SUB_CALLS, String.valueOf(enableFullPathSubCallsButton.getSelection()));
				configuration.put(TLUtil.SERVER_ENABLE_STREAMING_SUB_CALLS, String.valueOf(enableStreamProtocolForSubCallsButton.getSelection()));
				configuration.put(TLUtil.SERVER_ENABLE_JSON_ERROR_REPORTING, String.valueOf(enableJSONErrorReportingButton.getSelection()));
				
				try {
					// Sends the whole map, including keys this editor never displays, to TLUtil
					// together with the provider.
					TLUtil.getInstance().setServerConfiguration(provider, configuration);
					setDirty(false);
				}
				catch (Exception e) {
					String errorMsg = e.getLocalizedMessage();
					// If error message is equal to the host name then prepend "Unknown host" to its value
					if(errorMsg != null && errorMsg.equals(provider.getHost()))
						errorMsg = Messages.Unknown_Host + errorMsg;
					MessageDialog.openError(this.getSite().getShell(), Messages.Error, errorMsg);
					LoggingUtil.logError("com.soltanor.mv.tool",e.getLocalizedMessage(),e);
					monitor.setCanceled(true);
					monitor.done();
				}
				finally {
					// The dirty flag is cleared only when the update above succeeds.
					monitor.worked(1);
					monitor.done();
				}
			}
			// If provider is disconnected...
			else {
				// Disconnected providers save only the connection fields onto the descriptor; no
				// configuration map exists in this mode.
				monitor.beginTask(this.getPartName(), 1);

				// Update provider's value from corresponding texts
				provider.setName(this.serverNameText.getText());
				provider.setUser(this.userIdText.getText());
				// The field holds the plain password, since setValues decrypts it on load, so it
				// is passed through TLUtil.encrypt before being stored on the descriptor.
				provider.setPassword(TLUtil.encrypt(this.passwordText.getText()));
				provider.setHost(this.hostNameText.getText());
				provider.setPort(this.hostPortText.getText());
				// Always set SSL flag to true
				provider.setSSL(true); 

				try {
					// Only success clears the dirty flag; after a failure the editor stays dirty
					// so the same edits can be saved again.
					WSConfigurationProvider.getInstance().getWSConfiguration().updateWebServiceProvider(provider);
					setDirty(false);
				}
				catch (Exception e) {
					String errorMsg = e.getLocalizedMessage();
					// If error message is equal to the host name then prepend "Unknown host" to its value
					if(errorMsg != null && errorMsg.equals(provider.getHost()))
						errorMsg = Messages.Unknown_Host + errorMsg;
					MessageDialog.openError(this.getSite().getShell(), Messages.Error, errorMsg);
					LoggingUtil.logError("com.soltanor.mv.tool",e.getLocalizedMessage(),e);
					monitor.setCanceled(true);
				}
				finally {
					// Runs on success and failure alike, so the monitor is always completed.
					monitor.worked(1);
					monitor.done();
				}
			}
		}
		else {
			// Display error message if updates are being made are invalid
			MessageDialog.openError(this.getSite().getShell(), 
					Messages.Web_Service_Provider_Edit, 
					Messages.Web_Service_Provider_Save_Error);
		}

	}
	/**
	 * Not supported yet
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
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The cast accepts only WebServiceProviderEditorInput or null; with null, the block below
		// is skipped and provider stays null.
		this.wspEditorInput = (WebServiceProviderEditorInput) input;
		if (this.wspEditorInput != null) {
			setInput(wspEditorInput);
			// The tab title is the provider name; provider is also cached in its own field because
			// every other method reads it from there.
			setPartName(this.wspEditorInput.getProvider().getName());
			provider = this.wspEditorInput.getProvider();
			setSite(site);
			this.setContentDescription(Messages.WebServiceProviderEditorPart_Description);
		}

	}

	/**
	 * Check if the editor is dirty i.e edits are made.
	 * @return dirty flag
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}
	/**
	 * Check if it possible to cave as using this editor part.
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Creates a scrolled composite to be to be added to the given parent composite.
	 * All controls are added to this scrolled composite.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Scrolled wrapper: with expansion on and minimum size 400 by 1000 pixels, scrollbars
		// appear when the editor area is smaller than that.
		ScrolledComposite sc = new ScrolledComposite(parent,SWT.V_SCROLL |SWT.H_SCROLL | SWT.BORDER);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinWidth(400);
		sc.setMinHeight(1000);

		container = new Composite(sc, SWT.NONE);

		// One column, so every group and checkbox placed on container stacks vertically in
		// creation order; each toggle checkbox is created directly above the group it shows or
		// hides.
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(container);
		// Create Group containing provider information
		Group gr = new Group(container, SWT.NONE);
		gr.setText(Messages.Web_Service_Provider);
		gr.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		// Two columns give one label-and-field row per setting.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(gr);

		new Label(gr, SWT.NONE).setText(Messages.Server_Name);			
		serverNameText = new Text(gr, SWT.BORDER);
		// Each decorated control gets an error icon that starts hidden; validate looks the
		// decoration up by control in decoratorMap and passes it to the validators.
		this.createControlDecoration(serverNameText);
		GridData serverNameData = new GridData(GridData.FILL_HORIZONTAL);
		serverNameText.setLayoutData(serverNameData);
		// The server name is never editable, though the disconnected save path still copies its
		// text back.
		serverNameText.setEditable(false);

		new Label(gr, SWT.NONE).setText(Messages.User_ID);			
		userIdText = new Text(gr, SWT.BORDER);
		this.createControlDecoration(userIdText);
		GridData userIdData = new GridData(GridData.FILL_HORIZONTAL);
		userIdText.setLayoutData(userIdData);
		// Connection fields are locked for connected providers because their save path does not
		// read them.
		if(provider.isConnected()){
			userIdText.setEditable(false);
		}

		new Label(gr, SWT.NONE).setText(Messages.Password);			
		passwordText = new Text(gr, SWT.BORDER);
		// Echo character masks the decrypted password placed here by setValues.
		passwordText.setEchoChar('*');
		this.createControlDecoration(passwordText);
		GridData passwordData = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(passwordData);
		if(provider.isConnected()){
			passwordText.setEditable(false);
		}

		new Label(gr, SWT.NONE).setText(Messages.Host_Name);			
		hostNameText = new Text(gr, SWT.BORDER);
		this.createControlDecoration(hostNameText);
		GridData hostNameData = new GridData(GridData.FILL_HORIZONTAL);
		hostNameText.setLayoutData(hostNameData);
		if(provider.isConnected()){
			hostNameText.setEditable(false);
		}

		new Label(gr, SWT.NONE).setText(Messages.Host_Port);			
		hostPortText = new Text(gr, SWT.BORDER);
		this.createControlDecoration(hostPortText);
		GridData hostPortData = new GridData(GridData.FILL_HORIZONTAL);
		hostPortText.setLayoutData(hostPortData);
		if(provider.isConnected()){
			hostPortText.setEditable(false);
		}

		/*
		 * Display other controls only if provider is activated
		 */
		if(provider.isConnected()){
			// Every control created in this block stays null for a disconnected provider; validate
			// checks for null and setValues checks isConnected before touching them.
			Group gr1 = new Group(container, SWT.NONE);
			gr1.setText(Messages.Web_Server);
			gr1.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
			GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(gr1);

			new Label(gr1, SWT.NONE).setText(Messages.Host_Name);			
			webServerHostNameText = new Text(gr1, SWT.BORDER);
			this.createControlDecoration(webServerHostNameText);
			GridData webServerHostNameData = new GridData(GridData.FILL_HORIZONTAL);
			webServerHostNameText.setLayoutData(webServerHostNameData);

			new Label(gr1, SWT.NONE).setText(Messages.Host_Port);			
			webServerHostPortText = new Text(gr1, SWT.BORDER);
			this.createControlDecoration(webServerHostPortText);
			GridData webServerHostPortData = new GridData(GridData.FILL_HORIZONTAL);
			webServerHostPortText.setLayoutData(webServerHostPortData);

			new Label(gr1, SWT.NONE).setText(Messages.Cache_Size);			
			webServerCacheSizeText = new Text(gr1, SWT.BORDER);
			this.createControlDecoration(webServerCacheSizeText);
			GridData webServerCacheSizeData = new GridData(GridData.FILL_HORIZONTAL);
			webServerCacheSizeText.setLayoutData(webServerCacheSizeData);

			new Label(gr1, SWT.NONE).setText(Messages.Maximum_Concurrency);
			webServerMaxConcurrencyText = new Text(gr1, SWT.BORDER);
			this.createControlDecoration(webServerMaxConcurrencyText);
			GridData webServerMaxConcurrencyData = new GridData(GridData.FILL_HORIZONTAL);
			webServerMaxConcurrencyText.setLayoutData(webServerMaxConcurrencyData);
			
			enableLoggingButton = new Button(container, SWT.CHECK);
			enableLoggingButton.setText(Messages.Enable_Logging);
			enableLoggingButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
					// A fresh GridData with the same style value used when the group is built;
					// when unchecked, heightHint 0 collapses the group so the layout leaves no
					// gap, and when checked the default hint lets it take its natural height.
					GridData logingGroupData = new GridData(770);
					if (enableLoggingButton.getSelection()) {
						loggingGroup.setVisible(true);
						// Empty fields, for example when logging was off on load so setValues
						// never filled them, are seeded from the loaded configuration; the size is
						// shown without its MB suffix, so '10MB' appears as '10'.
						if (logFileText.getText().trim().length() == 0) logFileText.setText(configuration.get(TLUtil.LOG_FILE));
						if (logMaxFileSizeText.getText().trim().length() == 0) logMaxFileSizeText.setText(configuration.get(TLUtil.LOG_MAX_FILE_SIZE).replaceFirst("MB$", ""));
						if (logPriorityCombo.getText().trim().length() == 0) logPriorityCombo.setText(configuration.get(TLUtil.LOG_PRIORITY));
					}
					else {
						logingGroupData.heightHint = 0;
						loggingGroup.setVisible(false);
					}
					loggingGroup.setLayoutData(logingGroupData);
					// layout(true) makes the container reapply the changed layout data so the
					// group collapses or expands at once.
					container.layout(true);
	                // validate checks the logging fields only while loggingGroup is visible, so
	                // turning logging on can immediately flag an empty file name or size.
	                validate();
				}
			});
			
			loggingGroup = new Group(container, SWT.NONE);
			loggingGroup.setText(Messages.Logging_Configurations);
			GridData logingGroupData = new GridData(770);
			loggingGroup.setLayoutData(logingGroupData);
			// Three columns: label, field and a push button on the first two rows.
			GridLayoutFactory.swtDefaults().numColumns(3).spacing(10, 5).generateLayout(loggingGroup);
			
			new Label(loggingGroup, SWT.NONE).setText(Messages.Log_File_Name);
			logFileText = new Text(loggingGroup, SWT.BORDER);
			GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
			logFileText.setLayoutData(fileData);
			this.createControlDecoration(logFileText);
			
			browseLogFileButton = new Button(loggingGroup, SWT.PUSH);
			browseLogFileButton.setText(Messages.Browse);
			
			browseLogFileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog only returns a path; the file is not opened or checked here. A
					// null result means the user cancelled, leaving the field and the dirty flag
					// unchanged.
					FileDialog chooser = new FileDialog(getSite().getShell(), SWT.OPEN);
					// Display '.log' and '*.*' extensions in file dialog
					chooser.setFilterExtensions(new String[] { "*.log", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
					String fileName = chooser.open();
					if (fileName != null) {
						// setText also fires the modify listener attached in setValues, which
						// validates and sets dirty as well.
						logFileText.setText(fileName);
						setDirty(true);
						validate();
					}
				}
			});
			
			new Label(loggingGroup, SWT.NONE).setText(Messages.Max_File_Size);
			logMaxFileSizeText = new Text(loggingGroup, SWT.BORDER);
			GridData logMaxFileSizeData = new GridData(GridData.FILL_HORIZONTAL);
			logMaxFileSizeText.setLayoutData(logMaxFileSizeData);
			this.createControlDecoration(logMaxFileSizeText);
			
			clearLogFileButton = new Button(loggingGroup, SWT.PUSH);
			clearLogFileButton.setText(Messages.Clear_Logs);

			clearLogFileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Display confirmation message before clearing the logs
					if(MessageDialog.openConfirm(getSite().getShell(), Messages.Logs_Clear, Messages.Confirm_To_ClearLogs)){
						try {
							TLUtil.getInstance().clearLogs(provider);
							LoggingUtil.log(Messages.Logs_Cleared);
							String t = Platform.getLogFileLocation().toOSString();	
							new File(t).delete();
							MessageDialog.openInformation(getSite().getShell(), Messages.Logs_Clear, Messages.Logs_Cleared);
						} catch (Exception exc) {
							// Any exception from TLUtil skips the file deletion and the success
							// dialog and reaches this error dialog instead.
							MessageDialog.openError(getSite().getShell(), Messages.Error, exc.getLocalizedMessage());
							LoggingUtil.logError("com.soltanor.mv.tool",exc.getLocalizedMessage(),exc);
						}
						
					}
				}
			});
			
			
			new Label(loggingGroup, SWT.NONE).setText(Messages.Logging_Level);
			// Read-only, so only the four listed priorities can be chosen; setValues selects by
			// index 0 to 3 in this same order, so the two lists must stay aligned.
			logPriorityCombo = new Combo(loggingGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
			logPriorityCombo.setItems(new String[] {"info", "warning", "error", "debug"});
			GridData logPriorityData = new GridData(GridData.FILL_HORIZONTAL);
			// Spans two columns so the combo also fills the button column of the three-column
			// grid.
			logPriorityData.horizontalSpan = 2;
			logPriorityCombo.setLayoutData(logPriorityData);
			this.createControlDecoration(logPriorityCombo);
			// Choosing a priority only sets dirty; the combo itself is not validated.
			logPriorityCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setDirty(true);
				}				
			});
			
			
			useSSLButton = new Button(container, SWT.CHECK);
			useSSLButton.setText(Messages.Use_SSL_Connection);
			useSSLButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
					// Same collapse technique as the logging toggle: heightHint 0 hides the space,
					// the default hint restores it.
					GridData sslData = new GridData(770);
					if (useSSLButton.getSelection()) {
						sslGroup.setVisible(true);
						
					}
					else {
						sslData.heightHint = 0;
						sslGroup.setVisible(false);
					}
					sslGroup.setLayoutData(sslData);
					container.layout(true);
	                // Hiding sslGroup also stops validate from checking the key store fields,
	                // since that check depends on the group being visible.
	                validate();
				}				
			});	
			// Create sslGroup to view SSL connection settings
			sslGroup = new Group(container, SWT.NONE);
			sslGroup.setText(Messages.SSL_Connection_Settings);
			GridData sslGroupData = new GridData(770);
			sslGroup.setLayoutData(sslGroupData);
			GridLayoutFactory.swtDefaults().numColumns(3).spacing(10, 5).generateLayout(sslGroup);
			
			// Empty labels fill the first and third columns so the defaults checkbox sits in the
			// middle column of the three-column grid.
			new Label(sslGroup, SWT.NONE);
			useDefaultSettingButton = new Button(sslGroup, SWT.CHECK);
			useDefaultSettingButton.setText(Messages.Use_Default_Settings);
			// Defaults start selected and every key store field starts read-only to match;
			// setValues reverses both only when the stored values differ from the defaults.
			useDefaultSettingButton.setSelection(true);
			useDefaultSettingButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
					// Only editability changes; typed values remain in the fields, and validate
					// still compares both password pairs while defaults are on.
					if (useDefaultSettingButton.getSelection()) {
						keyStoreText.setEditable(false);
                        browseButton.setEnabled(false);
						keyStorePasswordText.setEditable(false);
						confirmKeyStorePasswordText.setEditable(false);
						keyPasswordText.setEditable(false);
						confirmKeyPasswordText.setEditable(false);
					}
					else {
						keyStoreText.setEditable(true);						
	                    browseButton.setEnabled(true);
						keyStorePasswordText.setEditable(true);
						confirmKeyStorePasswordText.setEditable(true);
						keyPasswordText.setEditable(true);
						confirmKeyPasswordText.setEditable(true);
					}
				}				
			});	
			
			new Label(sslGroup, SWT.NONE);

			new Label(sslGroup, SWT.NONE).setText(Messages.Key_Store);
			keyStoreText = new Text(sslGroup, SWT.BORDER);
			keyStoreText.setEditable(false);
			GridData keyStoreData = new GridData(GridData.FILL_HORIZONTAL);
			keyStoreText.setLayoutData(keyStoreData);
			this.createControlDecoration(keyStoreText);
			browseButton = new Button(sslGroup, SWT.PUSH);
			browseButton.setText(Messages.Browse);
			// Starts disabled to match the initially selected defaults checkbox.
			browseButton.setEnabled(false);
            
			browseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog chooser = new FileDialog(getSite().getShell(), SWT.OPEN);
					// Display '*.*' extension in file dialog
					chooser.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$
					String fileName = chooser.open();                    

					if (fileName != null) {
						keyStoreText.setText(fileName);
						setDirty(true);
						validate();
					}
				}
			});
			
			new Label(sslGroup, SWT.NONE).setText(Messages.Key_Store_Password);
			keyStorePasswordText = new Text(sslGroup, SWT.BORDER);
			keyStorePasswordText.setEchoChar('*');
			keyStorePasswordText.setEditable(false);
			GridData keyStorePasswordData = new GridData(GridData.FILL_HORIZONTAL);
			keyStorePasswordData.horizontalSpan = 2;
			keyStorePasswordText.setLayoutData(keyStorePasswordData);
			this.createControlDecoration(keyStorePasswordText);
			
			new Label(sslGroup, SWT.NONE).setText(Messages.Confirm_Key_Store_Password);
			confirmKeyStorePasswordText = new Text(sslGroup, SWT.BORDER);
			confirmKeyStorePasswordText.setEchoChar('*');
			confirmKeyStorePasswordText.setEditable(false);
			GridData confirmKeyStorePasswordData = new GridData(GridData.FILL_HORIZONTAL);
			confirmKeyStorePasswordData.horizontalSpan = 2;
			confirmKeyStorePasswordText.setLayoutData(confirmKeyStorePasswordData);
			this.createControlDecoration(confirmKeyStorePasswordText);
			
			new Label(sslGroup, SWT.NONE).setText(Messages.Key_Password);
			keyPasswordText = new Text(sslGroup, SWT.BORDER);
			keyPasswordText.setEchoChar('*');
			keyPasswordText.setEditable(false);
			GridData keyPasswordData = new GridData(GridData.FILL_HORIZONTAL);
			keyPasswordData.horizontalSpan = 2;
			keyPasswordText.setLayoutData(keyPasswordData);
			this.createControlDecoration(keyPasswordText);

			new Label(sslGroup, SWT.NONE).setText(Messages.Confirm_Key_Password);
			confirmKeyPasswordText = new Text(sslGroup, SWT.BORDER);
			confirmKeyPasswordText.setEchoChar('*');
			confirmKeyPasswordText.setEditable(false);
			GridData confirmKeyPasswordData = new GridData(GridData.FILL_HORIZONTAL);
			confirmKeyPasswordData.horizontalSpan = 2;
			confirmKeyPasswordText.setLayoutData(confirmKeyPasswordData);
			this.createControlDecoration(confirmKeyPasswordText);
			/**
			 * HTTP Security Controls
			 *
			 */
			useHTTPSecurityButton = new Button(container, SWT.CHECK);
			// Toggles visibility of the HTTP security group in the same way as the SSL and logging
			// checkboxes.
			useHTTPSecurityButton.setText(Messages.Use_HTTP_Security);
			useHTTPSecurityButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
					GridData httpSecurityData = new GridData(770);
					if (useHTTPSecurityButton.getSelection()) {
						httpSecurityGroup.setVisible(true);
						
					}
					else {
						httpSecurityData.heightHint = 0;
						httpSecurityGroup.setVisible(false);
					}
					httpSecurityGroup.setLayoutData(httpSecurityData);
					container.layout(true);
	        		// Showing the group makes validate require a non-empty realm.
	        		validate();
				}				
			});	
			
			// Create httpSecurityGroup to view HTTP security settings
			httpSecurityGroup = new Group(container, SWT.NONE);
			// Starts hidden, unlike the SSL and logging groups; setValues shows it when the
			// configuration enables HTTP security.
			httpSecurityGroup.setVisible(false);
			httpSecurityGroup.setText(Messages.HTTP_Security_Settings);
			GridData httpSecurityGroupData = new GridData(770);
			httpSecurityGroup.setLayoutData(httpSecurityGroupData);
			// Six columns hold the label, the three radio buttons, the realm label and the realm
			// field on one row.
			GridLayoutFactory.swtDefaults().numColumns(6).spacing(10, 5).generateLayout(httpSecurityGroup);
			
			new Label(httpSecurityGroup, SWT.NONE).setText(Messages.HTTP_Security_Auth_Settings);
			HTTPSecurityTypeDigestButton = new Button(httpSecurityGroup, SWT.RADIO);
			HTTPSecurityTypeDigestButton.setText(Messages.HTTP_Security_Digest);
			// Digest starts selected; when HTTP security is enabled on load, setValues clears all
			// three and selects the stored type, so a stored type matching none of them leaves
			// none selected and doSave writes BASIC.
			HTTPSecurityTypeDigestButton.setSelection(true);
			HTTPSecurityTypeBasicButton = new Button(httpSecurityGroup, SWT.RADIO);
			HTTPSecurityTypeBasicButton.setText(Messages.HTTP_Security_Basic);
			HTTPSecurityTypeBasicButton.setSelection(false);
			HTTPSecurityTypeHostButton = new Button(httpSecurityGroup, SWT.RADIO);
			HTTPSecurityTypeHostButton.setText(Messages.HTTP_Security_Host);
			HTTPSecurityTypeHostButton.setSelection(false);
			
			new Label(httpSecurityGroup, SWT.NONE).setText(Messages.HTTP_Security_Realm);
			RealmText = new Text(httpSecurityGroup, SWT.BORDER);
			RealmText.setEditable(true);
			GridData RealmData = new GridData(GridData.FILL_HORIZONTAL);
			RealmText.setLayoutData(RealmData);
			this.createControlDecoration(RealmText);

			// Shown for every connected provider; its checkboxes only mark the editor dirty and
			// are written on every connected save.
			Group subroutineGroup = new Group(container, SWT.NONE);
			subroutineGroup.setText(Messages.SubroutineOptions);
			GridData subroutineGroupData = new GridData(GridData.FILL_HORIZONTAL);
			subroutineGroupData.horizontalSpan = 2;
			subroutineGroup.setLayoutData(subroutineGroupData);
			GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(subroutineGroup);

			enableFullPathSubCallsButton = new Button(subroutineGroup, SWT.CHECK);
			enableFullPathSubCallsButton.setText(Messages.Enable_Full_Path_Sub_Calls);
			enableFullPathSubCallsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setDirty(true);
				}				
			});	

			enableStreamProtocolForSubCallsButton = new Button(subroutineGroup, SWT.CHECK);
			enableStreamProtocolForSubCallsButton.setText(Messages.Enable_Stream_Protocol_Sub_Calls);
			enableStreamProtocolForSubCallsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setDirty(true);
				}				
			});	

			enableJSONErrorReportingButton = new Button(subroutineGroup, SWT.CHECK);
			enableJSONErrorReportingButton.setText(Messages.Enable_JSON_Error_Reporting);
			enableJSONErrorReportingButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setDirty(true);
				}				
			});	

			
		}
		try {
			// A failure while loading the provider or configuration is shown in a dialog and
			// logged, and the editor still opens; listeners added near the end of setValues are
			// then not attached.
			setValues();
		} catch (Exception e) {
			MessageDialog.openError(this.getSite().getShell(), Messages.Error, e.getLocalizedMessage());
			LoggingUtil.logError("com.soltanor.mv.tool",e.getLocalizedMessage(),e);
		}
		// Content is set after all controls exist so the scrolled composite wraps the finished
		// form.
		sc.setContent(container);
	}
	/**
	 * Not yet implemented.
	 */
	@Override
	public void setFocus() {
	}
	/**
	 * This method will be called to create one custom control decoration
	 * for the control.
	 * @param control
	 */
	private void createControlDecoration(Control control) {
		// The decoration sits at the control's top-left corner and uses the registry's standard
		// error image.
		ControlDecoration decorator = new ControlDecoration(control, SWT.LEFT |SWT.TOP);
		decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		decorator.hide();
		// Keyed by control identity; a second decoration for the same control would replace the
		// first map entry.
		decoratorMap.put(control, decorator);
	}
	/**
	 * Set dirty
	 * @param value
	 */
	public void setDirty(boolean value) {
		this.dirty = value;
		// PROP_DIRTY makes the workbench re-query isDirty so the dirty marker and the Save action
		// update.
		firePropertyChange(PROP_DIRTY);
	}
	
	/**
	 * Set value of controls
	 */
	public void setValues() throws Exception {
		// No modify listener is attached yet, so these setText calls mark nothing dirty.
		serverNameText.setText(provider.getName());
		userIdText.setText(provider.getUser());
		// Stored passwords are encrypted; the field shows the decrypted text, and doSave encrypts
		// it again.
		passwordText.setText(TLUtil.decrypt(provider.getPassword()));
		hostNameText.setText(provider.getHost());
		hostPortText.setText(provider.getPort());
		if(provider.isConnected()){
			// Every key read below must be present in this map; a null value makes the following
			// equals, endsWith or length call throw, which createPartControl reports in an error
			// dialog.
			configuration = TLUtil.getInstance().getServerConfiguration(provider);
			webServerHostNameText.setText(configuration.get(TLUtil.SERVER_SERVER_NAME));
			webServerCacheSizeText.setText(configuration.get(TLUtil.SERVER_MAX_CACHE_SIZE));
			webServerMaxConcurrencyText.setText(configuration.get(TLUtil.SERVER_MAX_CONCURRENT_REQUESTS));
			String secureEnabled = configuration.get(TLUtil.SECURE_ENABLED);
			String httpPort = configuration.get(TLUtil.SERVER_PORT);
			String httpsPort = configuration.get(TLUtil.SECURE_PORT);
			String keyStore = configuration.get(TLUtil.SECURE_KEY_STORE);
			String keyStorePassword = configuration.get(TLUtil.SECURE_KEY_STORE_PASSWORD);
			String keyPassword = configuration.get(TLUtil.SECURE_KEY_PASSWORD);
			String defaultKeyStore = configuration.get(TLUtil.SECURE_DEFAULT_KEY_STORE);
			String defaultKeyStorePassword = configuration.get(TLUtil.SECURE_DEFAULT_KEY_STORE_PASSWORD);
			String defaultKeyPassword = configuration.get(TLUtil.SECURE_DEFAULT_KEY_PASSWORD);
			GridData sslGroupData = new GridData(770);
			String useHTTPSecurity = configuration.get(TLUtil.SECURE_HTTP_ENABLED);
			String HTTPSecurityType = configuration.get(TLUtil.SECURE_HTTP_TYPE);
			String HTTPSecurityRealm = configuration.get(TLUtil.SECURE_HTTP_REALM);
			// Only the exact string 'false' turns SSL off; any other value, including 'FALSE',
			// shows the SSL settings and puts the HTTPS port in the port field.
			if(secureEnabled.equals("false")){
				webServerHostPortText.setText(httpPort);
				useSSLButton.setSelection(false);
				sslGroup.setVisible(false);
				sslGroupData.heightHint = 0;
			}
			else{
				webServerHostPortText.setText(httpsPort);
				useSSLButton.setSelection(true);
				sslGroup.setVisible(true);
				// When all three stored values equal the defaults, the defaults checkbox keeps its
				// initial selection and the fields stay empty and read-only.
				if(keyStore.equals(defaultKeyStore) && keyStorePassword.equals(defaultKeyStorePassword) && keyPassword.equals(defaultKeyPassword)){
					useDefaultSettingButton.setEnabled(true);
				}
				else{						
					useDefaultSettingButton.setSelection(false);
					keyStoreText.setText(keyStore);
					keyStorePasswordText.setText(keyStorePassword);
					// Confirm fields receive the same stored values, so the match checks in
					// validate pass until the user edits one side.
					confirmKeyStorePasswordText.setText(keyStorePassword);
					keyPasswordText.setText(keyPassword);
					confirmKeyPasswordText.setText(keyPassword);
					keyStoreText.setEditable(true);
					browseButton.setEnabled(true);
					keyStorePasswordText.setEditable(true);
					confirmKeyStorePasswordText.setEditable(true);
					keyPasswordText.setEditable(true);
					confirmKeyPasswordText.setEditable(true);
				}
			}
			sslGroup.setLayoutData(sslGroupData);
			
			
			String enableLog = configuration.get(TLUtil.LOG_ENABLED);
			String logFile = configuration.get(TLUtil.LOG_FILE); 
			String logFileSize = configuration.get(TLUtil.LOG_MAX_FILE_SIZE);
			// Strips a trailing MB for display: '10MB' becomes '10'; doSave appends it again.
			if(logFileSize.endsWith("MB")) logFileSize = logFileSize.substring(0, logFileSize.length()-2);
			String logPriority = configuration.get(TLUtil.LOG_PRIORITY);
			
			GridData loggingGroupData = new GridData(770);
			if(enableLog.equals("false")){
				enableLoggingButton.setSelection(false);
				loggingGroup.setVisible(false);
				loggingGroupData.heightHint = 0;
			}
			else{
				enableLoggingButton.setSelection(true);
				loggingGroup.setVisible(true);
				logFileText.setText(logFile);
				logMaxFileSizeText.setText(logFileSize);
				// Maps the stored priority to the combo index in setItems order; an unrecognised
				// value leaves nothing selected.
				if (logPriority.equals("info")) logPriorityCombo.select(0);
				else if (logPriority.equals("warning")) logPriorityCombo.select(1);
				else if (logPriority.equals("error")) logPriorityCombo.select(2);
				else if (logPriority.equals("debug")) logPriorityCombo.select(3);
			}
			loggingGroup.setLayoutData(loggingGroupData);
			container.layout(true);
			
			// Listeners are added only after every field has been filled, so loading neither marks
			// the editor dirty nor runs validate.
			webServerHostPortText.addModifyListener(this.modifyListener);
			webServerHostNameText.addModifyListener(this.modifyListener);
			webServerCacheSizeText.addModifyListener(this.modifyListener);
			webServerMaxConcurrencyText.addModifyListener(this.modifyListener);
			keyStoreText.addModifyListener(this.modifyListener);
			keyStorePasswordText.addModifyListener(this.modifyListener);
			confirmKeyStorePasswordText.addModifyListener(this.modifyListener);
			keyPasswordText.addModifyListener(this.modifyListener);
			confirmKeyPasswordText.addModifyListener(this.modifyListener);
			logFileText.addModifyListener(this.modifyListener);
			logMaxFileSizeText.addModifyListener(this.modifyListener);
			
			
			
			// Same rule as the SSL flag: only the exact string 'false' keeps HTTP security off.
			if(useHTTPSecurity.equals("false")){
				useHTTPSecurityButton.setSelection(false);
				httpSecurityGroup.setVisible(false);
			}
			else{
				useHTTPSecurityButton.setSelection(true);
				httpSecurityGroup.setVisible(true);
				HTTPSecurityTypeBasicButton.setSelection(false);
				HTTPSecurityTypeDigestButton.setSelection(false);
				HTTPSecurityTypeHostButton.setSelection(false);
				if(HTTPSecurityType.equalsIgnoreCase("basic"))
					HTTPSecurityTypeBasicButton.setSelection(true);
				else if(HTTPSecurityType.equalsIgnoreCase("digest"))
					HTTPSecurityTypeDigestButton.setSelection(true);
				else if(HTTPSecurityType.equalsIgnoreCase("host"))
					HTTPSecurityTypeHostButton.setSelection(true);
				
				// An empty stored realm falls back to the web server host name, and to 'WWW' if
				// that is empty too; e.g. realm '' with host 'srv01' gives 'srv01'.
				if(HTTPSecurityRealm.length() == 0){
					HTTPSecurityRealm = webServerHostNameText.getText();
					if(HTTPSecurityRealm.length() == 0){
						HTTPSecurityRealm = "WWW";
					}
				}
				RealmText.setText(HTTPSecurityRealm);
			}
			// Added after RealmText may have been filled above, so that filling does not mark the
			// editor dirty.
			RealmText.addModifyListener(this.modifyListener);
			HTTPSecurityTypeDigestButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
				}
			});	
			HTTPSecurityTypeBasicButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {    	
					setDirty(true);
				}
			});	

			String fullPathSubCalls = configuration.get(TLUtil.SERVER_ENABLE_FULL_PATH_SUB_CALLS);
			// Each subroutine flag is selected only when its stored text equals 'true' ignoring
			// case; any other text leaves it cleared.
			enableFullPathSubCallsButton.setSelection(fullPathSubCalls.equalsIgnoreCase("true") ? true : false);

			String streamingSubCalls = configuration.get(TLUtil.SERVER_ENABLE_STREAMING_SUB_CALLS);
			enableStreamProtocolForSubCallsButton.setSelection(streamingSubCalls.equalsIgnoreCase("true") ? true : false);

			String enableJSONErrorReporting = configuration.get(TLUtil.SERVER_ENABLE_JSON_ERROR_REPORTING);
			enableJSONErrorReportingButton.setSelection(enableJSONErrorReporting.equalsIgnoreCase("true") ? true : false);

		}
		else{
			// For disconnected providers only the connection fields get listeners, because the web
			// server fields were never created.
			serverNameText.addModifyListener(this.modifyListener);
			userIdText.addModifyListener(this.modifyListener);
			passwordText.addModifyListener(this.modifyListener);
			hostNameText.addModifyListener(this.modifyListener);
			hostPortText.addModifyListener(this.modifyListener);
		}
	}
	/**
	 * Validation method to check whether all the input in the editor are valid and proper.
	 * @return true if all input is valid, false otherwise
	 */
	public boolean validate() {
		// Checks run in a fixed order and return false at the first failure; each validator
		// receives this editor, the field's decoration from decoratorMap, a label and the text.
		String value = "";
		
		value = userIdText.getText();
		if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(userIdText), Messages.User_ID, value)) return false;
		value = hostNameText.getText();
		if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(hostNameText), Messages.Host_Name, value)) return false;
		
		// Null means a disconnected provider, whose web server fields were never created.
		if (webServerHostNameText != null) {
			value = webServerHostNameText.getText();
			if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(webServerHostNameText), Messages.Host_Name, value)) return false;
		}
		
		if (hostPortText != null) {
			value = hostPortText.getText();
			// Both port fields use bounds 0 and 65535.
			if (!NumericValidator.validateEditor(this, decoratorMap.get(hostPortText), Messages.Host_Port, value, 0,65535)) return false;
		}

		if (webServerHostPortText != null) {
			value = webServerHostPortText.getText();
			if (!NumericValidator.validateEditor(this, decoratorMap.get(webServerHostPortText), Messages.Host_Port, value, 0,65535)) return false;
		}

		if (webServerCacheSizeText != null) {
			value = webServerCacheSizeText.getText();
			// Cache size and concurrency reuse the port bounds, so for example 70000 is rejected
			// for either.
			if (!NumericValidator.validateEditor(this, decoratorMap.get(webServerCacheSizeText), Messages.Cache_Size, value, 0,65535)) return false;
		}
		
		if (webServerMaxConcurrencyText != null) {
			value = webServerMaxConcurrencyText.getText();
			if (!NumericValidator.validateEditor(this, decoratorMap.get(webServerMaxConcurrencyText), Messages.Maximum_Concurrency, value, 0,65535)) return false;
		}
				
		// Visible means SSL is checked. Explicit key store fields must be non-empty only when
		// defaults are off, but both password pairs must match in either case.
		if ((sslGroup != null) && sslGroup.isVisible()) {
			String value1, value2;
			ControlDecoration decorator1, decorator2;

			if (useDefaultSettingButton.getSelection() == false) {
				value = keyStoreText.getText();
				if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(keyStoreText), Messages.Key_Store, value)) return false;
				value = keyStorePasswordText.getText();
				if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(keyStorePasswordText), Messages.Key_Store_Password, value)) return false;
				value = confirmKeyStorePasswordText.getText();
				if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(confirmKeyStorePasswordText), Messages.Confirm_Key_Store_Password, value)) return false;
			}
			value1 = keyStorePasswordText.getText();
			value2 = confirmKeyStorePasswordText.getText();
			decorator1 = decoratorMap.get(keyStorePasswordText);
			decorator2 = decoratorMap.get(confirmKeyStorePasswordText);
			// Both decorations and the status line are cleared before comparing, so a mismatch
			// reported earlier disappears once the texts agree.
			decorator1.hide();
			decorator2.hide();
			this.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(null);
			if (!value1.equals(value2)) {
				decorator1.show();
				decorator2.show();
				this.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(Messages.Passwords_Did_Not_Match);
				return false;
			}

			value1 = keyPasswordText.getText();
			decorator1 = decoratorMap.get(keyPasswordText);
			if (useDefaultSettingButton.getSelection() == false) {
				if (!NotEmptyValidator.validateEditor(this, decorator1, Messages.Key_Password, value1)) return false;
				value2 = confirmKeyPasswordText.getText();
				if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(confirmKeyPasswordText), Messages.Confirm_Key_Password, value2)) return false;
			} 
			// Reread after the emptiness checks so the comparison runs whether or not defaults are
			// selected.
			value1 = keyPasswordText.getText();
			value2 = confirmKeyPasswordText.getText();
			decorator1 = decoratorMap.get(keyPasswordText);
			decorator2 = decoratorMap.get(confirmKeyPasswordText);
			decorator1.hide();
			decorator2.hide();
			this.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(null);
			if (!value1.equals(value2)) {
				decorator1.show();
				decorator2.show();
				this.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(Messages.Passwords_Did_Not_Match);
				return false;
			}
		}
		
		
		// Keyed to the checkbox selection rather than group visibility, but the same rule: the
		// realm must be non-empty while HTTP security is on.
		if ((httpSecurityGroup != null) && useHTTPSecurityButton.getSelection()) {
			ControlDecoration decorator1 = decoratorMap.get(RealmText);
			String value1 = RealmText.getText();
			if (!NotEmptyValidator.validateEditor(this, decorator1, Messages.HTTP_Security_Realm, value1)) return false;
		}
		
			
		// Visible means logging is on; the maximum size must be non-empty and pass
		// NumericValidator with bounds 0 and 65535.
		if ((loggingGroup != null) && loggingGroup.isVisible()) {
			value = logFileText.getText();
			if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(logFileText), Messages.Log_File_Name, value)) return false;
			value = logMaxFileSizeText.getText();
			if (!NotEmptyValidator.validateEditor(this, decoratorMap.get(logMaxFileSizeText), Messages.Max_File_Size, value)) return false;
			if (!NumericValidator.validateEditor(this, decoratorMap.get(logMaxFileSizeText), Messages.Max_File_Size, value, 0,65535)) return false;
		}
		// Reached only when every applicable check has passed.
		return true;
	}
}
