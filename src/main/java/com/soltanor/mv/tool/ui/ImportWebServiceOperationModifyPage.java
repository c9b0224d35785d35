/*
 * Builds one wizard page that edits a server connection descriptor and the account credentials of
 * one web service operation, and writes each field change straight into those shared objects.
 * createControl lays out three groups (server connection, connection pool settings, operation)
 * plus a test-connection button, and gives most inputs a hidden error decoration through
 * createControlDecoration, which validate later looks up. Modify listeners push text into the
 * server or operation descriptor, then usually call validate and ask the container to refresh its
 * buttons, which runs canFinish and so validate again. The pool fields instead go through valid,
 * which parses all three together. The wizard reads the typed account name and encrypted password
 * back through the getters once the page exists.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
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

public class ImportWebServiceOperationModifyPage extends WizardPage {
	/**
	 * Each page instance has its own map. Each control is registered by
	 * createControlDecoration, and validate looks decorations up by control.
	 */
	private HashMap<Control,ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
        /**
         * Edited in place by the listeners, so anyone holding the same descriptor sees each change
         * as it is typed, not only on finish.
         */
        private final MvConnectionDescriptor server;
        /**
         * May be null; then the name field is disabled and account edits are kept only in
         * accountName and accountPassword.
         */
        private final WebServiceOperationDescriptor operation;
        /**
         * Only tested against null: when non-null, both account fields start empty instead of
         * showing the operation's values.
         */
        private final List<WebServiceOperationDescriptor> operationList;
        private Text serverNameText;
        private Text userIdText;	
	private Text passwordText;
        private Text hostNameText;
        private Text operationNameText;
        private Text accountNameText;
        private Text accountPasswordText;
        private Text hostPortText;
        private Text minConnectionsText;
        private Text maxConnectionsText;
        private Text idleTimeoutText;
        private Combo databaseTypeCombo;
        private Button useSSL;
        private Button  useMCP;
	/**
	 * Filled and sorted in createControl, so a position in this list equals the same position in
	 * the combo.
	 */
	private List<String> databaseTypes = new ArrayList<String>();
		
	/**
	 * validate asks it for isEditing to decide whether the duplicate server name check runs.
	 */
	private ImportWebServiceOperationModifyWizard parentWiz;
	private final TLUtil tlUtil = TLUtil.getInstance();
	/**
	 * Mirrors the account text and starts from the operation's account, or "" with no operation,
	 * so getAccount has a value before any edit.
	 */
	private String accountName;
	/**
	 * Holds the encrypted form once non-empty text has been typed, but starts as the operation's
	 * stored value as is, or "".
	 */
	private String accountPassword;
	
	/**
	 * The title message goes to the WizardPage name, and separate messages set the visible title
	 * and description.
	 */
	public ImportWebServiceOperationModifyPage(ImportWebServiceOperationModifyWizard parentWiz, MvConnectionDescriptor server, WebServiceOperationDescriptor operation, List<WebServiceOperationDescriptor> operationList) {
            super(Messages.ImportService_Edit_Service_Title);
            this.server = server;
            this.operation = operation;
            this.operationList = operationList;
            this.parentWiz = parentWiz;
            if (operation != null) {
                accountName = operation.getMvAccount();
                accountPassword = operation.getMvAccountPassword();
            } else {
                accountName = "";
                accountPassword = "";
            }
            setTitle(Messages.EditOperationWizard_Edit_Operation);
            setDescription(Messages.EditOperationWizard_Page_Description);
        }

	public void createControl(Composite parent) {	
            Composite pageComposite = new Composite(parent, SWT.NONE);
            // Registers the composite as the page's control, so every later widget hangs under it.
            setControl(pageComposite);
            GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(pageComposite);

            GridData ld = null;

            Group group = new Group(pageComposite, SWT.NONE);
            group.setText(Messages.MV_Server);
            GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(group);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            group.setLayoutData(ld);

            // create the name controls
            Label label = new Label(group,SWT.NONE);		
            label.setText(Messages.Server_Name);

            serverNameText = new Text(group,SWT.BORDER);
            createControlDecoration(serverNameText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            serverNameText.setLayoutData(ld);	
            // Listeners are added after setText so that filling in the current values neither
            // writes back to the descriptor nor triggers validation.
            serverNameText.setText(server.getName());		
            serverNameText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e){
                    // The name is stored before validation. When validate fails, the NCName check
                    // is run again only to get the exception text, so the dialog opens only when
                    // XSNCName rejects the name. Other failures validate reports leave it closed.
                    server.setName(serverNameText.getText());
                    if (!validate()){
                        String errStr = "";
                        boolean isValidName = false;
                        try {
                            isValidName = XSNCName.validate(serverNameText.getText());
                        }catch (Exception e1) {
                            isValidName = false;
                            errStr = e1.getMessage();
                        }
                        if (!isValidName){
                            MessageDialog.openError(getShell(), "Server Definition Error", 
                                            "Server name contains illegal characters" + '\n' + errStr);
                        }			
                    }
                    // Refreshing the buttons makes the container call canFinish, which runs
                    // validate a second time.
                    getWizard().getContainer().updateButtons();
                }
            });
            // create the user controls
            label = new Label(group,SWT.NONE);
            label.setText(Messages.User_ID);

            userIdText = new Text(group,SWT.BORDER);
            createControlDecoration(userIdText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            userIdText.setLayoutData(ld);		
            userIdText.setText(server.getUser());
            userIdText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    server.setUser(userIdText.getText());
                    validate();
                    getWizard().getContainer().updateButtons();
                }
            });
            label = new Label(group,SWT.NONE);
            label.setText(Messages.Password);

            passwordText = new Text(group,SWT.BORDER);	
            // Shown decrypted and stored encrypted. Empty text is stored as "" rather than
            // encrypted, and there is no validate call, because validate does not check the
            // password.
            passwordText.setEchoChar('*');		
            createControlDecoration(passwordText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            passwordText.setLayoutData(ld);		
            passwordText.setText(TLUtil.decrypt(server.getPassword()));
            passwordText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (passwordText.getText().length() > 0) {
                    	server.setPassword(TLUtil.encrypt(passwordText.getText()));
                    } else {
                    	server.setPassword("");
                    }
                }
            });
		
            // create the Host Name controls
            label = new Label(group,SWT.NONE);		
            label.setText(Messages.Host_Name);

            hostNameText = new Text(group,SWT.BORDER);	
            createControlDecoration(hostNameText);	
            ld = new GridData(GridData.FILL_HORIZONTAL);
            hostNameText.setLayoutData(ld);		
            hostNameText.setText(server.getHost());
            hostNameText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    server.setHost(hostNameText.getText());
                    validate();
                    getWizard().getContainer().updateButtons();
                }
            });

            // create the Host port
            label = new Label(group,SWT.NONE);		
            label.setText(Messages.Host_Port);

            hostPortText = new Text(group,SWT.BORDER);	
            createControlDecoration(hostPortText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            hostPortText.setLayoutData(ld);		
            // Validation runs before the port is stored, and the port is stored even when invalid.
            // The test button parses it later and reports a NumberFormatException as a failed
            // connection.
            hostPortText.setText(server.getPort());
            hostPortText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validate();
                    server.setPort(hostPortText.getText());
                    getWizard().getContainer().updateButtons();
                }
            });
            // create the Type controls
            label = new Label(group,SWT.NONE);		
            label.setText(Messages.Database);
            databaseTypeCombo = new Combo(group, SWT.DROP_DOWN|SWT.READ_ONLY);		

            // Type names come from toString of each enumerated value and are sorted
            // alphabetically, so the combo order is not the enumeration order.
            Enumeration<?> enum_ = MvDatabase.enumerate();
            while (enum_.hasMoreElements()){
                databaseTypes.add(enum_.nextElement().toString());
            }
            Collections.sort(databaseTypes);
            databaseTypeCombo.setItems(databaseTypes.toArray(new String[databaseTypes.size()]));
            createControlDecoration(databaseTypeCombo);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            databaseTypeCombo.setLayoutData(ld);
            // If the server's type is not in the list, the first sorted entry is shown. The
            // descriptor keeps its own type until the user picks one.
            int db_index=databaseTypes.indexOf(server.getType().toString());
            if (db_index==-1)
                db_index=0;
            databaseTypeCombo.select(db_index);
            databaseTypeCombo.addSelectionListener(new SelectionAdapter(){
                @Override
                    public void widgetSelected(SelectionEvent e){
                        // Relies on MvDatabase.valueOf accepting the same strings that toString
                        // produced for the combo items.
                        server.setType(MvDatabase.valueOf(databaseTypeCombo.getText()));
                    }		
            });
            label = new Label(group,SWT.NONE);		
            label.setText(Messages.Use_SSL_Connection);
            useSSL = new Button(group, SWT.CHECK);
            label = new Label(group,SWT.NONE);		
            label.setText(Messages.Use_MCP_Conversion);
            useMCP = new Button(group, SWT.CHECK);
            useSSL.setSelection(server.getUseSSL());
            // The MCP checkbox reflects whether the option string contains the USE-MCP-CONVERSION
            // token anywhere.
            useMCP.setSelection(server.getConnectionOptions().contains("USE-MCP-CONVERSION"));
            useSSL.addSelectionListener(new SelectionAdapter(){
                @Override
                    public void widgetSelected(SelectionEvent e){
                        super.widgetSelected(e);
                        server.setUseSSL(useSSL.getSelection());
                    }		
            });
            useMCP.addSelectionListener(new SelectionAdapter(){
                @Override
                    public void widgetSelected(SelectionEvent e){
                        super.widgetSelected(e);
                        // Unchecking removes every occurrence of the token, while checking appends
                        // it with a space separator unless it is already there. For example,
                        // "OPT-A" becomes "OPT-A USE-MCP-CONVERSION", and unchecking then gives
                        // "OPT-A ".
                        String mcpOpt = server.getConnectionOptions();
                        if (!useMCP.getSelection())
                        	mcpOpt = mcpOpt.replace("USE-MCP-CONVERSION", "");
                        else {
                        	if (!mcpOpt.contains("USE-MCP-CONVERSION"))
                        		mcpOpt += (mcpOpt.length()>0?" ":"") + "USE-MCP-CONVERSION";
                        }
                        server.setConnectionOptions(mcpOpt);
                    }		
            });

	 // create the test connection button
            Button testConnectionButton = new Button(pageComposite, SWT.PUSH);
            testConnectionButton.setText(Messages.Test_Connection);
            ld = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            testConnectionButton.setLayoutData(ld);

            testConnectionButton.addSelectionListener(new SelectionAdapter() {
                @Override
                    public void widgetSelected(SelectionEvent evt) {
                        // Uses the descriptor's current values rather than the text fields, which
                        // match them because each listener writes through on every edit.
                        final Shell shell = getShell();

                        try {
                            // The connection is closed in the finally block even if the version
                            // check throws. The success dialog appears only when both the connect
                            // and the version check succeed, and any other exception type is not
                            // caught here.
                            MVConnection connection = new MVConnection(server.getHost(), Integer.valueOf(server.getPort()).intValue(), server.getUser(), TLUtil.decrypt(server.getPassword()), server.getUseSSL(), false);
                            try {
                                tlUtil.checkMVSPVersion(connection);
                            } finally {
                                connection.close();
                            }
                            MessageDialog.openInformation(shell, Messages.CreateServerPage_MV_Server_Connection, Messages.CreateServerPage_Connection_Successful);	
                        } catch(MVException ex) {					
                            MessageDialog.openError(shell, Messages.CreateServerPage_MV_Server_Connection, NLS.bind(Messages.CreateServerPage_Connection_Failed,ex.getErrorMessage()));	
                        } catch(NumberFormatException ex) {
                            MessageDialog.openError(shell, Messages.CreateServerPage_MV_Server_Connection, NLS.bind(Messages.CreateServerPage_Connection_Failed,ex.getMessage()));
                        }					

                    }		
            });
