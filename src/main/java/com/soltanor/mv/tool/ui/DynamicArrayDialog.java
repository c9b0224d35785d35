/*
 * A modal dialog that edits the name of the MVDynamicArrayDescriptor passed in. createDialogArea
 * builds a label and text field, fills the field from the descriptor and attaches a hidden error
 * marker. Every edit re-runs valid(), which shows the error and disables OK while the name is
 * empty. valid() needs the OK button, so its first run waits until createButtonsForButtonBar has
 * made it. okPressed writes the text back into that same descriptor, which getDescriptor then
 * returns.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DynamicArrayDialog extends TitleAreaDialog
{
  /**
   * This dialog's own map, keyed by control; valid() fetches the nameText entry here.
   */
  private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

  /**
   * Changed in place, and only when OK is pressed; Cancel leaves it untouched.
   */
  private MVDynamicArrayDescriptor descriptor;

  private Text nameText;

  public DynamicArrayDialog(Shell parentShell, MVDynamicArrayDescriptor descriptor)
  {
    super(parentShell);
    this.descriptor = descriptor;
  }

  private void createControlDecoration(Control control)
  {
    ControlDecoration decoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
    decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
        .getImage());
    // Stays hidden until valid() finds an empty name.
    decoration.hide();
    decoratorMap.put(control, decoration);
  }

  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);

    setMessage(Messages.DynamicArrayDialog_Messages);
    setTitle(Messages.DynamicArrayDialog_Dynamic_Array);

    getShell().setText(Messages.DynamicArrayDialog_Window_Text);

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite parentComp = (Composite) super.createDialogArea(parent);

    Composite comp = new Composite(parentComp, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(comp);
    comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Name
    Label label = new Label(comp, SWT.NONE);
    label.setText(Messages.DynamicArrayDialog_Name);

    nameText = new Text(comp, SWT.BORDER);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    nameText.setLayoutData(gridData);
    createControlDecoration(nameText);

    // Filled before the listener is attached, so the initial text does not call valid() while the
    // OK button does not exist yet.
    setValues();
    nameText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        valid();
      }
    });
    return parentComp;
  }

  private void setValues()
  {
    // A null name leaves the field empty, so the first valid() call disables OK.
    if (descriptor.getName() != null)
    {
      nameText.setText(descriptor.getName());
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    super.createButtonsForButtonBar(parent);
    // The buttons exist now, so OK starts disabled when the initial name is empty.
    valid();
  }

  public MVDynamicArrayDescriptor getDescriptor()
  {
    return descriptor;
  }

  private boolean valid()
  {
    // Resets OK, the marker and the message first, so an earlier error does not stay after the
    // name is fixed.
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    String text = nameText.getText();
    ControlDecoration decoration = decoratorMap.get(nameText);
    decoration.hide();
    setErrorMessage(null);
    // Only an empty string fails; a name of spaces such as "  " is accepted.
    if (text.length() == 0)
    {
      setErrorMessage(NLS.bind(Messages.DynamicArrayDialog_Error_Message, Messages.DynamicArrayDialog_Name));
      decoration.show();
      getButton(IDialogConstants.OK_ID).setEnabled(false);
      return false;
    }
    return true;
  }

  @Override
  protected void okPressed()
  {
    // Read before super.okPressed() closes the dialog and disposes the text widget.
    descriptor.setName(nameText.getText());
    super.okPressed();
  }

}
