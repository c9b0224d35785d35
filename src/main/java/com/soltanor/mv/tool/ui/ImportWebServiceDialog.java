/*
 * Edits how one entry of a web-service import is saved: its endpoint URL and its new name, shown
 * next to the entry's read-only name. The wizard's isPaste() flag decides the layout: in paste
 * mode the name row is left out, and the two remaining rows take their labels from the paste
 * column names. createButtonsForButtonBar fills the fields from the decorator object once the OK
 * button exists. okPressed writes the endpoint and new name back into that same object, which the
 * caller still holds.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;
import com.soltanor.mv.tool.provider.ViewerConstants;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportWebServiceDialog extends TitleAreaDialog {

  /**
   * Changed in place by okPressed instead of being copied.
   */
  private final ImportWebServiceDecorator descriptor;

  /**
   * Null in paste mode, because the row is not created.
   */
  private Text nameText;

  private Text urlText;

  private Text newNameText;

  private HashMap<Control, ControlDecoration> decoratorMap =
      new HashMap<Control, ControlDecoration>();

  /**
   * Consulted once, in createDialogArea, to learn whether the dialog serves a paste.
   */
  private final ImportWebServiceWizard parentWiz;

  private Composite bottom;

  public ImportWebServiceDialog(Shell shell, ImportWebServiceWizard parent, ImportWebServiceDecorator descriptor) {
    super(shell);

    this.parentWiz = parent;
    this.descriptor = descriptor;
  }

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

    setMessage(Messages.ImportService_Edit_Service_Description);
    setTitle(Messages.ImportService_Edit_Service_Title);

    getShell().setText(Messages.ImportService_Edit_Service_Title);

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);

    // Child composite holding the two-column form
    bottom = new Composite(parentComposite, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(bottom);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    bottom.setLayoutData(data);

    boolean isPast = parentWiz.isPaste();

    if (!isPast) {
      new Label(bottom, SWT.NONE).setText(ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[0]);
      nameText = new Text(bottom, SWT.BORDER);
      GridData textData = new GridData(GridData.FILL_HORIZONTAL);
      nameText.setLayoutData(textData);
      // Display only: the name is never read back from this field.
      nameText.setEditable(false);
      createControlDecoration(nameText);
    }
    // Import mode uses column names [1] and [2] because [0] labels the name row; paste mode starts
    // at paste column name [0].
    new Label(bottom, SWT.NONE).setText(isPast ? ViewerConstants.WEB_SERVICE_PASTE_COLUMN_NAMES[0] : ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[1]);
    newNameText = new Text(bottom, SWT.BORDER);
    GridData newNameData = new GridData(GridData.FILL_HORIZONTAL);
    newNameText.setLayoutData(newNameData);
    createControlDecoration(newNameText);
    newNameText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        valid();
      }

    });

    new Label(bottom, SWT.NONE).setText(isPast ? ViewerConstants.WEB_SERVICE_PASTE_COLUMN_NAMES[1] : ViewerConstants.WEB_SERVICE_IMPORT_COLUMN_NAMES[2]);
    urlText = new Text(bottom, SWT.BORDER);
    GridData urlData = new GridData(GridData.FILL_HORIZONTAL);
    urlText.setLayoutData(urlData);
    createControlDecoration(urlText);
    urlText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        valid();
      }

    });

    return parentComposite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);

    // Must run after super, because its setText calls fire the modify listeners and valid() asks
    // for the OK button.
    setValues();

    updateControlStatus();
  }

  private void setValues() {
    // The null check covers paste mode, where the name row is absent.
    if (nameText != null) {
      nameText.setText(descriptor.getName());
    }
    urlText.setText(descriptor.getEndPoint());
    newNameText.setText(descriptor.getNewName());
  }

  private void updateControlStatus() {

  }

  /**
   * Disables and then re-enables OK, so OK is enabled for any field contents and the result is
   * always true.
   */
  private boolean valid() {
    getButton(IDialogConstants.OK_ID).setEnabled(false);

    getButton(IDialogConstants.OK_ID).setEnabled(true);

    return true;
  }

  @Override
  protected void okPressed() {

    // Only the endpoint and new name are written back; the name stays as loaded.
    descriptor.setEndPoint(urlText.getText());
    descriptor.setNewName(newNameText.getText());

    super.okPressed();
  }

}
