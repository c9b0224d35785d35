/*
 * Shows the web-service users of one provider in a three-column table, with buttons to add, modify
 * or remove a user through UserDialog. init takes the provider from the ManageUsersEditorInput,
 * and createPartControl builds the table and buttons and then fills the table. Every change goes
 * straight to TLUtil as soon as the dialog or confirmation returns. After each change the whole
 * list is reloaded with populateUsers, and the editor never becomes dirty. Any exception from
 * TLUtil is shown in an error dialog rather than thrown.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceUser;
import com.soltanor.mv.tool.provider.ViewerConstants;
import com.soltanor.mv.tool.provider.WebServiceUserContentProvider;
import com.soltanor.mv.tool.provider.WebServiceUserLabelProvider;
import com.soltanor.mv.tool.ui.UserDialog;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.utilities.TLUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ManageUsersEditorPart extends EditorPart
{
  public static final String EDITOR_ID = "com.soltanor.mv.tool.ManageUsersEditor"; //$NON-NLS-1$
  private ManageUsersEditorInput editorInput;
  private WebServiceProviderDescriptor provider;
  private TableViewer userViewer;
  private Button addButton;
  private Button removeButton;
  private Button modifyButton;
  /**
   * Helper that lists, adds, alters and drops users and manages their group membership; handleAdd
   * and populateUsers call TLUtil.getInstance() again directly instead of using this field.
   */
  private final TLUtil tlUtil = TLUtil.getInstance();


  /**
   * Nothing is kept to save here, because each add, modify or remove is already sent through
   * TLUtil when it happens.
   */
  @Override
  public void doSave(IProgressMonitor monitor)
  {
  }

  @Override
  public void doSaveAs()
  {
  }

  @Override
  public void init(IEditorSite site, IEditorInput input)
      throws PartInitException
  {
    // The input must be a ManageUsersEditorInput or this cast throws ClassCastException; a null
    // input skips all setup and leaves provider null.
    this.editorInput = (ManageUsersEditorInput)input;
    if (this.editorInput != null) {
      setInput(this.editorInput);
      setSite(site);
      // The provider has to be stored before the next line, which builds the tab title by
      // appending the Manage_Users text to the provider's name.
      setWebServiceProvider(editorInput.getWebServiceProvider());
      setPartName(provider.getName() + Messages.ManageUsersEditorPart_Manage_Users);
      setContentDescription(Messages.ManageUsersEditorPart_Description);
    }

  }

  private void setWebServiceProvider(WebServiceProviderDescriptor provider)
  {
    this.provider = provider;
  }

  @Override
  public boolean isDirty()
  {
    // Always false, so the workbench never offers to save or warns about unsaved changes on close.
    return false;
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }



  @Override
  public void createPartControl(Composite parent)
  {
    // Below 400 by 400 pixels the contents get scroll bars instead of shrinking; above that, the
    // expand flags stretch them to fill the editor.
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    int minWidth = 400;
    int minHeight = 400;
    scrolledComposite.setMinWidth(minWidth);
    scrolledComposite.setMinHeight(minHeight);


    Composite contents = new Composite(scrolledComposite, SWT.NONE);
    // Two columns: the user table on the left and a column of buttons on the right.
    GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(contents);

    contents.setLayoutData(new GridData(GridData.FILL_BOTH));

    // SWT.SINGLE allows at most one selected row, which is why the handlers only ever read
    // getFirstElement.
    userViewer = new TableViewer(contents, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);

    GridData gd = new GridData(GridData.FILL_BOTH);
    int viewerHeightHint = 200;
    gd.heightHint = viewerHeightHint;
    Table t = userViewer.getTable();
    t.setLayoutData(gd);
    t.setHeaderVisible(true);
    t.setLinesVisible(true);
    // The headers come from the first three entries of WEB_SERVICE_USER_COLUMN_NAMES, with widths
    // of 100, 100 and 200 pixels.
    TableColumn tcol1 = new TableColumn(t, SWT.LEFT, 0);
    tcol1.setText(ViewerConstants.WEB_SERVICE_USER_COLUMN_NAMES[0]);
    int colWidth = 100;
    tcol1.setWidth(colWidth);

    tcol1 = new TableColumn(t, SWT.LEFT, 1);
    tcol1.setText(ViewerConstants.WEB_SERVICE_USER_COLUMN_NAMES[1]);
    tcol1.setWidth(colWidth);

    tcol1 = new TableColumn(t, SWT.LEFT, 2);
    tcol1.setText(ViewerConstants.WEB_SERVICE_USER_COLUMN_NAMES[2]);
    colWidth = 200;
    tcol1.setWidth(colWidth);
    // Hash lookup maps elements to table items through equals and hashCode, which makes reloads on
    // large lists faster.
    userViewer.setUseHashlookup(true);
    userViewer.setColumnProperties(ViewerConstants.WEB_SERVICE_USER_COLUMN_NAMES);

    userViewer.setContentProvider(new WebServiceUserContentProvider());
    userViewer.setLabelProvider(new WebServiceUserLabelProvider());
    // Each change of selection re-runs updateButtonStatus, so Modify and Remove follow whatever
    // row is selected.
    userViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        updateButtonStatus();
      }
    });

    // A double-click on a row does the same as the Modify button.
    userViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      @Override
      public void doubleClick(DoubleClickEvent event)
      {
        handleModify();
      }
    });

    // The buttons are stacked in one column, aligned to the top of the table row.
    Composite buttonComposite = new Composite(contents, SWT.NONE);
    GridData buttonComp = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttonComposite.setLayoutData(buttonComp);
    GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(buttonComposite);

    addButton = new Button(buttonComposite, SWT.PUSH);
    addButton.setText(Messages.ManageUsersEditorPart_Add_User);
    int buttonWidthHint = 120;
    gd = new GridData();
    gd.widthHint = buttonWidthHint;
    addButton.setLayoutData(gd);
    addButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent event)
      {
        handleAdd();
      }
    });

    modifyButton = new Button(buttonComposite, SWT.PUSH);
    modifyButton.setText(Messages.ManageUsersEditorPart_Modify_User);
    gd = new GridData();
    gd.widthHint = buttonWidthHint;
    modifyButton.setLayoutData(gd);
    modifyButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent event)
      {
        handleModify();
      }
    });

    removeButton = new Button(buttonComposite, SWT.PUSH);
    removeButton.setText(Messages.ManageUsersEditorPart_Remove_User);
    gd = new GridData();
    gd.widthHint = buttonWidthHint;
    removeButton.setLayoutData(gd);
    removeButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent event)
      {
        handleRemove();
      }
    });

    // A freshly loaded table has no selection, so the updateButtonStatus call that follows starts
    // with Modify and Remove disabled.
    populateUsers();
    updateButtonStatus();

    // The content is set only after all children are built, so the scrolled composite sees the
    // finished layout.
    scrolledComposite.setContent(contents);
  }

  /**
   * First resets Modify and Remove to disabled with inactive icons, then enables them for the
   * selected user. Modify is enabled for any WebServiceUser, and Remove only when the id is not
   * exactly "admin". For example, selecting "admin" enables Modify only, while "Admin" would
   * enable both, because equals is case-sensitive.
   */
  protected void updateButtonStatus()
  {
    addButton.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
        "/icons/user_add.png")); //$NON-NLS-1$
    IStructuredSelection sel = (IStructuredSelection)userViewer.getSelection();
    removeButton.setEnabled(false);
    modifyButton.setEnabled(false);
    modifyButton.setImage(ResourceManager.getPluginImage(Activator
        .getDefault(), "/icons/user_edit_inactive.png")); //$NON-NLS-1$
    removeButton.setImage(ResourceManager.getPluginImage(Activator
        .getDefault(), "/icons/user_drop_inactive.png")); //$NON-NLS-1$
    // With no selection both buttons stay disabled with their inactive icons.
    if (sel.isEmpty())
    {
      return;
    }
    Object o = sel.getFirstElement();
    if (o instanceof WebServiceUser)
    {
      modifyButton.setEnabled(true);
      modifyButton.setImage(ResourceManager.getPluginImage(Activator
          .getDefault(), "/icons/user_edit.png")); //$NON-NLS-1$
      WebServiceUser user = (WebServiceUser)o;
      // the admin user cannot be removed
      String adminId = "admin"; //$NON-NLS-1$
      if (!user.getId().equals(adminId))
      {
        removeButton.setEnabled(true);
        removeButton.setImage(ResourceManager.getPluginImage(Activator
            .getDefault(), "/icons/user_drop.png")); //$NON-NLS-1$
      }
    }
  }

  /**
   * The dialog is opened on a new, empty WebServiceUser. On OK the user the dialog returns is
   * added, group membership is cleared for the empty user and set for the new one, and then the
   * table is reloaded. Cancel changes nothing. If a step fails, the steps already done stay in
   * effect and the error is shown.
   */
  protected void handleAdd()
  {
    WebServiceUser user = new WebServiceUser();
    UserDialog dialog = new UserDialog(getSite().getShell(), user, provider);
    if (dialog.open() == Window.OK)
    {
      WebServiceUser modifiedUser = dialog.getModifiedUser();
      try
      {
        TLUtil.getInstance().addUser(provider, dialog.getModifiedUser());
        tlUtil.removeUserFromGroups(provider, user);
        tlUtil.addUserToGroups(provider, modifiedUser);
        populateUsers();
      }
      catch (Exception e)
      {
        MessageDialog.openError(getSite().getShell(),
            Messages.Error, e.getLocalizedMessage());
      }
    }
  }

  /**
   * Edits the selected row; it relies on a WebServiceUser being selected, which the Modify button
   * guarantees by being disabled otherwise. After OK the user is altered, the original user is
   * removed from its groups, and the modified user is added to its groups. A group left out in the
   * dialog therefore ends up dropped.
   */
  protected void handleModify()
  {
    IStructuredSelection sel = (IStructuredSelection)userViewer
        .getSelection();
    WebServiceUser user = (WebServiceUser)sel.getFirstElement();
    UserDialog dialog = new UserDialog(getSite().getShell(), user, provider);
    if (dialog.open() == Window.OK)
    {
      WebServiceUser modifiedUser = dialog.getModifiedUser();
      try
      {
        tlUtil.alterUser(provider, modifiedUser);
        tlUtil.removeUserFromGroups(provider, user);
        tlUtil.addUserToGroups(provider, modifiedUser);
        populateUsers();
      }
      catch (Exception e)
      {
        MessageDialog.openError(getSite().getShell(),
            Messages.Error, e.getLocalizedMessage());
      }
    }
  }

  /**
   * Asks for confirmation with the user's id bound into the message. On confirm the user is
   * removed from its groups before being dropped by id, and then the list is reloaded.
   */
  protected void handleRemove()
  {
    IStructuredSelection sel = (IStructuredSelection)userViewer
        .getSelection();
    WebServiceUser user = (WebServiceUser)sel.getFirstElement();
    boolean reconfirm = MessageDialog.openConfirm(getSite().getShell(),
        Messages.ManageUsersEditorPart_Remove_Dialog_Title,
        NLS.bind(Messages.ManageUsersEditorPart_Remove_Confirm_Message, user.getId()));
    if (reconfirm)
    {
      try
      {
        this.tlUtil.removeUserFromGroups(provider, user);
        tlUtil.dropUser(provider, user.getId());
        populateUsers();
      }
      catch (Exception e)
      {
        MessageDialog.openError(getSite().getShell(),
            Messages.Error, e.getLocalizedMessage());
      }
    }
  }


  /**
   * Replaces the table input with a fresh listUsers result for the provider; if that call fails,
   * the error is shown and the previous rows stay.
   */
  private void populateUsers()
  {
    try
    {
      userViewer.setInput(TLUtil.getInstance().listUsers(provider));
    }
    catch (Exception e)
    {
      MessageDialog.openError(getSite().getShell(),
          Messages.Error, e.getLocalizedMessage());
    }
  }


  /**
   * Empty, so focus stays wherever SWT places it within the part.
   */
  @Override
  public void setFocus()
  {
  }

}
