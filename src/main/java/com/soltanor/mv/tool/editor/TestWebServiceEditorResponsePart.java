package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows the response of the last test call of one web service, as TestWebServiceEditorPart hands
 * it over through setText. Read-only, so there is never anything to save.
 */
public class TestWebServiceEditorResponsePart extends EditorPart {

  public static final String EDITOR_ID = "com.soltanor.mv.tool.TestWebServiceEditorResponse"; //$NON-NLS-1$
  private WebServiceDescriptor webService;
  private Text responseText;

  @Override
  public void doSave(IProgressMonitor monitor) {}

  @Override
  public void doSaveAs() {}

  /**
   * Throws ClassCastException for any input other than a TestWebServiceEditorResponse.
   */
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    TestWebServiceEditorResponse responseInput = (TestWebServiceEditorResponse) input;
    setSite(site);
    setInput(responseInput);
    this.webService = responseInput.getWebService();
    setPartName(Messages.Response + this.webService.getName());
    setContentDescription(Messages.TestWebServiceEditorResponsePart_Description);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public void createPartControl(Composite parent) {
    this.responseText = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    this.responseText.setEditable(false);
  }

  @Override
  public void setFocus() {
    this.responseText.setFocus();
  }

  /**
   * @return the web service whose responses this editor shows
   */
  public WebServiceDescriptor getWebService() {
    return this.webService;
  }

  /**
   * Replaces the shown response.
   */
  public void setText(String response) {
    this.responseText.setText(response);
  }
}
