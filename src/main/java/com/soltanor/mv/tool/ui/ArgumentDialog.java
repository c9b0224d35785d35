/*
 * Builds a JFace title-area dialog that either edits one argument descriptor in full or applies
 * shared settings to a list of descriptors at once. The controls are built in createDialogArea and
 * filled from the descriptor once the button bar exists. Each modify listener reruns valid, which
 * enables OK only when the required fields for the current state pass. The binding mode combo
 * drives updateLayout, which shows either the data type row or the dynamic array name row and
 * reorders it. On OK the field texts are converted back to enum values and written into the
 * descriptor or into each list entry.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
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

/*
 * This is the main dialog window used to implement the user interface for the
 * argument definition window
 */
public class ArgumentDialog extends TitleAreaDialog {

    // holds the work area field to be validated
    private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

    // holds the fields used for the input
    private ArgumentDescriptor descriptor;
    /**
     * Created only in single-edit mode and null when multiEdit is true, so every use of argText
     * and nameText sits behind a check of that flag.
     */
    private Text argText;
    private Text nameText;
    private Combo usageCombo;
    private Combo bindingModeCombo;
    /**
     * Always created but hidden at first; updateLayout decides which of these rows is visible.
     */
    private Combo dataTypeCombo;
    private Text dynamicArrayNameText;
    private Label dataTypeLabel;
    private Label dynamicArrayNameLabel;
    // kept as a field because the layout may change
    private Composite bottom;
    /**
     * Entries that okPressed overwrites in multi-edit mode; null in single-edit mode.
     */
    private List<ArgumentDescriptor> argumentList;
    private boolean multiEdit;

    // constructors
    public ArgumentDialog(Shell parentShell, ArgumentDescriptor descriptor,
            WebServiceOperationDescriptor operation) {
        // Single-edit form: the descriptor's number and name are shown and edited along with the
        // shared fields, and OK writes straight into this descriptor.
        super(parentShell);
        this.descriptor = descriptor;
        // now this is a single edit call
        this.argumentList = null;
        multiEdit = false;
    }

    /**
     * Multi-edit form: the descriptor only supplies the starting values, the number and name rows
     * are never built, and OK writes into every entry of argumentList instead.
     */
    public ArgumentDialog(Shell parentShell, ArgumentDescriptor descriptor,
            WebServiceOperationDescriptor operation,
            List<ArgumentDescriptor> argumentList) {
        super(parentShell);
        this.descriptor = descriptor;
        this.argumentList = argumentList;
        // this is multiedit
        multiEdit = true;
    }

    // create the control decorations
    private void createControlDecoration(Control toBeDecorated) {

        // The decoration sits at the top-left of the control with the standard error icon and
        // starts hidden; it is stored by control so valid can hand the matching one to the
        // validators.
        ControlDecoration decora = new ControlDecoration(toBeDecorated,
                SWT.LEFT | SWT.TOP);
        decora.setImage(FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                .getImage());
        decora.hide();

        decoratorMap.put(toBeDecorated, decora);

    }

    // initial dialog setup
    @Override
    protected Control createContents(Composite parent) {

        // Title, message and shell text are set only after super has built the title area and the
        // rest of the dialog, so there is somewhere to show them.
        Control contents = super.createContents(parent);

        setMessage("Please provide information for the argument");

        setTitle("Define Argument");

        getShell().setText("Argument Definition");

        return contents;

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // A two-column grid in which each label is followed by its input, so the order of the
        // children decides which row each pair lands on.
        bottom = new Composite(area, SWT.NONE);
        // set up the layout
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5)
                .generateLayout(bottom);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        bottom.setLayoutData(data);

        Label label;

        // is this a single edit?
        if (!multiEdit) {
            // this is for a single edit
            label = new Label(bottom, SWT.NONE);
            // The same column-name index is passed to the validators in valid, so the label and
            // its error text stay matched.
            label.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[0]);
            argText = new Text(bottom, SWT.BORDER);
            data = new GridData(GridData.FILL_HORIZONTAL);
            argText.setLayoutData(data);

            // add decoration
            createControlDecoration(argText);

