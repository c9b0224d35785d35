/*
 * Lets the user add a web-service group or change an existing one, returning the result in a
 * separate WebServiceGroup instead of changing the one passed in. An empty id on the given group
 * selects add mode, with add titles and an editable id; any other id selects modify mode with a
 * read-only id. Every edit runs valid(), which requires a non-empty id and name and enables OK
 * only when one of them differs from the original. okPressed then copies both texts into
 * modifiedGroup, which the caller reads through getModifiedGroup.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;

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

public class GroupDialog extends TitleAreaDialog {

  private HashMap<Control, ControlDecoration> decoratorMap =
      new HashMap<Control, ControlDecoration>();

  /**
   * Used only for initial values and the change check; this dialog never writes to it.
   */
  private WebServiceGroup originalGroup;
  /**
   * Filled only by okPressed, so after a cancel it holds whatever a new WebServiceGroup starts
   * with.
   */
  private WebServiceGroup modifiedGroup;

  private Text groupIdText;
  private Text groupNameText;

  public GroupDialog(Shell shell, WebServiceGroup group) {
    super(shell);

    this.originalGroup = group;
    this.modifiedGroup = new WebServiceGroup();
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

    if (originalGroup.getId().length() == 0) {
      setMessage(Messages.GroupDialog_Add_Description);
      setTitle(Messages.GroupDialog_Add_Title);
      getShell().setText(Messages.GroupDialog_Add_Shell_Title);
    } else {
      setMessage(Messages.GroupDialog_Modify_Description);
      setTitle(Messages.GroupDialog_Modify_Title);
      getShell().setText(Messages.GroupDialog_Modify_Shell_Title);
    }

    return contents;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);

    // Child composite holding the two-column form
    Composite bottom = new Composite(parentComposite, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(bottom);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    bottom.setLayoutData(data);

    new Label(bottom, SWT.NONE).setText(Messages.Group_ID);
    groupIdText = new Text(bottom, SWT.BORDER);
    // Initial text is set before the modify listener is added, so no validation runs before the OK
    // button exists.
    groupIdText.setText(originalGroup.getId());
    if (originalGroup.getId().length() > 0) {
      groupIdText.setEditable(false);
    }
    GridData textData = new GridData(GridData.FILL_HORIZONTAL);
    groupIdText.setLayoutData(textData);
    createControlDecoration(groupIdText);
    groupIdText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        valid();
      }

    });

    new Label(bottom, SWT.NONE).setText(Messages.Group_Name);
    groupNameText = new Text(bottom, SWT.BORDER);
    groupNameText.setText(originalGroup.getDescription());
    GridData keyNameData = new GridData(GridData.FILL_HORIZONTAL);
    groupNameText.setLayoutData(keyNameData);
    createControlDecoration(groupNameText);
    groupNameText.addModifyListener(new ModifyListener() {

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

    // valid() needs the OK button, which exists only after the superclass has created it. This
    // first run leaves OK disabled for an unchanged group.
    valid();
  }

  private void valid() {
    getButton(IDialogConstants.OK_ID).setEnabled(false);
    setErrorMessage(null);

    String value = groupIdText.getText();
    ControlDecoration deco = decoratorMap.get(groupIdText);
    deco.hide();
    // Each empty field shows its decoration and an error message and ends the check, so only the
    // first problem is reported.
    if (value.length() == 0) {
      deco.show();
      setErrorMessage("Group ID cannot be empty.");
      return;
    }

    value = groupNameText.getText();
    deco = decoratorMap.get(groupNameText);
    deco.hide();
    if (value.length() == 0) {
      deco.show();
      setErrorMessage("Group name cannot be empty.");
      return;
    }

    // Enables OK only on a change. For a group named Sales, typing Sales2 enables OK and typing
    // Sales again disables it. In add mode the original id is empty, so any non-empty id counts as
    // a change.
    if (!(groupIdText.getText().equals(originalGroup.getId()) &&
                groupNameText.getText().equals(originalGroup.getDescription()))) {
        getButton(IDialogConstants.OK_ID).setEnabled(true);
    }
  }

  @Override
  protected void okPressed() {
    modifiedGroup.setId(groupIdText.getText());
    modifiedGroup.setDescription(groupNameText.getText());

    super.okPressed();
  }

  public WebServiceGroup getModifiedGroup() {
    return modifiedGroup;
  }
}