//**************connection pool setting*****************/////
            Group settingGroup = new Group(pageComposite, SWT.NONE);
            settingGroup.setText(Messages.ImportService_Connection_Pool_Setting);
            GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(settingGroup);
            settingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                		  
            // Each pool listener runs valid, which parses all three pool fields and compares min
            // with max. A field is stored only when everything passes and it is non-empty, so
            // invalid or empty text leaves the previous number in the descriptor.
            label = new Label(settingGroup,SWT.NONE);		
            label.setText(Messages.Min_Connections);
            minConnectionsText = new Text(settingGroup,SWT.BORDER);		
            ld = new GridData(GridData.FILL_HORIZONTAL);
            minConnectionsText.setLayoutData(ld);
            createControlDecoration(minConnectionsText);
            // Set before the listener is attached, so the initial numbers do not trigger valid or
            // its dialogs.
            minConnectionsText.setText(String.valueOf(server.getMinConnections()));
            minConnectionsText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (valid() && minConnectionsText.getText().length() > 0) {
                       server.setMinConnections(Integer.parseInt(minConnectionsText.getText()));
                    }
                }
            });		  
            label = new Label(settingGroup,SWT.NONE);		
            label.setText(Messages.Max_Connections);
            maxConnectionsText = new Text(settingGroup,SWT.BORDER);		
            ld = new GridData(GridData.FILL_HORIZONTAL);
            maxConnectionsText.setLayoutData(ld);
            createControlDecoration(maxConnectionsText);
            maxConnectionsText.setText(String.valueOf(server.getMaxConnections()));
            maxConnectionsText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (valid() && maxConnectionsText.getText().length() > 0) {
                    	server.setMaxConnections(Integer.parseInt(maxConnectionsText.getText()));
                    }
                }
            });
            label = new Label(settingGroup,SWT.NONE);		
            label.setText(Messages.Idle_Timeout);
            idleTimeoutText = new Text(settingGroup,SWT.BORDER);		
            ld = new GridData(GridData.FILL_HORIZONTAL);
            idleTimeoutText.setLayoutData(ld);
            createControlDecoration(idleTimeoutText);
            idleTimeoutText.setText(String.valueOf(server.getIdleTimeOut()));
            idleTimeoutText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (valid() && idleTimeoutText.getText().length() > 0) {
                    	server.setIdleTimeOut(Integer.parseInt(idleTimeoutText.getText()));
                    }
                }
            });
