/*
 * Builds a single wizard page that edits a WebServiceDescriptor in place: every widget listener
 * writes its value into the descriptor, reruns validate and asks the wizard container to refresh
 * its buttons. The SOAP and REST radio buttons drive updateOptions, which clears and disables PUT
 * and DELETE for SOAP, turns them back on for REST, and then copies all four HTTP checkboxes into
 * the descriptor. createControl makes a hidden error decoration for most controls and keeps it in
 * a per-page map. validate and getNameDecoration read widgets and decorations that exist only
 * after createControl has run, so neither may be called before it.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.WebServiceNameValidator;

import java.util.HashMap;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Text;

public class CreateWebServicePage extends WizardPage {

	/**
	 * The descriptor is edited in place with no separate commit step, and the wizard reads this
	 * same object when it finishes.
	 */
	private final WebServiceDescriptor service;
	/**
	 * Each instance of this page has its own map, holding the decorations of its own widgets by
	 * control.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
	/**
	 * These widget fields stay null until createControl runs.
	 */
	private Text nameText;
	private Text endpointUrlText;
	private Button soapButton;
	private Button restButton;
	private Button httpGetButton;
	private Button httpPostButton;
	private Button httpPutButton;
	private Button httpDeleteButton;
	
	private Button userNamePasswordButton;
	private Button x509Button;
	private Button embedImportedContents;
	
	/**
	 * Create the wizard page.
	 */
	public CreateWebServicePage(final WebServiceDescriptor service) {
		super(Messages.CreateWebServicePage_Create_Web_Service_Page);
		this.service = service;
		this.setTitle(Messages.CreateWebServicePage_Page_Title);
		this.setDescription(Messages.CreateWebServicePage_Page_Description);
	}

	/**
	 * Create contents of the wizard page.
	 */
	@SuppressWarnings("restriction")
	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		setControl(container);

		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.Name);

		this.nameText = new Text(container, SWT.BORDER);
		createControlDecoration(nameText);

		// The text is set before the listener is attached, so filling in the initial value does
		// not write back, validate or update buttons.
		this.nameText.setText(service.getName());
		this.nameText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent arg0) {
				service.setName(nameText.getText()); // an attempt at bi-directional binding
				validate();
				// updateButtons makes the container ask the wizard's canFinish, which runs
				// validate again, so Finish follows the current state of the fields.
				getWizard().getContainer().updateButtons();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.Endpoint_URL);

		this.endpointUrlText = new Text(container, SWT.BORDER);
		createControlDecoration(endpointUrlText);

		this.endpointUrlText.setText(service.getEndPoint());
		this.endpointUrlText.setToolTipText(Messages.Relative_To);
		this.endpointUrlText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent arg0) {
				service.setEndPoint(endpointUrlText.getText()); // an attempt at bi-directional binding
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		GridData data = new GridData(GridData.FILL_HORIZONTAL);

		/*
		 * SOAP or REST
		 */
		final Group serviceTypeGroup = new Group(container, SWT.NULL);
		// Two columns let the SOAP and REST radio buttons sit side by side.
		GridLayoutFactory layout = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5);
		layout.generateLayout(serviceTypeGroup);
		serviceTypeGroup.setText(Messages.SERVICE_TYPE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		serviceTypeGroup.setLayoutData(data);

		soapButton = new Button(serviceTypeGroup, SWT.RADIO);
		soapButton.setText(Messages.SOAP);
		soapButton.setEnabled(true);
		soapButton.setSelection(true);
		createControlDecoration(soapButton);
		// The descriptor flag is forced to match the default radio selection, overwriting any
		// earlier value the descriptor held.
		service.setIsSoap(true);
		soapButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// SWT fires widgetSelected on both the newly selected radio and the one being
				// cleared, so this handler and the REST one both run; each sets the two flags as
				// complements, so the descriptor ends consistent either way.
				service.setIsSoap(soapButton.getSelection());
				service.setIsRest(!service.getIsSoap());
				updateOptions();
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		restButton = new Button(serviceTypeGroup, SWT.RADIO);
		restButton.setText(Messages.REST);
		restButton.setEnabled(true);
		restButton.setSelection(false);
		createControlDecoration(restButton);
		service.setIsRest(false);
		restButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setIsRest(restButton.getSelection());
				service.setIsSoap(!service.getIsRest());
				updateOptions();
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		/*
		 * HTTP methods supported by the service
		 */
		final Group httpMethodsGroup = new Group(container, SWT.NULL);
		layout = GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5);
		layout.generateLayout(httpMethodsGroup);
		httpMethodsGroup.setText(Messages.HTTP_METHODS);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		httpMethodsGroup.setLayoutData(data);
		// This second generated layout replaces the one-column layout above, so the four method
		// checkboxes sit on one row.
		layout = GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5);
		layout.generateLayout(httpMethodsGroup);

		httpGetButton = new Button(httpMethodsGroup, SWT.CHECK);
		httpGetButton.setText(Messages.HTTP_GET);
		httpGetButton.setSelection(true);
		createControlDecoration(httpGetButton);
		// All four methods start selected, but updateOptions at the end of createControl clears
		// PUT and DELETE because SOAP is the default type.
		service.setIsHttpGet(true);
		httpGetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setIsHttpGet(httpGetButton.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		httpPostButton = new Button(httpMethodsGroup, SWT.CHECK);
		httpPostButton.setText(Messages.HTTP_POST);
		httpPostButton.setSelection(true);
		createControlDecoration(httpPostButton);
		service.setIsHttpPost(true);
		httpPostButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setIsHttpPost(httpPostButton.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		httpPutButton = new Button(httpMethodsGroup, SWT.CHECK);
		httpPutButton.setText(Messages.HTTP_PUT);
		httpPutButton.setSelection(true);
		createControlDecoration(httpPutButton);
		service.setIsHttpPut(true);
		httpPutButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setIsHttpPut(httpPutButton.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		httpDeleteButton = new Button(httpMethodsGroup, SWT.CHECK);
		httpDeleteButton.setText(Messages.HTTP_DELETE);
		httpDeleteButton.setSelection(true);
		createControlDecoration(httpDeleteButton);
		service.setIsHttpDelete(true);
		httpDeleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setIsHttpDelete(httpDeleteButton.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		/*
		 * Authentication options
		 */
		final Group authenticationGroup = new Group(container, SWT.NULL);
		authenticationGroup.setText(Messages.Authentication);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		authenticationGroup.setLayoutData(data);
		layout = GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5);
		layout.generateLayout(authenticationGroup);

		// The authentication and WSDL checkboxes start unselected, get no decoration, and only
		// write to the descriptor when toggled.
		this.userNamePasswordButton = new Button(authenticationGroup, SWT.CHECK);
		this.userNamePasswordButton.setText(Messages.User_ID_Password_Combination);
		this.userNamePasswordButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setAuthenticationNamePassword(userNamePasswordButton.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});

		this.x509Button = new Button(authenticationGroup, SWT.CHECK);
		this.x509Button.setText(Messages.X509);
		this.x509Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setAuthenticationX509(x509Button.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});
		
		layout = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5);
		// generateLayout gives the container a two-column GridLayout and attaches layout data to
		// children that lack it, so each label and its text field share one row while the groups
		// span both columns.
		layout.generateLayout(container);

		/*
		 * WSDL options
		 */
		Group wsdlOptionsGroup = new Group(container, SWT.NULL);
		wsdlOptionsGroup.setText(Messages.WSDLOptions);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		wsdlOptionsGroup.setLayoutData(data);
		layout = GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5);
		layout.generateLayout(wsdlOptionsGroup);
		
		this.embedImportedContents = new Button(wsdlOptionsGroup, SWT.CHECK);
		this.embedImportedContents.setText(Messages.EmbedWSDLContents);
		this.embedImportedContents.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				service.setEmbedWSDLImports(embedImportedContents.getSelection());
				validate();
				getWizard().getContainer().updateButtons();
			}
		});
		
		layout = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5);
		// The layout is generated again after the WSDL group is added, so that group is included
		// in the container's layout.
		layout.generateLayout(container);
		
		// Brings the HTTP method options and descriptor flags into line with the default SOAP
		// selection before the page is shown.
		updateOptions();

	}

	/**
	 * Adjusts the HTTP method options to the selected service type.
	 */
	private void updateOptions() {
		/*
		 * A SOAP service doesn't offer PUT or DELETE.
		 */
		if (soapButton.getSelection()) {
			// Example: with all four boxes selected and SOAP chosen, the descriptor ends with GET
			// true, POST true, PUT false and DELETE false; GET and POST keep whatever the user
			// set.
			httpPutButton.setSelection(false);
			httpPutButton.setEnabled(false);
			httpDeleteButton.setSelection(false);
			httpDeleteButton.setEnabled(false);
		}

		/*
		 * If a REST service, then enable PUT and DELETE options.
		 */
		if (restButton.getSelection()) {
			// Choosing REST reselects PUT and DELETE, because SOAP had cleared and disabled them;
			// GET and POST are left as they are.
			httpPutButton.setEnabled(true);
			httpPutButton.setSelection(true);
			httpDeleteButton.setEnabled(true);
			httpDeleteButton.setSelection(true);
		}

		/*
		 * Save the HTTP Method flags.
		 */
		this.service.setIsHttpGet(httpGetButton.getSelection());
		this.service.setIsHttpPut(httpPutButton.getSelection());
		this.service.setIsHttpPost(httpPostButton.getSelection());
		this.service.setIsHttpDelete(httpDeleteButton.getSelection());
	}

	private void createControlDecoration(Control control) {
		// The decoration sits at the control's top-left, uses the registry's standard error image,
		// and starts hidden; the wizard shows the name one when the name already exists at the
		// provider.
		ControlDecoration decoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		decoration.setImage(fieldDecoration.getImage());
		decoration.hide();
		// The map is keyed by control, so a second call for the same control would replace its
		// earlier entry.
		decoratorMap.put(control, decoration);
	}

	// User data validations
	public boolean validate() {
		// Checks run in order (name not empty, name accepted for the provider, endpoint not empty)
		// and stop at the first failure, so true is returned only when all three pass.
		boolean result = false;
		String text = null;
		ControlDecoration decoration = null;

		// Name
		text = nameText.getText();
		decoration = decoratorMap.get(nameText);
		result = NotEmptyValidator.validateWizard(this, decoration, Messages.Name, text);
		if (result == false) {
			return result;
		}
		else {
			// Both name checks share the name field's decoration.
			result = WebServiceNameValidator.validateWizard(this, decoration, this.service.getProvider(), Messages.Name, text);
			if (result == false) {
				return result;
			}
		}

		// Endpoint URL
		text = endpointUrlText.getText();
		result = NotEmptyValidator.validateWizard(this, decoratorMap.get(endpointUrlText), Messages.Endpoint_URL, text);
		if (result == false) {
			return result;
		}

		return result;
	}

	/**
	 * The wizard uses this to flag a duplicate name; it is null before createControl has run.
	 */
	public ControlDecoration getNameDecoration() {
		return this.decoratorMap.get(this.nameText);
	}


}
