/*
 * Runs a JFace wizard that imports web services and their operations into a provider, either from
 * a chosen file or by pasting from another provider, and can also add imported operations to one
 * existing service. addPages picks the page set, getNextPage and getPreviousPage chain the pages
 * and refresh each one as it is entered, and performFinish reads what the pages collected.
 * performFinish runs the import in a ProgressMonitorDialog: it registers the selected services,
 * adds each operation with its matching dynamic arrays over one XQuery connection, and then
 * creates data sources for the connections it gathered. A static status field carries the
 * runnable's outcome back to performFinish, which reconnects the provider after a successful
 * import.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.command.ConnectProviderHandler;
import com.soltanor.mv.tool.command.DisconnectProviderHandler;
import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;
import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ServersView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class to represent the wizard to import MV defined web services.
 */
public class ImportWebServiceWizard extends Wizard {
	/**
	 * Progress of the import runnable, read by performFinish after the progress dialog returns to
	 * decide whether the wizard may close.
	 */
	private enum ImportThreadStatus {
		Initialized,
		Running,
		Completed,
		Error
	}

	private final WebServiceProviderDescriptor provider;
	private final WebServiceProviderDescriptor sourceProvider;
	private List<WebServiceDescriptor> services;
	private final TLUtil tlUtil = TLUtil.getInstance();
	private ImportWebServiceFilePage importWebServiceFilePage;
	private ImportWebServiceServicesPage importWebServiceServicesPage;
	private ImportWebServiceOperationsPage importWebServiceOperationsPage;
	private ImportWebServiceVerifyPage importWebServiceVerifyPage;
	/**
	 * Static, so it is shared by every wizard instance; each constructor and each performFinish
	 * resets it to Initialized.
	 */
	private static ImportThreadStatus importThreadStatus;
	/**
	 * Counts services that passed the overwrite check in the service loop; the success message and
	 * the provider reconnect happen only when it is above zero, so a run that only adds operations
	 * to an existing service never shows them.
	 */
	private static int importServicesCount;
	/**
	 * Set only by the paste constructor; it drops the file page and switches titles and messages
	 * to the paste texts.
	 */
	private boolean isPaste = false;

	/**
	 * When true, the services page is left out and services are confirmed and counted but not
	 * added to the configuration.
	 */
	private boolean isPasteOperation = false;
	/**
	 * Import-into-service mode: the service loop is skipped and every imported operation is
	 * attached to the service field.
	 */
	private boolean isImportOperation = false;
	private String fromServiceName;
	private List<WebServiceOperationDescriptor> importedOperations;
	private WebServiceDescriptor service;

	/**
	 * ImportWebServiceWizard constructor.
	 *
	 * @param provider
	 */
	public ImportWebServiceWizard(final WebServiceProviderDescriptor provider) {
		importThreadStatus = ImportThreadStatus.Initialized;
		this.provider = provider;
		sourceProvider = null;
		services = null;
		fromServiceName = ""; //$NON-NLS-1$
		isImportOperation = false;
	}

	public ImportWebServiceWizard(final WebServiceDescriptor service, final boolean isImportOperation) {
		importThreadStatus = ImportThreadStatus.Initialized;
		this.provider = service.getProvider();
		sourceProvider = null;
		services = null;
		fromServiceName = ""; //$NON-NLS-1$
		this.isImportOperation = isImportOperation;
		// The operations are cleared on the clone, and that clone is what each imported operation
		// is later attached to.
		this.service = (WebServiceDescriptor)service.clone();
		this.service.clearWebServiceOperation();
	}

	public ImportWebServiceWizard(final WebServiceProviderDescriptor provider, final WebServiceProviderDescriptor sourceProvider,
			final String fromServiceName, final List<WebServiceDescriptor> services, final boolean isPasteOperation) {
		importThreadStatus = ImportThreadStatus.Initialized;
		this.provider = provider;
		this.sourceProvider = sourceProvider;
		this.services = services;
		this.fromServiceName = fromServiceName;
		isPaste = true;
		this.isPasteOperation = isPasteOperation;
	}

