/*
 * Provides a wizard page where the user chooses whether an operation is backed by an AQL statement
 * or a subroutine, and, for REST services, chooses the default content type. Each radio button
 * writes its choice straight into the shared operation descriptor and then asks the container to
 * update its buttons, so Next and Finish follow the selection. valid and getType read the radio
 * buttons rather than the descriptor. The wizard compares the label returned by getType with the
 * choice arrays to decide which page comes next.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CreateOperationTypePage extends WizardPage
{
	private WebServiceOperationDescriptor operation;
	private Button aqlStatementButton;
	private Button subroutineButton;
	private Button jsonContentTypeButton;
	private Button xmlContentTypeButton;
	/**
	 * The flag is boxed and is unboxed when the controls are built.
	 */
	private Boolean isRest;
	
	public CreateOperationTypePage(WebServiceOperationDescriptor operation, boolean isRest, boolean isNewClass)
	{
		super(Messages.CreateOperationTypePage_Create_Operation_Type_Page);
		this.operation = operation;
		this.isRest = isRest;
		String pageTitle = isRest ? Messages.CreateResourceTypePage_Page_Title : Messages.CreateOperationTypePage_Page_Title;
		String pageDescription = isRest  ? Messages.CreateResourceTypePage_Page_Description : Messages.CreateOperationTypePage_Page_Description;
		setTitle(pageTitle);
		setDescription(pageDescription);
	}

	@Override
	public void createControl(Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);
		
		final Group group = new Group(composite, SWT.NONE);
		String groupText = isRest.booleanValue() ? Messages.Web_Service_Resource : Messages.Web_Service_Operation;
		group.setText(groupText);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		group.setLayoutData(data);
		GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(group);
		
		// Entry 0 labels the AQL button and entry 1 the subroutine button, and getType returns
		// these labels for the wizard to compare against the same arrays.
		String[] choices = isRest.booleanValue() ? WebServiceOperationDescriptor.REST_CHOICES : WebServiceOperationDescriptor.SOAP_CHOICES;
		
		// Neither type button starts selected, so valid stays false until the user clicks one.
		aqlStatementButton = new Button(group, SWT.RADIO);
		aqlStatementButton.setText(choices[0]);
		aqlStatementButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				CreateOperationTypePage.this.operation.setOperationType(OperationType.AQL);
				// The wizard's Next and Finish state depends on the operation type, so the buttons
				// are re-evaluated after each change.
				CreateOperationTypePage.this.getWizard().getContainer().updateButtons();
			}
		});
		subroutineButton = new Button(group, SWT.RADIO);
		subroutineButton.setText(choices[1]);
		subroutineButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{	
				CreateOperationTypePage.this.operation.setOperationType(OperationType.SUB);
				CreateOperationTypePage.this.getWizard().getContainer().updateButtons();
			}
		});
		
		// The content type group exists only for REST, so the two content buttons stay null for
		// SOAP services.
		if (isRest)
		{
			Group group_1 = new Group(composite, SWT.NONE);
			group_1.setText(Messages.Web_Service_Resource_Default_ContentType);
			GridData data_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			group_1.setLayoutData(data_1);
			GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(group_1);

			jsonContentTypeButton = new Button(group_1, SWT.RADIO);
			jsonContentTypeButton.setText(Messages.Web_Service_Resource_JSON_ContentType);
			jsonContentTypeButton.setSelection(true);
			// JSON is set both on the button and in the descriptor, so the descriptor matches the
			// visible default even if the user never clicks.
			this.operation.setDefaultContentType(WebServiceOperationDescriptor.CONTENT_TYPE_JSON);
			jsonContentTypeButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					CreateOperationTypePage.this.operation.setDefaultContentType(WebServiceOperationDescriptor.CONTENT_TYPE_JSON);
					CreateOperationTypePage.this.getWizard().getContainer().updateButtons();
				}
			});
			xmlContentTypeButton = new Button(group_1, SWT.RADIO);
			xmlContentTypeButton.setText(Messages.Web_Service_Resource_XML_ContentType);
			xmlContentTypeButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{	
					CreateOperationTypePage.this.operation.setDefaultContentType(WebServiceOperationDescriptor.CONTENT_TYPE_XML);
					CreateOperationTypePage.this.getWizard().getContainer().updateButtons();
				}
			});
		}

	}
	
    /**
     * Returns true when either type button is selected. It needs createControl to have run first,
     * because the buttons are created there.
     */
    public boolean valid()
    {
        if ((!aqlStatementButton.getSelection() && !subroutineButton.getSelection()))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the label of the selected type button, or an empty string when neither is selected.
     * An empty string matches no choice, so the wizard's getNextPage returns null.
     */
    public String getType()
    {
        String type = "";
        
        if (aqlStatementButton.getSelection()) type = aqlStatementButton.getText();
        if (subroutineButton.getSelection()) type = subroutineButton.getText();
        
        return type;
    }
}
