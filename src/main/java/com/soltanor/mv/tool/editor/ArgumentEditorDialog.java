/*
 * A title-area dialog that edits one argument descriptor, or applies one set of usage, binding
 * mode, type and dynamic array values to a list of selected arguments. createDialogArea builds the
 * fields and loads the known dynamic array names. createButtonsForButtonBar then fills the fields
 * from the descriptor and calls updateLayout, which shows either the type row or the dynamic array
 * row for the chosen binding mode. Each field's modify listener ends in valid(), which keeps OK
 * disabled until the visible required fields pass. okPressed may first create a missing dynamic
 * array through TLUtil, then writes the field values back.
 */
package com.soltanor.mv.tool.editor;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Argument Editor Dialog Box
 */
public class ArgumentEditorDialog extends TitleAreaDialog {
    // decorations used to show validation errors
    private HashMap<Control, ControlDecoration> decoratorMap =
            new HashMap<Control, ControlDecoration>(); 

    /**
     * In single edit this descriptor fills the fields and receives the results in place; in multi
     * edit it only supplies the initial field values, and the results go to argumentList instead.
     */
    private ArgumentDescriptor descriptor;

    // names of the fields on the dialog
    private Text argText;
    /**
     * Stays null in multi edit because the row is never created, so setValues, valid and okPressed
     * must only touch this and nameText when multiEdit is false.
     */
    private Text nameText;
    private Combo usageCombo;
    private Combo bindingModeCombo;
    private Combo dataTypeCombo;
    /**
     * Created without READ_ONLY so a name that is not in the list can be typed; okPressed then
     * offers to create that array.
     */
    private Combo dynamicArrayNameCombo;
    private Label dataTypeLabel;
    private Label dynamicArrayNameLabel;
    /**
     * Two-column grid of label/control pairs; updateLayout reorders its children and lays it out
     * again when the binding mode changes.
     */
    private Composite bottom;
    
    /**
     * Supplies the provider and operation that TLUtil needs to list and to create dynamic arrays.
     */
    private WebServiceOperationDescriptor operation;
    // list of all possible dynamic array names
    private List<String> arrayNames = new ArrayList<String>(); 
    /**
     * List of ArgumentDescriptors to Operate on from multi edit
     */
    private List<ArgumentDescriptor> argumentList;
    
    /**
     * Whether the argument number and name are hidden.
     * 
     * When only usage, binding mode, type, and dynamic array fields are editable, 
     * it's called multi-edit because it applies to more than one arguments.
     */
    private boolean multiEdit;

    /**
     * Constructor for single edit
     * 
     * @param parentShell
     *            parentShell for the dialog
     * @param descriptor
     *            ArgumentDescriptor for editing
     * @param operation 
     *            operation the argument belongs to
     */
    public ArgumentEditorDialog(Shell parentShell,
            ArgumentDescriptor descriptor, WebServiceOperationDescriptor operation) {
        super(parentShell);
        this.descriptor = descriptor;
        this.operation = operation;
        // A null argumentList together with multiEdit false makes createDialogArea build the
        // number and name rows.
        argumentList = null;
        multiEdit = false;
    }

    /**
     * Constructor for multi edit
     * 
     * @param parentShell
     *            parentShell parentShell for the dialog
     * @param descriptor
     *            ArgumentDescriptor for editing
     * @param operation 
     *            operation the arguments belong to
     * @param selectedArgs
     *            List of args to be edited
     */
    public ArgumentEditorDialog(Shell parentShell,
            ArgumentDescriptor descriptor, WebServiceOperationDescriptor operation, List<ArgumentDescriptor> selectedArgs) {
        super(parentShell);
        this.descriptor = descriptor;
        this.operation = operation;
        // The caller's list is kept by reference, and okPressed sets its values directly on each
        // element.
        argumentList = selectedArgs;
        multiEdit = true;
    }

    // creates control decoration to support validation
    private void createControlDecoration(Control xfield) {
        // Starts hidden and is stored keyed by its control, so valid() can pass the matching
        // decoration to each validator.
        ControlDecoration decoration =  new ControlDecoration(xfield, SWT.TOP | SWT.LEFT);
        decoration.setImage (FieldDecorationRegistry.getDefault().getFieldDecoration
                (FieldDecorationRegistry.DEC_ERROR).getImage());
        decoration.hide();
        decoratorMap.put(xfield, decoration);
    }

