/*
 * Shows and edits one web service's settings in an Eclipse editor, next to the WSDL fetched live
 * from the service's URL. The settings are name, endpoint, SOAP or REST type, HTTP methods,
 * authentication options and WSDL import embedding. init takes the descriptor from the editor
 * input. createPartControl builds the widgets, sets PUT/DELETE availability from the stored type,
 * then calls setValues, which copies descriptor values into the widgets and attaches the listeners
 * that mark the editor dirty. doSave copies the widgets back into the descriptor, stores it
 * through the configuration provider under the previously stored name, refreshes the providers
 * view and refetches the WSDL.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.utilities.WSClient;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class WebServiceEditorPart extends EditorPart
{
    public static String EDITOR_ID = "com.soltanor.mv.tool.WebServiceEditor";
    /**
     * Each editor has its own map, keyed by widget, holding the decorations of its own controls.
     */
    private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
    private WebServiceDescriptor service;
    private WebServiceDescriptor oldService;
    private Text nameText;
    private Text endpointUrlText;
    private Text urlText;
    private Text wsdlText;
    private Button soapButton;
    private Button restButton;
    private Button httpGetButton;
    private Button httpPostButton;
    private Button httpPutButton;
    private Button httpDeleteButton;
    private Button exportButton;
    private Button userNamePasswordButton;
    private Button x509Button;
    private Button embedImportedContents;
    private WebServiceEditorInput editorInput;
    private boolean dirty;
    private final TLUtil m_TLUtil = TLUtil.getInstance();

    /**
     * Name under which the service was last loaded or stored. doSave passes it to alterWebService
     * as the lookup name, so a renamed service can still be matched to its stored entry. It is
     * updated only after a store succeeds.
     */
    private String oldName;
    /**
     * Shared by the name and endpoint fields. Each text change re-runs endpoint validation and
     * then marks the editor dirty, whatever the validation result.
     */
    private ModifyListener modifyListener = new ModifyListener()
    {
        public void modifyText(ModifyEvent e)
        {
            validate();
            setDirty(true);
        }
    };

    /**
     * Copies every widget's state into the descriptor and then stores it. The dirty flag is
     * cleared only when the store succeeded.
     */
    public void doSave(final IProgressMonitor monitor)
    {
        // The name is read once, so the same text goes into the descriptor, oldName and the tab
        // title.
        final String text = nameText.getText();
        service.setName(text);
        service.setEndPoint(endpointUrlText.getText());
        service.setIsSoap(soapButton.getSelection());
        service.setIsRest(restButton.getSelection());
        service.setIsHttpGet(httpGetButton.getSelection());
        service.setIsHttpPost(httpPostButton.getSelection());
        service.setIsHttpPut(httpPutButton.getSelection());
        service.setIsHttpDelete(httpDeleteButton.getSelection());

        service.setAuthenticationNamePassword(userNamePasswordButton.getSelection());
        service.setAuthenticationX509(x509Button.getSelection());
	service.setEmbedWSDLImports(embedImportedContents.getSelection());

        try
        {
            // alterWebService receives the provider name and the name from before this save, not
            // the new one. If this call or any step below throws, the oldName, title and dirty
            // updates are skipped, so a retry still uses the earlier name.
            WSConfigurationProvider.getInstance().getWSConfiguration().alterWebService(service.getProviderName(), oldName, service);
            // The providers view is refreshed only when it is open in the active page, so its tree
            // shows the new name and settings.
            final IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
            if (null != part)
            {
                final ServiceProvidersView servicesView = (ServiceProvidersView)part;
                servicesView.getCommonViewer().refresh();
            }
            // Refetches the WSDL, so the pane reflects a changed endpoint right after the store.
            refreshWSDL();
            oldName = text;
            setPartName(text);
            setDirty(false);
        }
        catch (Exception e)
        {
            LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            MessageDialog.openError(getSite().getShell(), Messages.Error, e.getMessage());
            // Cancelling the monitor tells the caller that the save did not complete.
            if (monitor != null) monitor.setCanceled(true);
        }
    }
    
   

    /**
     * Loads the descriptor into the widgets and wires change tracking. Each call adds another full
     * set of listeners, so it must run once per part; in this class it is called only from
     * createPartControl.
     */
    public void setValues()
    {
        nameText.setText(service.getName());
        endpointUrlText.setText(service.getEndPoint());
        soapButton.setSelection(service.getIsSoap());
        // This listener runs alongside the updateOptions listener added in createPartControl, so
        // choosing a type both adjusts PUT/DELETE and marks the editor dirty.
        soapButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        restButton.setSelection(service.getIsRest());
        restButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        // These reapply the stored method flags after updateOptions has already run in
        // createPartControl. The check marks come from the descriptor, while the enabled state
        // stays as set from the service type.
        httpGetButton.setSelection(service.getIsHttpGet());
        httpPostButton.setSelection(service.getIsHttpPost());
        httpPutButton.setSelection(service.getIsHttpPut());
        httpDeleteButton.setSelection(service.getIsHttpDelete());

        userNamePasswordButton.setSelection(service.getAuthenticationNamePassword());
        x509Button.setSelection(service.getAuthenticationX509());
	embedImportedContents.setSelection(service.getEmbedWSDLImports());
	
        userNamePasswordButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        x509Button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        // Text listeners are attached only after setText above has filled the fields, so loading
        // does not count as an edit and a freshly opened editor starts clean.
        nameText.addModifyListener(modifyListener);
        endpointUrlText.addModifyListener(modifyListener);

        httpGetButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        httpPostButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        httpPutButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        httpDeleteButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        embedImportedContents.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setDirty(true);
            }
        });
        // The WSDL is fetched before oldName is recorded. A failed fetch only puts a message in
        // the WSDL pane and does not stop loading.
        refreshWSDL();
        // Records the loaded name as the lookup name for the first save.
        oldName = service.getName();
    }


    /**
     * Builds the service URL from the provider's host, port and secure setting, fetches the WSDL
     * and shows it serialized. For example, with secure "true", host "srv", port "8080" and
     * endpoint "orders", the URL is the HTTPS protocol text plus "://srv:8080/orders". With port
     * "80" it is "://srv/orders" when secure is off. A secure URL always keeps the port.
     */
    private void refreshWSDL()
    {
        final WebServiceProviderDescriptor provider = service.getProvider();
        final String wshost = provider.getWshost();
        final String wsport = provider.getWsport();
        // Defaults to plain HTTP. If reading the secure setting throws XQException, the exception
        // is only printed and this default stays.
        String secureValue = "false";
        try
        {
             secureValue = (String)m_TLUtil.getServerConfiguration(provider, TLUtil.SECURE_ENABLED).get(TLUtil.SECURE_ENABLED);
        }
        catch (XQException e)
        {
            e.printStackTrace();
        }
        String protocol;
        // Boolean.valueOf is true only for "true" in any letter case, so values such as "yes" or
        // "1" also select HTTP.
        if(secureValue != null && Boolean.valueOf(secureValue))
        {
            protocol = Messages.HTTPS;
        }
        else
        {
            protocol = Messages.HTTP;
        }
        
        final StringBuffer urlBuffer = new StringBuffer(protocol);
        urlBuffer.append("://");
        urlBuffer.append(wshost);
        if (!wsport.equals("80") || protocol.equals(Messages.HTTPS))
        {
            urlBuffer.append(":");
            urlBuffer.append(wsport);
        }
        urlBuffer.append("/");
        urlBuffer.append(service.getEndPoint());
        Definition definition = null;
        try
        {
            // A thrown error shows a dialog and leaves definition null. The null check below then
            // handles a thrown error and a null result the same way.
            definition = new WSClient().getWSDL(getSite().getShell(), urlBuffer.toString());
        }
        catch (Exception ex)
        {
            MessageDialog.openError(getSite().getShell(), Messages.Error, ex.getMessage());
        }
        if (definition == null)
        {
            wsdlText.setText("Unable to retrieve the web service definition.");
            // Returning here leaves urlText unchanged, so after a failed refresh the URL field can
            // still show the last address that worked.
            return;
        }
        // The displayed URL adds "?WSDL", for example "://srv:8080/orders?WSDL" after the protocol
        // text.
        urlText.setText(new StringBuilder(urlBuffer.toString()).append("?WSDL").toString());
        try
        {
            // The Definition is serialized back to XML with the WSDL4J writer. The export button
            // later saves exactly this text.
            final WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
            final StringWriter sw = new StringWriter();
            wsdlWriter.writeWSDL(definition, sw);
            wsdlText.setText(sw.toString());
        }
        catch (WSDLException ex)
        {
            LoggingUtil.logError("com.soltanor.mv.tool", Messages.Error, ex);
            wsdlText.setText("Unable to retrieve the web service definition.");
        }
    }

    public void doSaveAs()
    {
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // Only a WebServiceEditorInput is accepted; any other input type fails this cast with
        // ClassCastException. A null input leaves the site, input and service unset.
        editorInput = (WebServiceEditorInput)input;
        if (null != editorInput)
        {
            setInput(editorInput);
            setSite(site);
            setService(editorInput.getService());
            setPartName(service.getName());
            setContentDescription("View the web service settings.");
        }
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void createPartControl(Composite parent)
    {
        // The 400 by 400 minimum makes the scrolled composite show scrollbars, rather than squeeze
        // the form, when the editor area is smaller.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setMinWidth(400);
        scrolledComposite.setMinHeight(400);
        final Composite container = new Composite(scrolledComposite, SWT.NONE);
        // One column here. It is replaced by a two-column layout before the WSDL pane is added,
        // and only that last layout is used when the container is laid out.
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(container);
        final Composite detailsPane = new Group(container, SWT.NONE);
        ((Group)detailsPane).setText(Messages.Web_Service);
        detailsPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(detailsPane);
        final Label nameLabel = new Label(detailsPane, SWT.NONE);
        nameLabel.setText(Messages.Name);
        nameText = new Text(detailsPane, SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        nameText.setLayoutData(layoutData);
        // The name field gets a decoration entry, but validate consults only the endpoint's
        // decoration.
        createControlDecoration(nameText);
        nameText.setEditable(true);
        final Label endpointLabel = new Label(detailsPane, SWT.NONE);
        endpointLabel.setText(Messages.Endpoint_URL);
        endpointUrlText = new Text(detailsPane, SWT.BORDER);
        endpointUrlText.setToolTipText(Messages.Relative_To);
        endpointUrlText.setEditable(true);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        endpointUrlText.setLayoutData(layoutData);
        createControlDecoration(endpointUrlText);
        GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
        
        Group serviceTypeGroup = new Group(container, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(serviceTypeGroup);
        serviceTypeGroup.setText(com.soltanor.mv.tool.ui.Messages.SERVICE_TYPE);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 2;
        serviceTypeGroup.setLayoutData(gdata);
        
        // The two radio buttons share a group and are mutually exclusive. SWT sends a selection
        // event to the button being deselected as well, so updateOptions runs for both and reads
        // the current state.
        soapButton = new Button(serviceTypeGroup, SWT.RADIO);
        soapButton.setText(Messages.SOAP);
        soapButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                updateOptions();
            }
        });
        createControlDecoration(soapButton);
        restButton = new Button(serviceTypeGroup, SWT.RADIO);
        restButton.setText(com.soltanor.mv.tool.ui.Messages.REST);
        restButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                updateOptions();
            }
        });
        createControlDecoration(restButton);
        
        Group httpMethodsGroup = new Group(container, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(httpMethodsGroup);
        httpMethodsGroup.setText(com.soltanor.mv.tool.ui.Messages.HTTP_METHODS);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 2;
        httpMethodsGroup.setLayoutData(gdata);
        // This four-column layout replaces the one-column layout set above, which puts the four
        // method check boxes in one row.
        GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5).generateLayout(httpMethodsGroup);
        httpGetButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpGetButton.setText(com.soltanor.mv.tool.ui.Messages.HTTP_GET);
        createControlDecoration(httpGetButton);
        
        httpPostButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpPostButton.setText(com.soltanor.mv.tool.ui.Messages.HTTP_POST);
        createControlDecoration(httpPostButton);
        
        httpPutButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpPutButton.setText(com.soltanor.mv.tool.ui.Messages.HTTP_PUT);
        createControlDecoration(httpPutButton);
        
        httpDeleteButton = new Button(httpMethodsGroup, SWT.CHECK);
        httpDeleteButton.setText(com.soltanor.mv.tool.ui.Messages.HTTP_DELETE);
        createControlDecoration(httpDeleteButton);

        final Composite authenticationPropertyPane = new Group(container, SWT.NONE);
        ((Group)authenticationPropertyPane).setText(Messages.Authentication);
        authenticationPropertyPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(authenticationPropertyPane);

        userNamePasswordButton = new Button(authenticationPropertyPane, SWT.CHECK);
        userNamePasswordButton.setText(Messages.User_ID_Password_Combination);
        userNamePasswordButton.setEnabled(true);

        x509Button = new Button(authenticationPropertyPane, SWT.CHECK);
        x509Button.setText(Messages.X509);
        x509Button.setEnabled(true);

	Group wsdlOptionsGroup = new Group(container, SWT.NONE);
        wsdlOptionsGroup.setText(Messages.WSDLOptions);
	gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 2;
	wsdlOptionsGroup.setLayoutData(gdata);
	GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(wsdlOptionsGroup);
	embedImportedContents = new Button(wsdlOptionsGroup, SWT.CHECK);
        embedImportedContents.setText(Messages.EmbedWSDLContents);
        createControlDecoration(embedImportedContents);
        

    	// Replaces the one-column layout set earlier. Groups given horizontalSpan 2 fill a whole
    	// row of this final two-column grid.
    	GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(container);
        final Composite wsdlPane = new Group(container, SWT.NONE);
        ((Group)wsdlPane).setText(Messages.Web_Service_Definition);
        wsdlPane.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(wsdlPane);
        final Label urlLabel = new Label(wsdlPane, SWT.NONE);
        urlLabel.setText(Messages.URL);
        urlText = new Text(wsdlPane, SWT.BORDER);
        urlText.setEditable(true);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        urlText.setLayoutData(gdata);
        wsdlText = new Text(wsdlPane, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        wsdlText.setEditable(false);
        gdata = new GridData(GridData.FILL_BOTH);
        gdata.horizontalSpan = 2;
        wsdlText.setLayoutData(gdata);
        final Composite buttonPane = new Composite(wsdlPane, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttonPane);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 2;
        buttonPane.setLayoutData(gdata);
        exportButton = new Button(buttonPane, SWT.PUSH);
        exportButton.setText(Messages.Export_WSDL);
        exportButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                final Shell shell = WebServiceEditorPart.this.getSite().getShell();
                final FileDialog dlg = new FileDialog(shell, SWT.SAVE);
                // The default file name is the endpoint plus ".wsdl", for example "orders.wsdl".
                // String.valueOf turns a null endpoint into "null.wsdl".
                final String name = new StringBuilder(String.valueOf(service.getEndPoint())).append(".wsdl").toString();
                dlg.setFileName(name);
                dlg.setFilterExtensions(new String[]{ "*.wsdl", "*.*"});
                // open returns null when the user cancels, in which case nothing is written.
                final String path = dlg.open();
                if (path != null)
                {
                    final File file = new File(path);
                    // An existing file is deleted before writing, but only after the user
                    // confirms. Declining, or a failed delete, leaves the old file untouched.
                    if (file.exists())
                    {
                        if (!MessageDialog.openConfirm(shell, "Confirm to Overwrite", "File exists. Do you want to overwrite the existing file?"))
                        {
                            return;
                        }
                        if (!file.delete())
                        {
                            MessageDialog.openError(shell, Messages.Error, "Unable to delete the existing file.");
                            return;
                        }
                    }
                    try
                    {
                        // Writes the WSDL pane text exactly as shown, in UTF-8. After a failed
                        // fetch, the placeholder message is what gets saved.
                        final BufferedWriter out = new BufferedWriter(new FileWriter(path, StandardCharsets.UTF_8));
                        try
                        {
                            out.write(wsdlText.getText());
                        }
                        finally
                        {
                            // Closing in finally releases the file even when write throws. The
                            // IOException then reaches the handler below.
                            out.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        MessageDialog.openError(shell, Messages.Error, "Cannot write the file.");
                    }
                }
            }
        });

        
        
        // The stored type is applied before updateOptions, so PUT and DELETE start disabled for
        // SOAP and enabled for REST.
        soapButton.setSelection(service.getIsSoap());
        restButton.setSelection(service.getIsRest());
        
        scrolledComposite.setContent(container);
        
        updateOptions();
        // setValues runs last because it needs every widget built, and it reapplies the stored
        // method flags after updateOptions.
        setValues();
    }

    public void setFocus()
    {
    }

    /**
     * Only the type changes enablement: SOAP clears and disables PUT and DELETE, and REST enables
     * and checks both. With neither radio selected, both keep their state. Switching back to REST
     * checks both again instead of restoring earlier choices.
     */
    private void updateOptions()
    {
        if(soapButton.getSelection())
        {
            httpPutButton.setSelection(false);
            httpPutButton.setEnabled(false);
            httpDeleteButton.setSelection(false);
            httpDeleteButton.setEnabled(false);
        }
        if(restButton.getSelection())
        {
            httpPutButton.setEnabled(true);
            httpPutButton.setSelection(true);
            httpDeleteButton.setEnabled(true);
            httpDeleteButton.setSelection(true);
        }
    }
    
    private void createControlDecoration(final Control control)
    {
        // Each decoration starts hidden with the standard error image. It is registered in
        // decoratorMap so that validate can hand it to the validator.
        final ControlDecoration decorator = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
        final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        decorator.setImage(fieldDecoration.getImage());
        decorator.hide();
        decoratorMap.put(control, decorator);
    }
    
    @Override
    public WebServiceEditorInput getEditorInput()
    {
        return editorInput;
    }

    public void setEditorInput(WebServiceEditorInput editorInput)
    {
        this.editorInput = editorInput;
    }

    /**
     * PROP_DIRTY is fired on every call, even when the value is unchanged, so the workbench
     * re-reads isDirty and updates the tab marker and the Save action.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        firePropertyChange(PROP_DIRTY);
    }

    public WebServiceDescriptor getService()
    {
        return service;
    }

    public void setService(WebServiceDescriptor service)
    {
        this.service = service;
    }

    /**
     * Checks only the endpoint field; the name is not checked here. The returned value always
     * equals the validator's result.
     */
    public boolean validate()
    {
        final String value = endpointUrlText.getText();
        final boolean isValid = NotEmptyValidator.validateEditor(this, decoratorMap.get(endpointUrlText), "Endpoint URL", value);
        if (!isValid)
        {
            return false;
        }
        return true;
    }
}
