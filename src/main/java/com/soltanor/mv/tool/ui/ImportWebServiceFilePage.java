/*
 * A wizard page where the user picks a file path, either by typing it or through an open-file
 * dialog filtered to XML files. Every text change, and every choice made in the dialog, asks the
 * wizard container to update its buttons. That update calls canFlipToNextPage, which consults the
 * parent wizard's paste mode and the file system, and refreshes the wizard's services page
 * whenever the path names an existing regular file. The page also holds a services list and
 * returns it through getServices.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.Wizard;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportWebServiceFilePage extends WizardPage {
  /**
   * Each instance of this page has its own map. Each text field created adds one
   * entry.
   */
  private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

  private Button browseButton;
  private Text filePath;

  private List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();

  /**
   * The constructor casts its Wizard argument to this type, so passing any other wizard throws
   * ClassCastException.
   */
  private final ImportWebServiceWizard parent;

  public ImportWebServiceFilePage(Wizard parent) {
    super(Messages.ExportService_Page_Title);
    this.parent = (ImportWebServiceWizard) parent;
    setTitle("");
    setDescription(Messages.ImportService_FilePage_Description);
    // The page starts incomplete, and Next is governed by canFlipToNextPage.
    setPageComplete(false);
  }

  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    setControl(composite);

    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);

    Group wsdlDocumentGroup = new Group(composite, SWT.NONE);
    wsdlDocumentGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    wsdlDocumentGroup.setText(Messages.ImportService_Location);

    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(wsdlDocumentGroup);

    filePath = new Text(wsdlDocumentGroup, SWT.NONE);
    filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    filePath.setText("");
    filePath.setEnabled(true);
    // Each edit re-runs canFlipToNextPage through updateButtons, so Next follows the typed path
    // live.
    filePath.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        getWizard().getContainer().updateButtons();
      }
    });
    // The error decoration is registered hidden.
    createControlDecoration(filePath);

    browseButton = new Button(wsdlDocumentGroup, SWT.PUSH);
    browseButton.setText(Messages.Browse);
    browseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Shell shell = getShell();
        FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
        // Seeding the dialog with the current text lets it reopen on the last chosen file.
        fileDialog.setFileName(filePath.getText());
        fileDialog.setFilterExtensions(new String[]{"*.xml", "*.*"});

        // open returns null when the dialog is cancelled, leaving the field and the buttons
        // unchanged.
        String file = fileDialog.open();
        if (file != null) {
          File f = new File(file);
          if (!f.exists()) {
            if (!f.delete()) {
              MessageDialog.openError(shell, Messages.Error, "Unable to open this file.");
              return;
            }
          }
          // setText also fires the modify listener, which already calls updateButtons, so the next
          // line runs that refresh a second time.
          filePath.setText(file);
          getWizard().getContainer().updateButtons();
        }
      }
    });
  }

  /**
   * Attaches the standard error icon at the control's top-left, hidden until shown, and stores it
   * under the control; calling this again for the same control replaces its map entry.
   */
  private void createControlDecoration(Control control) {
    ControlDecoration controlDecoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
    controlDecoration.setImage(FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    controlDecoration.hide();
    decoratorMap.put(control, controlDecoration);
  }

  /**
   * For example, in paste mode the result is true without looking at the path; otherwise "" gives
   * false, a directory gives false, and an existing file such as "a.xml" refreshes the services
   * page and gives true. Because this runs on every updateButtons call, that refresh repeats on
   * each keystroke while the path names an existing file.
   */
  @Override
  public boolean canFlipToNextPage() {
    boolean bo = false;

    if (parent.isPaste()) {
      bo = true;
    } else if (filePath.getText().length() != 0) {

      File file = new File(filePath.getText());
      if (file.exists() && !file.isDirectory()) {
        parent.getServicesPage().refresh();
        bo = true;
      }
    }
    return bo;
  }

  /**
   * Returns null when createControl has not yet built the text field.
   */
  public String getFilePath() {
    if (filePath != null) {
      return filePath.getText();
    }
    return null;
  }

  /**
   * Returns the page's own list object, so changes a caller makes to it are seen by every later
   * caller; nothing on this page adds to it.
   */
  public List<WebServiceDescriptor> getServices() {
    return services;
  }

}
