/*
 * Builds the one wizard page where the user picks a destination XML file and ticks which web
 * services, or which single operations, to export. The constructor fills the services and
 * operations lists from a whole provider or from one service. createControl turns those lists into
 * a checkbox table with every row ticked at first. Edits to the path and the Browse dialog ask the
 * wizard container to refresh its buttons, which runs the wizard's canFinish and this page's
 * valid. After the page is shown, the wizard reads getFilePath and getServices, which turn the
 * ticked rows back into service descriptors.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WebServiceExportViewerContentProvider;
import com.soltanor.mv.tool.provider.WebServiceExportViewerLabelProvider;
import com.soltanor.mv.tool.provider.WebServiceOperationExportViewerContentProvider;
import com.soltanor.mv.tool.provider.WebServiceOperationExportViewerLabelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ExportWebServicePage extends WizardPage {

  //Control decorators
  private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

  // Provider, null if call from Web Service selection
  private final WebServiceProviderDescriptor provider;

  // Web Service, null if call from Provider selection
  private final WebServiceDescriptor service;

  //Controls
  private Button browseButton;

  private Button selectAllButton;
  private Button deselectAllButton;
  private Text filePath;
  private CheckboxTableViewer serviceViewer;

  //List of web services
  private List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();
  /**
   * Flattened operations of every provider service, in service order and then operation order. It
   * is filled only for an operation export from a provider and is the table input in that mode.
   */
  private List<WebServiceOperationDescriptor> operations = new ArrayList<WebServiceOperationDescriptor>();

  // Indicate if this export is for web service operations or not
  private boolean isOperationExport = false;

  /**
   * Constructor
   *
   * @param provider
   */
  public ExportWebServicePage(WebServiceProviderDescriptor provider, WebServiceDescriptor service, boolean isOperationExport) {
    super(Messages.ExportService_Page_Title);

    this.provider = provider;
    this.service = service;
    // Fixed for the life of the page, this flag picks the table's content and providers and how
    // getServices rebuilds descriptors.
    this.isOperationExport = isOperationExport;

    setTitle("");
    setDescription(Messages.ExportService_Page_Description);

    // The lists are filled here so they are ready before createControl hands them to the viewer as
    // input.
    initServices();
  }

  /**
   * Rebuilds both lists from scratch. A provider with two services holding three and two
   * operations, in an operation export, gives two services and five operations. With no provider,
   * only the single service is added and operations stays empty.
   */
  private void initServices() {
    services.clear();
    operations.clear();

    if (provider != null) {
      for (int i = 0; i < provider.getWebServiceCount(); i++) {

        WebServiceDescriptor ws = provider.getWebService(i);
        services.add(provider.getWebService(i));

        if (isOperationExport) {
          for (int j = 0; j < ws.getWebServiceOperationCount(); j++) {
            operations.add(ws.getWebServiceOperation(j));
          }
        }

      }
    } else {
      services.add(service);
    }

  }

  /*
   * (non-Javadoc)
   *
   * @see
   * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
   * .Composite)
   */
  public void createControl(Composite parent) {

    // Create root control for this page
    Composite root = new Composite(parent, SWT.NULL);
    setControl(root);

    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(root);

    // Create a group for the destination file
    Group inputGroup = new Group(root, SWT.NONE);
    inputGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    inputGroup.setText(Messages.ExportService_Destination);

    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(inputGroup);

    // Create a text field with decoration for the file path
    filePath = new Text(inputGroup, SWT.NULL);
    filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The field starts from a path under the user's home directory, built by getDefaultFileName.
    filePath.setText(getDefaultFileName());
    filePath.setEnabled(true);
    filePath.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // Any edit makes the container query canFinish again, so the Finish button follows whether
        // the field is empty.
        getWizard().getContainer().updateButtons();
      }
    });
    createControlDecoration(filePath);

    // Create a browse button for browsing for the destination file
    browseButton = new Button(inputGroup, SWT.PUSH);
    browseButton.setText(Messages.Browse);
    browseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Shell shellChild = getShell();

        FileDialog fileDialog = new FileDialog(shellChild, SWT.SAVE);
        fileDialog.setFileName(filePath.getText());
        fileDialog.setFilterExtensions(new String[] {
            "*.xml", "*.*"
        });
        // open returns null when the user cancels, and then the path is left unchanged.
        String forInputFile = fileDialog.open();

        if (forInputFile != null) {

          File file = new File(forInputFile);

          // A confirmed existing file is left in place and overwritten when the wizard
          // finishes. If it is not writable, the path field keeps its previous value.
          if (file.exists()) {
            if (!MessageDialog.openConfirm(shellChild, "Confirm Overwrite", "File exists. Do you want to overwrite this file?")) {
              return;
            }

            if (!file.canWrite()) {
              MessageDialog.openError(shellChild, Messages.Error, "Unable to overwrite this file.");
              return;
            }
          }
          filePath.setText(forInputFile);

          getWizard().getContainer().updateButtons();
        }
      }

    });

    Group serviceGroup = new Group(root, SWT.NONE);
    serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    serviceGroup.setText(Messages.Web_Service);

    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(serviceGroup);

    // Create a composite holding the service table and the selection buttons
    Composite viewerComposite = new Composite(serviceGroup, SWT.NULL);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 2;
    viewerComposite.setLayoutData(gridData);

    GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).generateLayout(viewerComposite);

    // Each row has a check box, and the checked state, not the table selection, decides what
    // getServices returns.
    serviceViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

    GridData viewerGridData = new GridData(GridData.FILL_HORIZONTAL);
    viewerGridData.heightHint = 200;
    Table table = serviceViewer.getTable();
    table.setLayoutData(viewerGridData);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    TableColumn nameColumn = new TableColumn(table, SWT.LEFT, 0);
    nameColumn.setText(ViewerConstants.WEB_SERVICE_EXPORT_COLUMN_NAMES[0]);
    nameColumn.setWidth(150);

    TableColumn mvVersionColumn = new TableColumn(table, SWT.LEFT, 1);
    mvVersionColumn.setText(ViewerConstants.WEB_SERVICE_EXPORT_COLUMN_NAMES[1]);
    mvVersionColumn.setWidth(150);

    // Operation rows get a third column that the service table lacks.
    if (isOperationExport) {
      TableColumn operationColumn = new TableColumn(table, SWT.LEFT, 2);
      operationColumn.setText("Resource/Operation");
      operationColumn.setWidth(150);
    }

    // Hash lookup lets the viewer map elements to items through hashing instead of a linear
    // search, so the elements need consistent equals and hashCode.
    serviceViewer.setUseHashlookup(true);
    serviceViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_EXPORT_COLUMN_NAMES);

    if (!isOperationExport) {
      serviceViewer.setContentProvider(new WebServiceExportViewerContentProvider());
      serviceViewer.setLabelProvider(new WebServiceExportViewerLabelProvider());
    } else {
      serviceViewer.setContentProvider(new WebServiceOperationExportViewerContentProvider());
      serviceViewer.setLabelProvider(new WebServiceOperationExportViewerLabelProvider());
    }

    // Refreshes the Select All and Deselect All buttons whenever the table selection changes.
    serviceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        updateButtonStatus();
      }

    });

    // The input array has to match the content provider chosen above: service descriptors for a
    // service export, operation descriptors otherwise.
    if (!isOperationExport) {
      serviceViewer.setInput(services.toArray(new WebServiceDescriptor[services.size()]));
    } else {
      serviceViewer.setInput(operations.toArray(new WebServiceOperationDescriptor[operations.size()]));
    }

    // Select all items by default

    for (TableItem item : serviceViewer.getTable().getItems()) {
      // Table items exist only after setInput, so checking every row has to come after it.
      item.setChecked(true);
    }

    Composite buttonComposite = new Composite(viewerComposite, SWT.NULL);
    buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(buttonComposite);

    selectAllButton = new Button(buttonComposite, SWT.PUSH);
    selectAllButton.setText(Messages.Select_All);
    GridData selectButtonData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    selectAllButton.setLayoutData(selectButtonData);
    selectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        for (TableItem item : serviceViewer.getTable().getItems()) {
          item.setChecked(true);
        }

        updateButtonStatus();
      }
    });

    deselectAllButton = new Button(buttonComposite, SWT.PUSH);
    deselectAllButton.setText(Messages.Deselect_All);
    GridData deselectButtonGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    deselectAllButton.setLayoutData(deselectButtonGridData);
    deselectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {

        for (TableItem item : serviceViewer.getTable().getItems()) {
          item.setChecked(false);
        }

        updateButtonStatus();
      }
    });

    // Sets the first button state: with every row checked, Select All is disabled and Deselect All
    // is enabled as long as there is at least one row.
    updateButtonStatus();
  }

  /**
   * Get default file name
   * 
   * @return
   */
  private String getDefaultFileName() {
    String name = "";
    // For a provider named "orders", the name is "orders-webservices.xml". An operation export of
    // a provider with exactly one service holding exactly one operation "getOrder" gives
    // "getOrder-webservice.xml". With no provider, the single service's name is used, e.g.
    // "billing-webservice.xml".
    if (provider != null) {
      name = provider.getName() + "-webservices.xml";

      if (isOperationExport && provider.getWebServiceCount() == 1) {
        WebServiceDescriptor ws = provider.getWebService(0);
        if (ws != null && ws.getWebServiceOperationCount() == 1) {
          WebServiceOperationDescriptor op = ws.getWebServiceOperation(0);
          if (op != null) {
            name = op.getName() + "-webservice.xml";
          }
        }
      }

    } else {
      name = service.getName() + "-webservice.xml";
    }

    // The name is joined to the user.home system property with the platform separator, so a home
    // of /home/u gives /home/u/orders-webservices.xml on Unix.
    return System.getProperty("user.home") + File.separator + name;
  }

  /**
   * Create control decoration
   * 
   * @param control
   */
  private void createControlDecoration(Control control) {

    ControlDecoration controlDecoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
    controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());

    // The error decoration is created hidden and kept in decoratorMap under its control; code that
    // shows it reaches it through getNameDecoration.
    controlDecoration.hide();

    decoratorMap.put(control, controlDecoration);
  }

  /**
   * Return the name decorator
   * 
   * @return
   */
  public ControlDecoration getNameDecoration() {
    // Returns null until createControl has registered the file path field, the only control this
    // page decorates.
    return decoratorMap.get(filePath);
  }

  /**
   * Return the selected file
   * 
   * @return
   */
  public String getFilePath() {
    return filePath.getText();
  }

  /**
   * Reads the checked rows on every call, so the result reflects the table at that moment and is
   * empty when nothing is checked.
   */
  public List<WebServiceDescriptor> getServices() {
    List<WebServiceDescriptor> services = new ArrayList<WebServiceDescriptor>();

    if (!isOperationExport) {
      for (TableItem item : serviceViewer.getTable().getItems()) {

        if (item.getChecked()) {
          // In a service export, each checked row's data is the descriptor itself, added directly
          // to the result.
          services.add((WebServiceDescriptor) item.getData());
        }
      }
    } else {
      // Checked operations are grouped by service name, so services that share a name end up in
      // one descriptor. Because a HashMap is used, the returned order need not follow the table.
      Map<String, WebServiceDescriptor> mapServices = new HashMap<String, WebServiceDescriptor>();
      for (TableItem item : serviceViewer.getTable().getItems()) {

        if (item.getChecked()) {
          WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) item.getData();

          String serviceName = operation.getService().getName();
          WebServiceDescriptor service = mapServices.get(serviceName);

          if (service == null) {
            // The first checked operation of a service creates a clone with its operations
            // cleared. The returned descriptor then holds only checked operations, e.g. ticking
            // two of a service's three operations yields a clone with those two.
            service = (WebServiceDescriptor) operation.getService().clone();
            service.clearWebServiceOperation();

            mapServices.put(serviceName, service);
          }

          service.addWebServiceOperation(operation);
        }
      }

      for (WebServiceDescriptor service : mapServices.values()) {
        services.add(service);
      }
    }

    return services;
  }

  //Verify if dialog is ready to be completed
  public boolean valid() {

    // The path counts as valid once it has one character; whether the folder exists or is writable
    // is not checked here.
    if (filePath.getText() == null || filePath.getText().length() <= 0) {
      return false;
    }

    return true;
  }

  /**
   * Update the state of the button
   */
  private void updateButtonStatus() {
    // With 4 rows and 4 checked, Select All is disabled and Deselect All enabled. With 2 of 4
    // checked, both are enabled. With 0 of 4, Deselect All is disabled, and an empty table
    // disables both.
    int noSelected = 0;

    TableItem[] items = serviceViewer.getTable().getItems();
    for (TableItem item : items) {

      if (item.getChecked()) {
        ++noSelected;
      }
    }

    selectAllButton.setEnabled(noSelected != items.length);
    deselectAllButton.setEnabled(noSelected > 0);
  }

}