	/**
	 * Method that adds the wizard pages.
	 */
	@Override
	public void addPages() {
		// The file page stays null in paste mode, so getFilePath and performFinish check isPaste
		// before touching it.
		if (isPaste) {
			importWebServiceFilePage = null;
			importWebServiceServicesPage = new ImportWebServiceServicesPage(this, Messages.PasteService_Page_Title,
					Messages.PasteService_SelectPage_Description);
			importWebServiceOperationsPage = new ImportWebServiceOperationsPage(this, Messages.PasteService_Page_Title,
					Messages.PasteService_ConfigurePage_Description);
			importWebServiceVerifyPage = new ImportWebServiceVerifyPage(this, Messages.PasteService_Page_Title,
					Messages.PasteService_VerifyPage_Description);

			// Pasting operations skips the services page; getPreviousPage returns null from the
			// operations page to match.
			if (!isPasteOperation) {
				addPage(importWebServiceServicesPage);
			}
			addPage(importWebServiceOperationsPage);
			addPage(importWebServiceVerifyPage);
		} else {
			importWebServiceFilePage = new ImportWebServiceFilePage(this);
			importWebServiceServicesPage = new ImportWebServiceServicesPage(this);
			importWebServiceOperationsPage = new ImportWebServiceOperationsPage(this);
			importWebServiceVerifyPage = new ImportWebServiceVerifyPage(this);
			addPage(importWebServiceFilePage);
			addPage(importWebServiceServicesPage);
			addPage(importWebServiceOperationsPage);
			addPage(importWebServiceVerifyPage);
		}
	}

	/**
	 * Method that returns the window title.
	 */
	@Override
	public String getWindowTitle() {
		return isPaste ? Messages.PasteService_Page_Title : Messages.ImportService_Page_Title;
	}

	public String getFromServiceName() {
		return fromServiceName;
	}