    @Override
    protected Control createContents(Composite parent) {
        // Title and message are set after super.createContents because the title area is built
        // there.
        Control contents = super.createContents(parent);
        setMessage("Please provide information for the argument");
        setTitle("Define Argument");
        getShell().setText("Argument Definition");

        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite contents = (Composite) super.createDialogArea(parent);

        // create the bottom part of the dialog which will be changed according to the context
        bottom = new Composite(contents, SWT.NONE);
        // Two columns pair each label with its control, one row per field, which is the child
        // order that updateLayout relies on when it moves rows.
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(bottom);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        bottom.setLayoutData(layoutData);

        // The argument number and name fields are only available for single edit 
        if (!multiEdit) {
	        // Number and name rows exist only for single edit, since one number and name cannot
	        // apply to several arguments.
	        new Label(bottom, SWT.NONE).setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[0]);
	        argText = new Text(bottom, SWT.BORDER);
	        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	        argText.setLayoutData(gridData);
	        createControlDecoration(argText);
	        argText.addModifyListener(new ModifyListener() {
	            
	            public void modifyText(ModifyEvent arg0) {
	                valid();
	            }
	        });
	        
	        new Label(bottom, SWT.NONE).setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[1]);
	        nameText = new Text(bottom, SWT.BORDER);
	        gridData = new GridData(GridData.FILL_HORIZONTAL);
	        nameText.setLayoutData(gridData);
	        createControlDecoration(nameText); 
	        nameText.addModifyListener(new ModifyListener() {
	            
	            public void modifyText(ModifyEvent arg0) {
	                valid();
	            }
	        });
        }

        new Label(bottom, SWT.NONE).setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[2]);
        usageCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        usageCombo.setLayoutData(gridData);
        usageCombo.setItems(ProviderUtility.getUsages().toArray(new String[ProviderUtility.getUsages().size()]));
        // Selecting the first item gives the read-only combo a value even when the descriptor has
        // no usage.
        usageCombo.select(0);
        createControlDecoration(usageCombo);
        usageCombo.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent arg0) {
                valid();
            }
        });

        new Label(bottom, SWT.NONE).setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[3]);
        bindingModeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        bindingModeCombo.setLayoutData(gridData);
        bindingModeCombo.setItems(ProviderUtility.getBindingModes().toArray(new String[ProviderUtility.getBindingModes().size()]));
        bindingModeCombo.select(0);
        createControlDecoration(bindingModeCombo);
        bindingModeCombo.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent arg0) {
                // Changing the binding mode swaps the visible row and revalidates, because which
                // field is required depends on the mode.
                updateLayout();
            }
        });

        dataTypeLabel = new Label(bottom, SWT.NONE);
        // Hidden until updateLayout finds the binding mode is simple.
        dataTypeLabel.setVisible(false);
        dataTypeLabel.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[4]);
        dataTypeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        dataTypeCombo.setVisible(false);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        dataTypeCombo.setLayoutData(gridData);
        dataTypeCombo.setItems(ProviderUtility.getTypes().toArray(new String[ProviderUtility.getTypes().size()]));
        dataTypeCombo.select(0);
        createControlDecoration(dataTypeCombo);
        dataTypeCombo.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent arg0) {
                valid();
            }
        });
        
        dynamicArrayNameLabel = new Label(bottom, SWT.NONE);
        dynamicArrayNameLabel.setVisible(false);
        dynamicArrayNameLabel.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[5]);
        dynamicArrayNameCombo = new Combo(bottom,  SWT.DROP_DOWN);
        dynamicArrayNameCombo.setVisible(false);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        dynamicArrayNameCombo.setLayoutData(gridData);
        
        // get existing dynamic arrays
        Collection<MVDynamicArrayDescriptor> arrays = null;
        // If listing fails, an error is shown and arrays stays null. The combo then starts with no
        // items but still accepts a typed name.
        try {
            arrays = TLUtil.getInstance().listDynamicArrays(operation.getProvider(), operation, null);
        }
        catch(Exception e) {
            MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
        }
        // display on the dialog in alphabetical order
        if (arrays != null) {
            for (MVDynamicArrayDescriptor name : arrays) arrayNames.add(name.getName());
        }
        // Natural String order, so it is case-sensitive: "Zeta" sorts before "alpha". okPressed
        // also uses this list to decide whether a typed name is new.
        Collections.sort(arrayNames);
        dynamicArrayNameCombo.setItems(arrayNames.toArray(new String[arrayNames.size()]));
        createControlDecoration(dynamicArrayNameCombo);
        dynamicArrayNameCombo.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent arg0) {
                valid();
            }
        });

        
        return contents;
    }

    /**
     * Updates the position of the bottom widgets and hides widgets that should not show up
     */
    private void updateLayout() {
        // Hides both optional rows first, then shows only the pair that matches the binding mode.
        // Any other text leaves both rows hidden.
        dataTypeLabel.setVisible(false);
        dataTypeCombo.setVisible(false);
        dynamicArrayNameLabel.setVisible(false);
        dynamicArrayNameCombo.setVisible(false);
        
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_0.toString())) {
            dataTypeLabel.setVisible(true);
            dataTypeCombo.setVisible(true);
            // No exclude flag is set, so hidden controls keep their grid cells. Moving the combo
            // above the array label and then its label above the combo gives the order type label,
            // type combo, array label, array combo, which puts the visible row directly under
            // binding mode.
            dataTypeCombo.moveAbove(dynamicArrayNameLabel);
            dataTypeLabel.moveAbove(dataTypeCombo);
        }
        else if (bindingModeCombo.getText().equals(BindingMode.VALUE_1.toString())) {
            dynamicArrayNameLabel.setVisible(true);
            dynamicArrayNameCombo.setVisible(true);
            // Mirror of the simple case, giving the order array label, array combo, type label,
            // type combo.
            dynamicArrayNameCombo.moveAbove(dataTypeLabel);
            dynamicArrayNameLabel.moveAbove(dynamicArrayNameCombo);
        }
        
        // layout() applies the new visibility and order; valid() then checks against the
        // requirement of the new mode.
        bottom.layout();
        valid();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        // Must follow super.createButtonsForButtonBar: setting field text fires the modify
        // listeners, and valid() calls getButton(OK_ID), which exists only after the buttons are
        // created.
        setValues();
        updateLayout();
    }

    // sets values to the fields
    private void setValues() {
        // Number and name are skipped in multi edit because those widgets were not created. Null
        // descriptor properties leave each combo on the item selected at creation.
        if (!multiEdit) {
	        if (descriptor.getName() != null) nameText.setText(descriptor.getName());
	        // The number is shown as a decimal string, so 12 becomes "12".
	        argText.setText(String.valueOf(descriptor.getNumber()));
        }

        if (descriptor.getUsage() != null)
            usageCombo.setText(descriptor.getUsage().toString());

        if (descriptor.getBindingMode() != null)
            bindingModeCombo.setText(descriptor.getBindingMode().toString());
        
        if (descriptor.getType() != null)
            dataTypeCombo.setText(descriptor.getType().toString());
        
        if (descriptor.getDynamicArrayName() != null)
            dynamicArrayNameCombo.setText(descriptor.getDynamicArrayName());
    }

    /**
     * Gets a argument descriptor for a defined argument
     * 
     * @return ArgumentDescriptor for defined argument
     */
    public ArgumentDescriptor getArgumentDescriptor() {
        // Returns the same object given to the constructor, changed in place by okPressed in
        // single edit only.
        return this.descriptor;
    }
    
    // checks the validity of the data on the dialog, and permits or forbids dialog dismissal
    private boolean valid() {
        // OK is disabled first so that every early return leaves it disabled; only a pass through
        // every check re-enables it. Checking stops at the first failure, so later fields are not
        // checked on that pass.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        
        if (!multiEdit) {
	        // checks whether argument is not empty and has only numeric values  
	        String text = argText.getText();
	        ControlDecoration decorator = decoratorMap.get(argText);
	        if (!NotEmptyValidator.validateDialog(this, decorator, ViewerConstants.SUBROUTINE_COLUMN_NAMES[0], text)) return false;
	        // Passes the bounds 0 and 65535 to the numeric check on the argument number.
	        if (!NumericValidator.validateDialog(this, decorator, ViewerConstants.SUBROUTINE_COLUMN_NAMES[0], text, 0, 65535)) return false;
	        
	        // checks if name is not empty
	        text = nameText.getText();
	        if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(nameText), ViewerConstants.SUBROUTINE_COLUMN_NAMES[1], text)) return false;
        }
        
        // checks if type is not empty when binding mode is simple
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_0.toString())) {
            // The type is required only in simple mode, and the array name only in dynamic-array
            // mode, so the hidden field's value is never checked.
            String text = dataTypeCombo.getText();
            if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(dataTypeCombo), ViewerConstants.SUBROUTINE_COLUMN_NAMES[4], text)) return false;
        }
        
        // checks if dynamic array name is not empty when binding mode is dynamic array
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_1.toString())) {
            // Any non-empty name passes here, even one missing from arrayNames; okPressed deals
            // with names that are new.
            String text = dynamicArrayNameCombo.getText();
            // if not exists, allow to add to list
            if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(dynamicArrayNameCombo), ViewerConstants.SUBROUTINE_COLUMN_NAMES[5], text)) return false;
        }
        
        getButton(IDialogConstants.OK_ID).setEnabled(true);
        return true;
    }

    @Override
    protected void okPressed() {
        // prompts the user to create the array, if it does not exists
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_1.toString())) {
            // The name was not among the listed arrays. If the user declines creation, the method
            // returns without super.okPressed, so the dialog stays open for editing.
            if (arrayNames.indexOf(dynamicArrayNameCombo.getText()) == -1) {
                if (MessageDialog.openConfirm(getShell(), "Confirm to Create", "Do you want to create dynamic array?")) {
                    MVDynamicArrayDescriptor dyna = new MVDynamicArrayDescriptor();
                    dyna.setName(dynamicArrayNameCombo.getText());
                    boolean created = false;
                    try {
                        // If this throws, an error is shown, created stays false, and the failure
                        // branch below shows a second error and keeps the dialog open.
                        created = TLUtil.getInstance().createDynamicArray(operation.getProvider(), operation, dyna, null);
                    }
                    catch(Exception e) {
                        MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
                    }
                    if (!created) {
                        MessageDialog.openError(getShell(), "Error", "Error occured while creating the dynamic array.");
                        return;
                    }
                    else {  // refresh the tree
                        // After a successful creation, the viewer of the providers view is
                        // refreshed if that view is open on the active page.
                        ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
                        if (view != null) view.getCommonViewer().refresh();
                    }    
                }
                else return;
            }
        }
        
        // In multi edit every selected argument receives all four values, including the one for
        // the hidden row.
        if (multiEdit) {
            for (ArgumentDescriptor arg: argumentList) {
                // valueOf throws IllegalArgumentException when the combo text is not a member name
                // of the type.
                arg.setUsage(Usage.valueOf(usageCombo.getText()));
                arg.setBindingMode(BindingMode.valueOf(bindingModeCombo.getText()));
                arg.setType(Type.valueOf(dataTypeCombo.getText()));
                arg.setDynamicArrayName(dynamicArrayNameCombo.getText());
            }
        }
        else {
            // Relies on valid() having passed the numeric check, since OK is only enabled after
            // that; parseInt throws NumberFormatException on non-numeric text.
            descriptor.setNumber(Integer.parseInt(argText.getText()));
    
            descriptor.setName(nameText.getText());
    
            descriptor.setUsage(Usage.valueOf(usageCombo.getText()));
    
            descriptor.setBindingMode(BindingMode.valueOf(bindingModeCombo.getText()));
    
            descriptor.setType(Type.valueOf(dataTypeCombo.getText()));
            
            // The array name is stored whatever the binding mode, so it is also kept in simple
            // mode.
            descriptor.setDynamicArrayName(dynamicArrayNameCombo.getText());
        }


        // Sets the OK return code and closes the dialog only after the descriptors have been
        // updated.
        super.okPressed();
    }

}
