/*
 * Edits the properties of one FieldDescriptor, or writes shared properties to several selected
 * descriptors at once, in a JFace title-area dialog. createDialogArea builds a two-column form
 * with an error decoration for each control. createButtonsForButtonBar then fills the controls
 * from the descriptor, sets which association rows are visible and runs the first validation.
 * Every edit re-runs valid(), which enables OK only when all checks on present and visible fields
 * pass, and okPressed copies the control values into the descriptor or descriptors. In multi-edit
 * mode the name and attribute-number rows are never created, so nothing reads or writes them.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.FieldDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.utilities.ProviderUtility;
import com.soltanor.mv.tool.validator.NotEmptyValidator;
import com.soltanor.mv.tool.validator.NumericValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FieldDialog extends TitleAreaDialog {

  /**
   * Seeds the form. In multi-edit mode okPressed reassigns it to each selected descriptor in turn,
   * so afterwards getDescriptor returns the last one written.
   */
  private FieldDescriptor descriptor;
  private Text nameText;
  private Text attributeText;
  private Combo associationCombo;
  private Combo subAssociationCombo;
  private Combo typeCombo;
  private Combo dataTypeCombo;
  private Label associationLabel;
  private Label subAssociationLabel;

  /**
   * Maps each form control to the error decoration created for it, so valid() can hand the
   * matching decoration to a validator.
   */
  private HashMap<Control, ControlDecoration> decoratorMap =
      new HashMap<Control, ControlDecoration>();

  /**
   * Kept as a field so updateControlStatus can re-lay out the form after showing rows.
   */
  private Composite bottom;

  /**
   * True only through the four-argument constructor. It drops the name and attribute rows and
   * switches okPressed to updating selectedDescriptors.
   */
  private boolean multiEdit;

  private List<FieldDescriptor> selectedDescriptors;

  /**
   * All known descriptors; createDialogArea reads them only to offer existing association and
   * sub-association values as combo choices.
   */
  private List<FieldDescriptor> descriptors;

  /**
   * Single-descriptor mode. selectedDescriptors stays null, and okPressed reads it only in
   * multi-edit mode.
   */
  public FieldDialog(Shell shell, FieldDescriptor descriptor, List<FieldDescriptor> descriptors) {
    super(shell);

    this.descriptor = descriptor;
    this.descriptors = descriptors;
    this.selectedDescriptors = null;
    this.multiEdit = false;
  }

  /**
   * Multi-edit mode: descriptor only seeds the shared fields, and okPressed writes to every entry
   * of selectedDescriptors.
   */
  public FieldDialog(Shell shell, FieldDescriptor descriptor,  List<FieldDescriptor> descriptors, List<FieldDescriptor> selectedDescriptors) {
    super(shell);

    this.descriptor = descriptor;
    this.descriptors = descriptors;
    this.selectedDescriptors = selectedDescriptors;
    this.multiEdit = true;
  }

  /**
   * The validators look decorations up by control, in this dialog's own map.
   */
  private void createControlDecoration(Control control) {
    // Error decoration, hidden until validation fails
    ControlDecoration deco = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
    deco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
        .getImage());
    deco.hide();

    decoratorMap.put(control, deco);
  }

  @Override
  protected Control createContents(Composite parent) {
    Control contents = super.createContents(parent);

    setMessage(Messages.FieldDialog_Description);
    setTitle(Messages.FieldDialog_Title);

    getShell().setText(Messages.FieldDialog_Shell_Title);

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);

    // Child composite holding the two-column form
    bottom = new Composite(parentComposite, SWT.NONE);
    // Two columns give label-then-field rows, with 10 pixels of horizontal and 5 of vertical
    // spacing.
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(bottom);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    bottom.setLayoutData(data);

    // The name and attribute rows are built only for single edits, so nameText and attributeText
    // stay null in multi-edit mode; setValues and valid() guard every use of them with the same
    // flag.
    if (!multiEdit) {
      new Label(bottom, SWT.NONE).setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[0]);
      nameText = new Text(bottom, SWT.BORDER);
      GridData textData = new GridData(GridData.FILL_HORIZONTAL);
      nameText.setLayoutData(textData);
      createControlDecoration(nameText);
      nameText.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          valid();
        }

      });

      new Label(bottom, SWT.NONE).setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[1]);
      attributeText = new Text(bottom, SWT.BORDER);
      GridData keyNameData = new GridData(GridData.FILL_HORIZONTAL);
      attributeText.setLayoutData(keyNameData);
      createControlDecoration(attributeText);
      attributeText.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          valid();
        }

      });
    }

    new Label(bottom, SWT.NONE).setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[2]);
    // Read-only, so the data type can only be one of the entries returned by
    // ProviderUtility.getTypes().
    dataTypeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
    dataTypeCombo.setItems(ProviderUtility.getTypes().toArray(new String[ProviderUtility.getTypes().size()]));
    GridData dndNameData3 = new GridData(GridData.FILL_HORIZONTAL);
    dataTypeCombo.setLayoutData(dndNameData3);
    createControlDecoration(dataTypeCombo);
    dataTypeCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        valid();
      }
    });

    new Label(bottom, SWT.NONE).setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[3]);
    typeCombo = new Combo(bottom, SWT.DROP_DOWN | SWT.READ_ONLY);
    typeCombo.setItems(FieldDescriptor.TYPES);
    GridData dndNameData4 = new GridData(GridData.FILL_HORIZONTAL);
    typeCombo.setLayoutData(dndNameData4);
    createControlDecoration(typeCombo);
    typeCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Visibility must be updated before validating, because valid() checks the association
        // combos only while they are visible.
        updateControlStatus();
        valid();
      }
    });

    associationLabel = new Label(bottom, SWT.NONE);
    associationLabel.setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[4]);
    // Editable combo, so the user may pick an existing association or type a new one.
    associationCombo = new Combo(bottom, SWT.DROP_DOWN);
    Set<String> associations = new HashSet<String>();
    // The loop variable shadows the descriptor field. Associations come from every descriptor
    // whose type is not TYPES[0], and the set drops duplicates: three descriptors sharing one
    // association give a single choice, in no fixed order.
    for (FieldDescriptor descriptor : descriptors) {
      if (!descriptor.getType().equals(FieldDescriptor.TYPES[0])) {
        associations.add(descriptor.getAssociation());
      }
    }
    // With no matches the combo gets no items but still accepts typed text.
    if (associations.size() > 0) {
      associationCombo.setItems(associations.toArray(new String[associations.size()]));
    }
    GridData dndNameData2 = new GridData(GridData.FILL_HORIZONTAL);
    associationCombo.setLayoutData(dndNameData2);
    createControlDecoration(associationCombo);
    associationCombo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        valid();
      }
    });

    subAssociationLabel = new Label(bottom, SWT.NONE);
    subAssociationLabel.setText(ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[5]);
    subAssociationCombo = new Combo(bottom, SWT.DROP_DOWN);
    Set<String> subAssociations = new HashSet<String>();
    // Only descriptors of type TYPES[2] contribute choices, the one type for which
    // updateControlStatus shows this row.
    for (FieldDescriptor descriptor : descriptors) {
      if (descriptor.getType().equals(FieldDescriptor.TYPES[2])) {
        subAssociations.add(descriptor.getSubAssociation());
      }
    }
    if (subAssociations.size() > 0) {
      subAssociationCombo.setItems(subAssociations.toArray(new String[subAssociations.size()]));
    }
    GridData dndNameData1 = new GridData(GridData.FILL_HORIZONTAL);
    subAssociationCombo.setLayoutData(dndNameData1);
    createControlDecoration(subAssociationCombo);
    subAssociationCombo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        valid();
      }
    });

    return parentComposite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // super creates the OK button first. valid() and the modify listeners fired by setValues call
    // getButton(OK_ID), so this order is required.
    super.createButtonsForButtonBar(parent);

    setValues();

    // Programmatic setText and select do not fire typeCombo's selection listener, so visibility
    // for the loaded type is set explicitly here, before validating.
    updateControlStatus();
    valid();
  }

  /**
   * Each setText on a text or association control fires its modify listener and so runs valid().
   * The final explicit call in createButtonsForButtonBar settles the result after all fields are
   * filled.
   */
  private void setValues() {
    if (!multiEdit) {
      if (descriptor.getName() != null) {
        nameText.setText(descriptor.getName());
      }
      // The attribute number is shown as decimal text, so 42 becomes "42"; okPressed parses it
      // back with Integer.parseInt.
      attributeText.setText(String.valueOf(descriptor.getAttributeNumber()));
    }
    if (descriptor.getDataType() != null) {
      dataTypeCombo.setText(descriptor.getDataType());
    }
    else {
      // A null data type falls back to the first entry of the list, and typeCombo below follows
      // the same rule.
      dataTypeCombo.select(0);
    }
    if (descriptor.getType() != null) {
      typeCombo.setText(descriptor.getType());
    }
    else {
      typeCombo.select(0);
    }
    if (descriptor.getAssociation() != null) {
      associationCombo.setText(descriptor.getAssociation());
    }
    if (descriptor.getSubAssociation() != null) {
      subAssociationCombo.setText(descriptor.getSubAssociation());
    }
  }

  /**
   * Hides all association rows, then shows them by type. TYPES[1] shows only the association row,
   * TYPES[2] shows both rows, and any other type leaves both hidden. moveBelow keeps the rows
   * directly after the type combo in the grid's child order.
   */
  private void updateControlStatus() {
    String type = typeCombo.getText();

    associationLabel.setVisible(false);
    subAssociationLabel.setVisible(false);
    associationCombo.setVisible(false);
    subAssociationCombo.setVisible(false);

    if (type.equals(FieldDescriptor.TYPES[1])) {
      associationLabel.moveBelow(typeCombo);
      associationCombo.moveBelow(associationLabel);
      subAssociationLabel.moveBelow(associationCombo);
      subAssociationCombo.moveBelow(subAssociationLabel);

      associationLabel.setVisible(true);
      associationCombo.setVisible(true);

      // Re-lays out the composite so the newly shown row takes its place in the grid.
      bottom.layout();
    }
    else if (type.equals(FieldDescriptor.TYPES[2])) {
      associationLabel.moveBelow(typeCombo);
      associationCombo.moveBelow(associationLabel);
      subAssociationLabel.moveBelow(associationCombo);
      subAssociationCombo.moveBelow(subAssociationLabel);

      associationLabel.setVisible(true);
      associationCombo.setVisible(true);
      subAssociationLabel.setVisible(true);
      subAssociationCombo.setVisible(true);
    }
  }

  public FieldDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Disables OK, then runs the checks in order and returns at the first failure, leaving OK
   * disabled. OK is re-enabled only when every check on a present or visible field passes.
   */
  private boolean valid() {
    getButton(IDialogConstants.OK_ID).setEnabled(false);

    if (!multiEdit) {
      String value = nameText.getText();
      if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(nameText), ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[0], value)) {
        return false;
      }

      value = attributeText.getText();
      ControlDecoration deco = decoratorMap.get(attributeText);
      if (!NotEmptyValidator.validateDialog(this, deco, ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[1],
          value)) {
        return false;
      }
      // The value must be numeric within 0 and 65535, the upper bound being Short.MAX_VALUE * 2 +
      // 1 = 32767 * 2 + 1. Both checks on this field share one decoration.
      if (!NumericValidator.validateDialog(this, deco, ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[1],
          value, 0, Short.MAX_VALUE * 2 + 1)) {
        return false;
      }
    }

    // Hidden combos are skipped, so an empty association does not block OK when the selected type
    // does not use it.
    if (associationCombo.getVisible()) {
      String text = associationCombo.getText();
      if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(associationCombo), ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[4], text)) {
        return false;
      }
    }
    if (subAssociationCombo.getVisible()) {
      String text = subAssociationCombo.getText();
      if (!NotEmptyValidator.validateDialog(this, decoratorMap.get(subAssociationCombo), ViewerConstants.DYNAMIC_ARRAY_COLUMN_NAMES[5], text)) {
        return false;
      }
    }

    getButton(IDialogConstants.OK_ID).setEnabled(true);

    return true;
  }

  @Override
  protected void okPressed() {
    // Writes only the four shared fields to each selected descriptor and leaves their names and
    // attribute numbers unchanged. Hidden association combos are written too, with whatever text
    // they hold.
    if (multiEdit) {
      for (Iterator<FieldDescriptor> it = selectedDescriptors.iterator(); it.hasNext();) {
        descriptor = it.next();

        descriptor.setDataType(dataTypeCombo.getText());
        descriptor.setType(typeCombo.getText());
        descriptor.setAssociation(associationCombo.getText());
        descriptor.setSubAssociation(subAssociationCombo.getText());
      }
    }
    else {
      descriptor.setName(nameText.getText());
      // OK is enabled only after this text has passed the numeric check in valid().
      descriptor.setAttributeNumber(Integer.parseInt(attributeText.getText()));
      descriptor.setDataType(dataTypeCombo.getText());
      descriptor.setType(typeCombo.getText());
      descriptor.setAssociation(associationCombo.getText());
      descriptor.setSubAssociation(subAssociationCombo.getText());
    }

    // super closes the dialog with OK status once the descriptors are updated.
    super.okPressed();
  }

}