	/**
	 * Method that is called when the 'Finish' button is pressed.
	 */
	@Override
	public boolean performFinish() {
		boolean retVal = true;

		// Only a file import has a path to check; a missing file keeps the wizard open.
		if (!isPaste) {
			String filePath = importWebServiceFilePage.getFilePath();
			if (!new File(filePath).exists()) {
				MessageDialog.openError(getShell(), Messages.Error, "File not found."); //$NON-NLS-1$
				return false;
			}
		}
		final List<ImportWebServiceDecorator> importedServices = importWebServiceServicesPage.getServices();

		// Nothing selected on the services page: report it and return false so the wizard stays
		// open.
		if (importedServices.size() == 0) {
			MessageDialog.openError(getShell(), Messages.Error, Messages.ImportService_Error);
			return false;
		}

		ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Initialized;
		importServicesCount = 0;

		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		final IRunnableWithProgress operation = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor pm) {
				ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Running;
				// Total work units: one per selected service plus one per operation, e.g. 2
				// services and 5 operations give 7.
				int numToImport = importedServices.size() + importWebServiceOperationsPage.getOperations().size();
				int i = 0;
				pm.beginTask(isPaste ? Messages.PasteService_Importing_Services : Messages.ImportService_Importing_Services, numToImport);
				boolean hadError = false;
				final WSConfiguration wsConfiguration = WSConfigurationProvider.getInstance().getWSConfiguration();
				WebServiceDescriptor newWebServiceDescriptor;
				final Map<String, String> newNames = new HashMap<String, String>();

				XQConnection xqConnection = null;
				try {
					// Services are registered first so their operations can be added after them.
					if (!isImportOperation) {
						for (final ImportWebServiceDecorator importedService : importedServices) {
							// After the first failure or declined overwrite, the remaining
							// services are skipped, and hadError also keeps the operation loop
							// from running.
							if (hadError) {
								break;
							}
							try {
								newWebServiceDescriptor = importedService.getWebServiceDescriptor();

								// The old-to-new name mapping is kept so operations that still
								// name the old service are re-pointed at the new name further
								// down.
								if (importedService.getNewName() != null && importedService.getNewName().length() > 0) {
									newNames.put(importedService.getName(), importedService.getNewName());
									newWebServiceDescriptor.setName(importedService.getNewName());
								}

								if (importedService.getEndPoint() != null && importedService.getEndPoint().length() > 0) {
									newWebServiceDescriptor.setEndPoint(importedService.getEndPoint());
								}

								// A false result means the user declined to overwrite an existing
								// service, so processing stops without marking an error.
								if (confirmCreateWebService(newWebServiceDescriptor)) {
									if (!isPasteOperation && !isImportOperation) {
										importWebService(wsConfiguration, newWebServiceDescriptor);
									}
									pm.worked(i++);
									++importServicesCount;
								} else {
									hadError = true;
									ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Completed;
								}
							} catch (final Exception e) {
								LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
								MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
								hadError = true;
								ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Error;
							}
						}
					}

					// One connection serves every operation and data source below; the finally
					// block closes it.
					xqConnection = tlUtil.openConnection(provider);

					importedOperations = importWebServiceOperationsPage.getOperations();
					String newServiceName;
					WebServiceOperationDescriptor op;
					final Iterator<WebServiceOperationDescriptor> opIterator = importedOperations.iterator();
					// Arrays are matched on each operation's original service name, before any
					// rename is applied to that operation.
					final List<ImportDynamicArrayDescriptor> allArrays = importWebServiceServicesPage.getArrays();
					final List<MVDynamicArrayDescriptor> operationArrays = new ArrayList<MVDynamicArrayDescriptor>();
					final Map<String, MvConnectionDescriptor> mvConnections = new HashMap<String, MvConnectionDescriptor>();

					while (opIterator.hasNext() && !hadError) {
						op = opIterator.next();
						// The list is reused for each operation, so it is cleared first to hold
						// only that operation's arrays.
						operationArrays.clear();

						for (final ImportDynamicArrayDescriptor ida : allArrays) {
							if (ida.getServiceName().equals(op.getServiceName()) && ida.getOperationName().equals(op.getName())) {
								operationArrays.add(ida.getArray());
							}
						}

						try {
							if (isImportOperation) {
								op.setService(service);
							}

							newServiceName = newNames.get(op.getServiceName());
							if (newServiceName != null) {
								op.setServiceName(newServiceName);
							}

							// SOAP services default to XML content, all others to JSON.
							op.setDefaultContentType(op.getService().getIsSoap()
									? WebServiceOperationDescriptor.CONTENT_TYPE_XML
									: WebServiceOperationDescriptor.CONTENT_TYPE_JSON);

							// Create a map of connection descriptors.
							// Later we will create any data sources.
							final MvConnectionDescriptor mvConnectionDescriptor = op.getMvConnection();
							// Connections whose maximum is 0 get no data source, and only the
							// first descriptor seen for each name is kept.
							if (mvConnectionDescriptor.getMaxConnections() != 0
									&& !mvConnections.containsKey(mvConnectionDescriptor.getName())) {
								mvConnections.put(mvConnectionDescriptor.getName(), mvConnectionDescriptor);
							}

							// Add the operation (and the arrays) as a web service.
							importWebServiceOperation(wsConfiguration, op, operationArrays, xqConnection, true);

							pm.worked(i++);
						} catch (final Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
							MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
							hadError = true;
							importThreadStatus = ImportThreadStatus.Error;
						}
					}

					// Create any new data sources for the operations that were
					// imported.
					for (final Map.Entry<String, MvConnectionDescriptor> entry : mvConnections.entrySet()) {
						// Data sources are created only after the operation loop, once per
						// distinct connection name gathered there.
						wsConfiguration.createDataSource(provider, entry.getValue(), xqConnection, false);
					}

					// Reports the full remaining work so the progress bar ends at 100% however
					// many items were processed.
					pm.worked(numToImport);
					pm.done();

					ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Completed;
				} catch (final Exception e) {
					LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
					ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Error;
				} finally {
					try {
						if (xqConnection != null) {
							xqConnection.close();
						}
					} catch (final XQException e) {
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
					}
				}
			}
		};

		try {
			// Not forked and not cancelable: with fork set to false, JFace runs the runnable on
			// the UI thread, so its dialogs can open directly.
			dialog.run(false, false, operation);
		} catch (final Exception e) {
			MessageDialog.openError(getShell(), Messages.Error, e.getMessage());
			ImportWebServiceWizard.importThreadStatus = ImportThreadStatus.Error;
		}

		// Waits in 500 ms steps while the status still reads Running; an interrupt ends the wait.
		while (ImportWebServiceWizard.importThreadStatus == ImportThreadStatus.Running) {
			try {
				Thread.sleep(500);
			} catch (final Exception e) {
				// Don't care
				break;
			}
		}

		// After a completed run with at least one service counted, the user is told, then the
		// disconnect and connect handlers run in that order; a handler failure is ignored.
		if (ImportWebServiceWizard.importThreadStatus == ImportThreadStatus.Completed) {
			if (importServicesCount > 0) {
				try {
					MessageDialog.openInformation(getShell(), Messages.Information,
							isPaste ? Messages.PasteService_Successful : Messages.ImportService_Successful);
					final DisconnectProviderHandler disconnectCommand = new DisconnectProviderHandler();
					disconnectCommand.execute(null);

					final ConnectProviderHandler connectCommand = new ConnectProviderHandler();
					connectCommand.execute(null);
				} catch (final ExecutionException e) {
					// Don't care
				}
			}
		} else {
			// Any status other than Completed keeps the wizard open.
			retVal = false;
		}

		return retVal;
	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		// Each page is refreshed just before it is returned, so it reflects the choices made on
		// earlier pages; the verify page is last and gets null.
		if (page instanceof ImportWebServiceFilePage) {
			importWebServiceServicesPage.refresh();
			return importWebServiceServicesPage;
		} else if (page instanceof ImportWebServiceServicesPage) {
			importWebServiceOperationsPage.refresh();
			return importWebServiceOperationsPage;
		} else if (page instanceof ImportWebServiceOperationsPage) {
			importWebServiceVerifyPage.refresh();
			return importWebServiceVerifyPage;
		} else {
			return null;
		}
	}

	@Override
	public IWizardPage getPreviousPage(final IWizardPage page) {
		IWizardPage result;

		if (page instanceof ImportWebServiceVerifyPage) {
			result = importWebServiceOperationsPage;
		} else if (page instanceof ImportWebServiceOperationsPage) {
			// When pasting operations the services page was never added, so there is nothing to go
			// back to.
			if (!isPasteOperation) {
				result = importWebServiceServicesPage;
			} else {
				result = null;
			}
		} else if (page instanceof ImportWebServiceServicesPage && !isPaste) {
			result = importWebServiceFilePage;
		} else {
			result = null;
		}

		return result;
	}

	@Override
	public boolean canFinish() {
		// Finishing depends only on the verify page, whatever page is currently showing.
		return importWebServiceVerifyPage.isValid();
	}

	public ImportWebServiceFilePage getFilePage() {
		return importWebServiceFilePage;
	}

	public ImportWebServiceServicesPage getServicesPage() {
		return importWebServiceServicesPage;
	}

	public ImportWebServiceOperationsPage getOperationsPage() {
		return importWebServiceOperationsPage;
	}

	public List<WebServiceOperationDescriptor> getOperations() {
		return importWebServiceOperationsPage.getOperations();
	}

	public ImportWebServiceVerifyPage getVerifyPage() {
		return importWebServiceVerifyPage;
	}

	public String getFilePath() {
		// In paste mode there is no file page, so an empty path is returned.
		return isPaste ? "" : importWebServiceFilePage.getFilePath(); //$NON-NLS-1$
	}

	public WebServiceProviderDescriptor getProvider() {
		return provider;
	}

	public WebServiceProviderDescriptor getSourceProvider() {
		return sourceProvider;
	}

	public List<WebServiceDescriptor> getServices() {
		return services;
	}

	public List<ImportWebServiceDecorator> getSelectedServices() {
		return importWebServiceServicesPage.getServices();
	}

	public boolean isPaste() {
		return isPaste;
	}

	public boolean isPasteOperation() {
		return isPasteOperation;
	}

	public boolean isImportOperation() {
		return isImportOperation;
	}

	/**
	 * Array renames are stored on the services page, which also supplies the arrays that
	 * performFinish matches to operations.
	 */
	public void renameArrays(final String serviceName, final String arrayName, final String newArrayName,
			final String operationName) {
		importWebServiceServicesPage.renameArray(serviceName, arrayName, newArrayName, operationName);
	}

	private boolean confirmCreateWebService(final WebServiceDescriptor service) throws Exception {
		boolean retVal = true;
		// Copy modes do not check whether the service already exists, so they never prompt.
		boolean copyWebService = isPasteOperation || isImportOperation;

		if (!copyWebService) {
			final boolean serviceExists = tlUtil.webServiceExists(provider, service.getName());

			// An existing service is overwritten only if the user answers yes; otherwise a skipped
			// notice is shown and false is returned.
			if (serviceExists) {
				// This web service exists, confirm it should be overwritten.
				String message = NLS.bind(Messages.CreateWebServiceWizard_Error_Message, service.getName()) + "\n\n" //$NON-NLS-1$
						+ Messages.ImportService_Confirm_OverWrite;
				final Shell shell = getShell();

				copyWebService = MessageDialog.openQuestion(shell, Messages.Information, message);

				if (!copyWebService) {
					retVal = false;
					message = NLS.bind(Messages.CreateWebServiceWizard_Error_Message, service.getName());
					MessageDialog.openInformation(shell, Messages.Information, Messages.ImportService_Skipped);
				}
			}
		}

		return retVal;
	}

	private void importWebService(final WSConfiguration config, final WebServiceDescriptor webService) throws Exception {
		// The service is registered with its operations cleared on the clone, because operations
		// are added one by one with their arrays afterwards.
		final WebServiceDescriptor clone = (WebServiceDescriptor)webService.clone();

		// Clear the operations.
		clone.clearWebServiceOperation();
		config.addWebService(provider.getName(), clone);
	}

	private void importWebServiceOperation(final WSConfiguration config, final WebServiceOperationDescriptor operation,
			final List<MVDynamicArrayDescriptor> arrays, final XQConnection xqConnection, final boolean dataSourceExists)
					throws Exception {
		// The operation's connection must be known to the explorer and configuration before the
		// operation is added.
		addServer(operation);
		operation.setProviderName(provider.getName());
		operation.setProvider(provider);
		config.addWebServiceOperation(operation, arrays, xqConnection, false, dataSourceExists);
	}

	/**
	 * Compares the operation's connection with the explorer's servers by name only; an unknown one
	 * is added to the explorer root and to the configuration, where a failure is only logged and
	 * the import continues. The servers view, if open, is then refreshed, expanded two levels and
	 * the new connection selected.
	 */
	private void addServer(final WebServiceOperationDescriptor op) {
		// Look through all the current servers to see if we already have
		// this particular server. If not, add it.
		final List<MvConnectionDescriptor> servers = MVServerExplorerRootNode.getInstance().getServers();

		boolean serverExists = false;
		final MvConnectionDescriptor connectionDescriptor = op.getMvConnection();
		final String name = connectionDescriptor.getName();

		for (final MvConnectionDescriptor md : servers) {
			if (md.getName().equals(name)) {
				serverExists = true;
				break;
			}
		}

		// If the current provider does not contain the connection descriptor associated with
		// the web service operation, add the connection to the explorer and the WSConfig.
		if (!serverExists) {
			MVServerExplorerRootNode.getInstance().addServer(connectionDescriptor);

			try {
				WSConfigurationProvider.getInstance().getWSConfiguration().addMvConnection(connectionDescriptor);
			} catch (final Exception ex) {
				LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
			}

			final ServersView view = (ServersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(ServersView.VIEW_ID);
			// The servers view may not be open in the active page, in which case nothing is
			// refreshed.
			if (view != null) {
				view.getCommonViewer().refresh();
				view.getCommonViewer().expandToLevel(2);
				view.getCommonViewer().setSelection(new StructuredSelection(connectionDescriptor), true);
				view.getCommonViewer().refresh();
			}
		}
	}

	public WebServiceDescriptor getService() {
		return service;
	}

	/**
	 * Null until performFinish has reached the operation phase.
	 */
	public List<WebServiceOperationDescriptor> getImportedOperations() {
		return importedOperations;
	}
}
