/*
 * Runs a one-page export that writes the chosen web services of a provider, with the dynamic
 * arrays their operations use, into one XML file. The constructors take a whole provider,
 * optionally in operation mode, or a single service, and addPages passes that choice to
 * ExportWebServicePage. performFinish reads the page's path and ticked services and copies the
 * provider's connection settings into a fresh descriptor. It then marshals every operation's
 * dynamic arrays and the provider with Castor, wraps them under one MVToolExport root, formats the
 * text and writes it as UTF-8.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.exolab.castor.xml.Marshaller;

public class ExportWebServiceWizard extends Wizard {

  private WebServiceProviderDescriptor provider;
  /**
   * Set only by the single-service constructor; performFinish then takes the provider from this
   * service.
   */
  private WebServiceDescriptor service;

  //The page
  private ExportWebServicePage exportWebServicePage;

  // Flag indicating if this export is for operation or not
  private final boolean isOperationExport;

  // TL Utilities instance
  private final TLUtil tlUtil = TLUtil.getInstance();

  /**
   * Constructor
   * 
   * @param provider
   */
  public ExportWebServiceWizard(WebServiceProviderDescriptor provider, boolean isOperationExport) {
    this.provider = provider;
    this.service = null;
    this.isOperationExport = isOperationExport;
  }

  public ExportWebServiceWizard(WebServiceProviderDescriptor provider) {
    this.provider = provider;
    this.service = null;
    this.isOperationExport = false;
  }

  public ExportWebServiceWizard(WebServiceDescriptor service) {
    this.provider = null;
    this.service = service;
    this.isOperationExport = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */

  public void addPages() {
    exportWebServicePage = new ExportWebServicePage(provider, service, isOperationExport);
    addPage(exportWebServicePage);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#getWindowTitle()
   */

  public String getWindowTitle() {
    return Messages.ExportService_Page_Title;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */

  public boolean performFinish() {

    String destinationFile = exportWebServicePage.getFilePath();
    List<WebServiceDescriptor> services = exportWebServicePage.getServices();

    if (services.size() == 0) {
      MessageDialog.openError(getShell(), Messages.Error, Messages.ExportService_SelectService_Error);
      return false;
    }

    // If file is blank, error
    if (destinationFile.length() == 0) {
      MessageDialog.openError(getShell(), Messages.Error, Messages.ExportService_File_Error);
      return false;
    }

    // This has to run before the loop below, because loadOperationDynamicArrays queries dynamic
    // arrays through the provider field.
    if (provider == null) {
      provider = service.getProvider();
    }

    // Create the target provider
    WebServiceProviderDescriptor providerClone = new WebServiceProviderDescriptor();
    // Only connection fields are copied, so the export holds just the services added from the
    // selection, not every service of the provider.
    providerClone.setName(provider.getName());
    providerClone.setHost(provider.getHost());
    providerClone.setPort(provider.getPort());
    providerClone.setUser(provider.getUser());
    providerClone.setPassword(provider.getPassword());
    providerClone.setSSL(provider.getSSL());
    providerClone.setWshost(provider.getWshost());
    providerClone.setWsport(provider.getWsport());

    StringWriter stringWriter = new StringWriter();
    StringBuilder dynamicArrayBuilder = new StringBuilder();

    Marshaller marshaller = null;
    try {
      marshaller = new Marshaller(stringWriter);
    } catch (IOException exception) {
      LoggingUtil.logError("com.soltanor.mv.tool", exception.getLocalizedMessage(), exception); //$NON-NLS-1$
      MessageDialog.openError(getShell(), Messages.Error, exception.getLocalizedMessage());
      return false;
    }

    // With no XML declaration on each marshalled piece, the fragments can later be joined under
    // one root element.
    marshaller.setMarshalAsDocument(false);

    for (WebServiceDescriptor service : services) {

      // In operation mode these are the page's clones holding only checked operations, so only
      // those operations and their dynamic arrays are exported.
      providerClone.addWebService(service);
      // Load all dynamic arrays for each web service operation
      for (WebServiceOperationDescriptor operation : service.getWebServiceOperation()) {

        // Stops at the first operation whose arrays cannot be loaded; the error has already been
        // shown and the wizard stays open.
        if (!loadOperationDynamicArrays(operation, marshaller, stringWriter, dynamicArrayBuilder)) {
          return false;

        }
      }

    }

    FileWriter writer = null;

    try {
      // The shared buffer still holds the last dynamic array, so it is emptied before the provider
      // is marshalled into it.
      stringWriter.getBuffer().setLength(0);
      marshaller = new Marshaller(stringWriter);
      marshaller.setMarshalAsDocument(false);
      marshaller.setNamespaceMapping("mvtk", "http://vendor.example/namespaces/ws"); //$NON-NLS-1$
      // In the final text the provider comes first, followed by every dynamic-array element in the
      // order it was built, all inside one MVToolExport root after an XML declaration.
      marshaller.marshal(providerClone);

      // Format the XML
      String exportContent = tlUtil.formatXML("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MVToolExport>" + stringWriter.toString() + dynamicArrayBuilder.toString() + "</MVToolExport>"); //$NON-NLS-1$

      writer = new FileWriter(destinationFile, StandardCharsets.UTF_8);

      writer.write(exportContent);
      writer.close();
      // Clearing the reference after a successful close stops the finally block from closing the
      // writer again, so it closes it only when writing failed.
      writer = null;

      MessageDialog.openInformation(getShell(), Messages.Information, Messages.ExportService_Successful);
    } catch (Exception exception) {

      // Any failure in marshalling, formatting or writing is shown, and returning false keeps the
      // wizard open.
      MessageDialog.openError(getShell(), Messages.Error, exception.getLocalizedMessage());
      return false;
    } finally {

      if (writer != null) {

        try {
          writer.close();
        } catch (IOException ex) {
          // Ignore
        }

        writer = null;
      }

    }

    return true;
  }

  /**
   * Load the dynamic arrays for this operation
   * 
   * @param operation
   * @param marshaller
   * @param stringWriter
   * @param dynamicArrayBuilder
   * @return
   */
  private boolean loadOperationDynamicArrays(WebServiceOperationDescriptor operation, Marshaller marshaller, StringWriter stringWriter, StringBuilder dynamicArrayBuilder) {

    try {
      // Before each array is marshalled the shared buffer is emptied, so it holds exactly one
      // array when its text is copied.
      for (MVDynamicArrayDescriptor dynamicArray : tlUtil.listDynamicArrays(provider, operation, null)) {

        stringWriter.getBuffer().setLength(0);
        marshaller.marshal(dynamicArray);

        dynamicArrayBuilder.append("<dynamic-array"); //$NON-NLS-1$
        dynamicArrayBuilder.append(" service=\"").append(operation.getService().getName()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
        dynamicArrayBuilder.append(" operation=\"").append(operation.getName()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
        dynamicArrayBuilder.append(">"); //$NON-NLS-1$

        // Swaps one namespace URI and its prefix for the ones mapped when the provider is
        // marshalled, so the whole export uses the mvtk prefix.
        dynamicArrayBuilder.append(stringWriter.toString().replace("http://legacy.example/namespaces/tig", "http://vendor.example/namespaces/ws").replace("xmlns:tig", "xmlns:mvtk")); //$NON-NLS-1$ //$NON-NLS-2$

        dynamicArrayBuilder.append("</dynamic-array>"); //$NON-NLS-1$
      }

      return true;
    } catch (Exception exception) {
      LoggingUtil.logError("com.soltanor.mv.tool", exception.getLocalizedMessage(), exception); //$NON-NLS-1$
      MessageDialog.openError(getShell(), Messages.Error, exception.getLocalizedMessage());
    }

    // Reached only after an exception has been logged and shown.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard
   * .IWizardPage)
   */

  public IWizardPage getNextPage(IWizardPage page) {
    // Returning null here and from getPreviousPage keeps the wizard to its single page.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#getPreviousPage(org.eclipse.jface.
   * wizard.IWizardPage)
   */

  public IWizardPage getPreviousPage(IWizardPage page) {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#canFinish()
   */

  public boolean canFinish() {

    // Only the file path is checked here, so Finish can be enabled with nothing ticked;
    // performFinish reports that case instead.
    if (exportWebServicePage.valid()) {
      return true;
    }

    return false;
  }
}