            argText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    valid();
                }

            });

            label = new Label(bottom, SWT.NONE);
            label.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[1]);
            nameText = new Text(bottom, SWT.BORDER);
            data = new GridData(GridData.FILL_HORIZONTAL);
            nameText.setLayoutData(data);

            // add decoration
            createControlDecoration(nameText);

            nameText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    valid();
                }

            });

        }

        label = new Label(bottom, SWT.NONE);
        label.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[2]);
        usageCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        usageCombo.setLayoutData(data);
        // The read-only combo is filled from ProviderUtility, and select(0) gives it a starting
        // value; setValues may replace it later.
        usageCombo.setItems(ProviderUtility.getUsages().toArray(
                new String[ProviderUtility.getUsages().size()]));
        usageCombo.select(0);

        // add decoration
        createControlDecoration(usageCombo);

        usageCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                valid();
            }

        });

        label = new Label(bottom, SWT.NONE);
        label.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[3]);
        bindingModeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        bindingModeCombo.setLayoutData(data);
        bindingModeCombo.setItems(ProviderUtility.getBindingModes().toArray(
                new String[ProviderUtility.getBindingModes().size()]));
        bindingModeCombo.select(0);

        // add decoration
        createControlDecoration(bindingModeCombo);

        // Binding mode calls updateLayout rather than valid, because changing it changes which
        // rows are shown; updateLayout ends by calling valid itself.
        bindingModeCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                updateLayout();
            }

        });

        // Hidden until updateLayout finds the binding mode that needs a data type.
        dataTypeLabel = new Label(bottom, SWT.NONE);
        dataTypeLabel.setVisible(false);
        dataTypeLabel.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[4]);
        dataTypeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
        dataTypeCombo.setVisible(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        dataTypeCombo.setLayoutData(data);
        dataTypeCombo.setItems(ProviderUtility.getTypes().toArray(
                new String[ProviderUtility.getTypes().size()]));
        dataTypeCombo.select(0);

        // add decoration
        createControlDecoration(dataTypeCombo);

        dataTypeCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                valid();
            }

        });

        dynamicArrayNameLabel = new Label(bottom, SWT.NONE);
        dynamicArrayNameLabel.setVisible(false);
        dynamicArrayNameLabel.setText(ViewerConstants.SUBROUTINE_COLUMN_NAMES[5]);
        dynamicArrayNameText = new Text(bottom, SWT.BORDER);
        dynamicArrayNameText.setVisible(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        dynamicArrayNameText.setLayoutData(data);

        // add decoration
        createControlDecoration(dynamicArrayNameText);

        dynamicArrayNameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                valid();
            }

        });

        return area;
    }

    // update the layout
    private void updateLayout() {
        // turn off
        dataTypeLabel.setVisible(false);
        dataTypeCombo.setVisible(false);
        dynamicArrayNameLabel.setVisible(false);
        dynamicArrayNameText.setVisible(false);

        // do we need something on?
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_0.toString())) {

            dataTypeLabel.setVisible(true);
            dataTypeCombo.setVisible(true);
            // Hidden controls still take grid cells, so the visible pair is moved in front of the
            // hidden one to sit right under binding mode. For example, with VALUE_1 the array name
            // label and text move above the data type label, giving the order binding mode, array
            // name, then the empty data type cells.
            dataTypeCombo.moveAbove(dynamicArrayNameLabel);
            dataTypeLabel.moveAbove(dataTypeCombo);

        } else if (bindingModeCombo.getText().equals(
                BindingMode.VALUE_1.toString())) {

            dynamicArrayNameLabel.setVisible(true);
            dynamicArrayNameText.setVisible(true);
            dynamicArrayNameText.moveAbove(dataTypeLabel);
            dynamicArrayNameLabel.moveAbove(dynamicArrayNameText);
        }

        // redo the layout
        bottom.layout();

        // Revalidates because the set of required fields depends on the binding mode.
        valid();
    }

    // create the buttons
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // super creates OK and Cancel first. setValues must run after that, because its setText
        // calls can fire the modify listeners, and valid calls getButton(OK).
        super.createButtonsForButtonBar(parent);
        // set the default values
        setValues();
        updateLayout();
    }

    private void setValues() {

        // is this a single edit?
        if (!multiEdit) {

            // A null name leaves the field empty, which valid then reports as missing.
            if (this.descriptor.getName() != null) {
                nameText.setText(this.descriptor.getName());
            }

            // The number is always written, so a fresh descriptor shows whatever getNumber
            // returns, such as 0.
            argText.setText(String.valueOf(descriptor.getNumber()));
        }

        if (this.descriptor.getUsage() != null) {
            // setText on a read-only combo selects the matching item, and leaves the current
            // selection if no item matches.
            usageCombo.setText(this.descriptor.getUsage().toString());
        }

        if (this.descriptor.getBindingMode() != null) {
            bindingModeCombo.setText(this.descriptor.getBindingMode().toString());
        }

        if (this.descriptor.getType() != null) {
            dataTypeCombo.setText(this.descriptor.getType().toString());
        }

        if (this.descriptor.getDynamicArrayName() != null) {
            dynamicArrayNameText.setText(this.descriptor.getDynamicArrayName());
        }

    }

    /**
     * Returns the same object passed to the constructor; in single-edit mode okPressed has changed
     * it in place.
     */
    public ArgumentDescriptor getArgumentDescriptor() {
        return this.descriptor;
    }

    // method to validate the user input fields
    private boolean valid() {

        // OK is disabled first, and each failed check returns early with it still off. Only the
        // first failure is reported, in this order: argument number, name, then the data type or
        // array name.
        getButton(IDialogConstants.OK_ID).setEnabled(false);

        // is this a single valued thing?
        if (!multiEdit) {

            String argNumber = argText.getText();

            ControlDecoration decoration = decoratorMap.get(argText);

            if (!NotEmptyValidator.validateDialog(
                    this,
                    decoration,
                    ViewerConstants.SUBROUTINE_COLUMN_NAMES[0],
                    argNumber)) {
                return false;
            }

            // Uses the same decoration as the empty check and the bounds 0 and 65535. For example,
            // "70000" passes the empty check, fails here, and the name is never checked.
            if (!NumericValidator.validateDialog(
                    this,
                    decoration,
                    ViewerConstants.SUBROUTINE_COLUMN_NAMES[0],
                    argNumber,
                    0,
                    65535)) {
                return false;
            }

            String name = nameText.getText();

            if (!NotEmptyValidator.validateDialog(
                    this,
                    decoratorMap.get(nameText),
                    ViewerConstants.SUBROUTINE_COLUMN_NAMES[1],
                    name)) {
                return false;
            }
        }

        // Only the field for the current binding mode is required; every other mode needs neither
        // the data type nor the array name.
        if (bindingModeCombo.getText().equals(BindingMode.VALUE_0.toString())) {

            // make sure the data type is entered
            String dataType = dataTypeCombo.getText();

            if (!NotEmptyValidator.validateDialog(
                    this,
                    decoratorMap.get(dataTypeCombo),
                    ViewerConstants.SUBROUTINE_COLUMN_NAMES[4],
                    dataType)) {
                return false;
            }

        }

        if (bindingModeCombo.getText().equals(BindingMode.VALUE_1.toString())) {

            // make sure the array name is entered
            String arrayName = dynamicArrayNameText.getText();

            if (!NotEmptyValidator.validateDialog(
                    this,
                    decoratorMap.get(dynamicArrayNameText),
                    ViewerConstants.SUBROUTINE_COLUMN_NAMES[5],
                    arrayName)) {
                return false;
            }

        }

        getButton(IDialogConstants.OK_ID).setEnabled(true);

        return true;
    }

    @Override
    protected void okPressed() {

        // Multi-edit copies the same usage, binding mode, type and array name into every entry and
        // keeps each entry's own number and name. Hidden fields are still saved, and valueOf needs
        // each combo text to equal an enum constant name exactly.
        if (this.multiEdit) {

            // we are editing multiple items
            for (ArgumentDescriptor oldDescriptor : this.argumentList) {

                oldDescriptor.setUsage(Usage.valueOf(usageCombo.getText()));
                oldDescriptor.setBindingMode(BindingMode.valueOf(bindingModeCombo.getText()));
                oldDescriptor.setType(Type.valueOf(dataTypeCombo.getText()));
                oldDescriptor.setDynamicArrayName(dynamicArrayNameText.getText());

            }

        } else {

            // process the basics
            this.descriptor.setNumber(Integer.parseInt(argText.getText()));
            // The parseInt above relies on valid having accepted the number before OK could be
            // enabled.
            this.descriptor.setName(nameText.getText());
            this.descriptor.setUsage(Usage.valueOf(usageCombo.getText()));
            this.descriptor.setBindingMode(BindingMode.valueOf(bindingModeCombo.getText()));
            this.descriptor.setType(Type.valueOf(dataTypeCombo.getText()));
            this.descriptor.setDynamicArrayName(dynamicArrayNameText.getText());

        }
        // Sets the OK return code and closes the dialog, after the descriptors have already been
        // updated.
        super.okPressed();
    }

}