//*****web service operation*****///
            Group operatiionGroup = new Group(pageComposite, SWT.NONE);
            operatiionGroup.setText(Messages.Web_Service_Operation);
            GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(operatiionGroup);
            operatiionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		  
            // create the name controls
            label = new Label(operatiionGroup,SWT.NONE);		
            label.setText(Messages.Name);

            operationNameText = new Text(operatiionGroup,SWT.BORDER);	
            createControlDecoration(operationNameText);	
            ld = new GridData(GridData.FILL_HORIZONTAL);
            operationNameText.setLayoutData(ld);	
            // Without an operation the name field stays empty, disabled and without a listener.
            if (operation != null) {
                operationNameText.setText(operation.getName());
                operationNameText.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        // This validate call checks only the server fields and the port, not the
                        // operation name.
                        validate();
                        operation.setName(operationNameText.getText());
                    }
                });
            } else {
                operationNameText.setEnabled(false);
            }
            // create the user controls
            label = new Label(operatiionGroup,SWT.NONE);
            label.setText(Messages.Account);

            accountNameText = new Text(operatiionGroup,SWT.BORDER);
            createControlDecoration(accountNameText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            accountNameText.setLayoutData(ld);		
            // Passing a list always starts the account fields empty. Otherwise the operation's
            // account is shown.
            if (operationList != null) {
                accountNameText.setText("");
            } else {
                accountNameText.setText(operation.getMvAccount());
            }
            accountNameText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // The field is updated even when no operation exists, so getAccount returns
                    // what was typed when the page was opened with a list.
                    accountName = accountNameText.getText();
                    if (operation != null) {
                        operation.setMvAccount(accountName);
                    }
                    validate();
                    getWizard().getContainer().updateButtons();
                }
            });

            label = new Label(operatiionGroup,SWT.NONE);
            label.setText(Messages.Password);

            accountPasswordText = new Text(operatiionGroup,SWT.BORDER);
            accountPasswordText.setEchoChar('*');
            createControlDecoration(accountPasswordText);
            ld = new GridData(GridData.FILL_HORIZONTAL);
            accountPasswordText.setLayoutData(ld);
            // Shown decrypted when taken from the operation, matching the way it is encrypted
            // again on edit.
            if (operationList != null) {
                accountPasswordText.setText("");
            } else {
                accountPasswordText.setText(TLUtil.decrypt(operation.getMvAccountPassword()));
            }
            accountPasswordText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Stores the encrypted text, or "" when empty, both in the page field and,
                    // when present, in the operation.
                    accountPassword = accountPasswordText.getText();
                    if (accountPassword.length() > 0) {
                    	accountPassword = TLUtil.encrypt(accountPassword);
                    }
                    if (operation != null) {
                    	operation.setMvAccountPassword(accountPassword);
                    }
                }
            });
	}

	/**
	 * Places a hidden standard error image at the control's top-left and keys it by the control.
	 * Registering the same control twice replaces its earlier map entry.
	 */
	private void createControlDecoration(Control control) {
		ControlDecoration controlDecoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
		controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		controlDecoration.hide();
		decoratorMap.put(control, controlDecoration);
		
	}

	/**
	 * Checks stop at the first failure, in this order: server name not empty, valid XML NCName, no
	 * duplicate (only when not editing), user not empty, host not empty, and port numeric within 0
	 * to 65535. Each check receives the matching decoration.
	 */
	public boolean validate() {
	    String name = serverNameText.getText();
	    ControlDecoration decoration = decoratorMap.get(serverNameText);		
	    if (!NotEmptyValidator.validateWizard(this, decoration, Messages.Server_Name, name))
	    	return false;
	    //check valid xml nc-name		    
	    boolean isValidName = false;
	    try {
	    	// Any exception from the NCName check counts as an invalid name and is swallowed here.
	    	// The modify listener reads its message separately.
	    	isValidName = XSNCName.validate(name);
	    } catch (Exception e) {		
	    }
	    if (isValidName) {
	    	decoratorMap.get(serverNameText).hide();		    
         //check for duplicates
         if (!parentWiz.isEditing()) {
             if (!ServerNameValidator.validateWizard(this, decoration, Messages.Server_Name, name))
                 return false;
         }
         // validate user name
         name = userIdText.getText();
         decoration = decoratorMap.get(userIdText);
         if (!NotEmptyValidator.validateWizard(this, decoration, Messages.User_ID, name))
             return false;
         // validate host name
         name = hostNameText.getText();
         decoration = decoratorMap.get(hostNameText);		    	
         if (!NotEmptyValidator.validateWizard(this, decoration, Messages.Host_Name, name))
             return false;
         // validate host port
         name = hostPortText.getText();
         decoration = decoratorMap.get(hostPortText);
         if (!NumericValidator.validateWizard(this, decoration, Messages.Host_Port, name, 0, 65535))
             return false;
         return true; 
	    }
	    else {
	    	// Only this branch shows the server name decoration directly. The other checks pass
	    	// theirs to the validators.
	    	decoratorMap.get(serverNameText).show();
	    }
	    return false;
	}

        /**
         * Reflects the last edit of the account field, or the constructor's starting value.
         */
        public String getAccount() {
            return accountName;
        }
        
        /**
         * Encrypted after an edit of non-empty text, otherwise the value as received.
         */
        public String getAccountPassword() {
            return accountPassword;
        }
        /**
         * An empty field counts as 0, and a parse failure opens that field's error dialog and
         * stops. For example, min "5" with max "" gives max 0, so min > max and the MinMax error
         * is shown. The idle value is only checked for being parseable.
         */
        private boolean valid() {
    		int min = 0;
    		int max = 0;
    		String mintmp = minConnectionsText.getText();
    		if (mintmp != null && mintmp.length() > 0) {
    			try {
    				min = Integer.parseInt(mintmp);
    			} catch(NumberFormatException e) {
    				MessageDialog.openError(getShell(), Messages.CreateServerPage_MV_Server_Connection, Messages.ImportService_Min_Connection_Error);
    				return false;
    			}
    		}
    		String maxtmp = maxConnectionsText.getText();
    		if (maxtmp != null && maxtmp.length() > 0) {
    			try {
    				max = Integer.parseInt(maxtmp);
    			} catch(NumberFormatException e) {
    				MessageDialog.openError(getShell(), Messages.CreateServerPage_MV_Server_Connection, Messages.ImportService_Max_Connection_Error);
    				return false;
    			}
    		}  
    		String idle = idleTimeoutText.getText();
    		if (idle != null && idle.length() > 0) {
    			try {
    				Integer.parseInt(idle);
    			} catch(NumberFormatException e) {
    				MessageDialog.openError(getShell(), Messages.CreateServerPage_MV_Server_Connection, Messages.ImportService_Idle_Timeout_Error);
    				return false;
    			}
    		} 
    		// Negative numbers parse successfully, so only the ordering of min and max is enforced
    		// here.
    		if (min > max) {
    			MessageDialog.openError(getShell(), Messages.CreateServerPage_MV_Server_Connection, Messages.ImportService_MinMax_Error);
                return false;
    		}
    		return true;
    }
}
