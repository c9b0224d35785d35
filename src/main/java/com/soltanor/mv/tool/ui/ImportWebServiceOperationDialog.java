/*
 * A dialog that edits the name of one operation descriptor in place. createDialogArea builds a
 * label and a bordered text field. After the button bar exists, the field is filled with the
 * descriptor's current name. Pressing OK writes the text back into the descriptor before the
 * dialog closes. Cancel leaves the descriptor untouched.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;

import java.util.HashMap;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportWebServiceOperationDialog extends TitleAreaDialog {
  private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

  private Composite bottom;
  private Text newNameText;

  private final ImportWebServiceWizard parentWiz;
  private final WebServiceOperationDescriptor operation;

  /**
   * The given descriptor is the object that okPressed changes.
   */
  public ImportWebServiceOperationDialog(Shell parentShell, ImportWebServiceWizard parentWiz, WebServiceOperationDescriptor operation) {
    super(parentShell);

    this.parentWiz = parentWiz;
    this.operation = operation;
  }

  /**
   * Creates a hidden error icon for the control and stores it under that control.
   */
  private void createControlDecoration(Control control) {
    ControlDecoration controlDecoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    controlDecoration.hide();

    decoratorMap.put(control, controlDecoration);
  }

  @Override
  protected Control createContents(Composite parent) {
    // The title area exists only after super.createContents, so the message and title must be set
    // after this call.
    Control contents = super.createContents(parent);

    setMessage(Messages.ImportService_Edit_Operation_Description);
    setTitle(Messages.ImportService_Edit_Operation_Title);

    getShell().setText(Messages.ImportService_Edit_Operation_Title);

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite top = (Composite) super.createDialogArea(parent);

    bottom = new Composite(top, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(bottom);

    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

    bottom.setLayoutData(gridData);

    Label label = new Label(bottom, SWT.NONE);
    // The label text is taken from index 2 of the column-name array, which therefore needs at
    // least three entries.
    label.setText(ViewerConstants.WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES[2]);

    newNameText = new Text(bottom, SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    newNameText.setLayoutData(gridData);
    createControlDecoration(newNameText);
    // This listener also fires when setValues fills the field, not only when the user types.
    newNameText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        valid();
      }
    });

    return top;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // setValues must run after the buttons exist: its setText fires valid, which looks up the OK
    // button, and before this point getButton(OK) would return null.
    super.createButtonsForButtonBar(parent);

    setValues();
    updateControlStatus();
  }

  private void setValues() {
    newNameText.setText(operation.getName());
  }

  private void updateControlStatus() {
  }

  /**
   * Leaves the OK button enabled for any text, including an empty one, and always returns true.
   */
  private boolean valid() {
    Button okButton = getButton(OK);
    okButton.setEnabled(false);
    okButton.setEnabled(true);

    return true;
  }

  @Override
  protected void okPressed() {
    // The text is stored as typed, even when empty, before the base class closes the dialog with
    // the OK return code.
    operation.setName(newNameText.getText());

    super.okPressed();
  }

}
