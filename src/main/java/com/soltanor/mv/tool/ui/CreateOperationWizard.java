/*
 * Runs a four-page wizard to create a web service operation: a general page, a type page, then a
 * subroutine page or an AQL page depending on the type chosen. All pages share one operation
 * descriptor prefilled from the service. getNextPage and getPreviousPage route by page class and
 * page validity. canFinish needs the first two pages plus the page that matches the operation
 * type. On finish it rejects a duplicate name, then in a progress dialog applies the pool
 * settings, lists dynamic arrays and registers the operation. It adds the operation to the service
 * only if no error was recorded.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.Collection;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class CreateOperationWizard extends Wizard
{
	private final WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
	private WebServiceDescriptor service;
	private CreateOperationPage operationPage;
	private CreateOperationTypePage typePage;
	private CreateOperationSubroutinePage subroutinePage;
	private CreateOperationAqlPage aqlPage;
	private String error;
	private Boolean isRest; 

    public CreateOperationWizard(WebServiceDescriptor service)
	{
      this.operation.setName("");  //$NON-NLS-1$
      this.operation.setMvAccountPassword(TLUtil.encrypt(""));  //$NON-NLS-1$
	  this.operation.setService(service);
	  this.operation.setDefaultValue(service);
	  this.operation.setProviderName(service.getProviderName());
	  this.operation.setProvider(service.getProvider());
	  this.operation.setServiceName(service.getName());
	  this.service = service;
	  isRest = service.getIsRest();
	}
	
	@Override
	public void addPages()
	{
		this.operationPage = new CreateOperationPage(this.operation, true);
		this.typePage = new CreateOperationTypePage(this.operation, isRest, true);
		this.subroutinePage = new CreateOperationSubroutinePage(this.operation);
		this.aqlPage = new CreateOperationAqlPage(this.operation);
		addPage(this.operationPage);
		addPage(this.typePage);
		addPage(this.subroutinePage);
		addPage(this.aqlPage);
	}
	
	@Override
	public String getWindowTitle()
	{
		return isRest.booleanValue() ? Messages.CreateResourceWizard_Create_Web_Service_Operation : Messages.CreateOperationWizard_Create_Web_Service_Operation;
	}	
	
	@Override
	public boolean performFinish()
	{
		boolean returnValue = true;
		TLUtil mvSession = TLUtil.getInstance();
		try
		{
			// The existence check is given a null connection, unlike the save step below, which
			// opens its own.
			if (mvSession.webServiceOperationExists(this.operation.getProvider(), this.operation.getServiceName(), this.operation.getName(), null))
			{
				String errorMsg = isRest.booleanValue() ? Messages.CreateResourceWizard_Error_Message : Messages.CreateOperationWizard_Error_Message;
				errorMsg = NLS.bind(errorMsg, this.operation.getName());
				// The error goes to both detail pages because this method does not check which of
				// them the user visited.
				aqlPage.getNameDecoration().show();
				subroutinePage.getNameDecoration().show();
				aqlPage.setErrorMessage(errorMsg);
				subroutinePage.setErrorMessage(errorMsg);
				returnValue = false;
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
			returnValue = false;
		}
		// A duplicate name or a failed check stops here, before anything is saved, and keeps the
		// wizard open.
		if (!returnValue) return returnValue;
      
		final Shell shell = getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		// The runnable cannot return a value, so it reports failures through this field, which is
		// cleared so an earlier failed attempt does not affect this one.
		error = null;
		try {
			// The first argument forks the work off the UI thread, and the second makes it
			// non-cancelable.
			dialog.run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					// Pool limits and the idle timeout from the first page are copied onto the
					// descriptor's connection before saving.
					MvConnectionDescriptor mvConnection = operation.getMvConnection();
					mvConnection.setMinConnections(CreateOperationWizard.this.operationPage.getMinConnections());
					mvConnection.setMaxConnections(CreateOperationWizard.this.operationPage.getMaxConnections());
					mvConnection.setIdleTimeOut(CreateOperationWizard.this.operationPage.getIdleTimeout());
					operation.setMvConnection(mvConnection);

					monitor.beginTask(Messages.Saving_Data, 100);
					
					XQConnection conn = null;
					TLUtil mvSession = TLUtil.getInstance();
					try
					{
						// Ninety of the hundred units are reported before the connection opens,
						// and done ends the task without reporting the rest.
						monitor.worked(90);
						conn = mvSession.openConnection(operation.getProvider());
						Collection<com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor> dynamicArrays = null;
						try
						{
							// A listing failure is only logged, so dynamicArrays stays null and
							// the operation is still registered.
							dynamicArrays = mvSession.listDynamicArrays(operation.getProvider(), operation, conn);
						}
						catch (Exception e)
						{
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
						}
						WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceOperation(operation.getProvider().getName(), operation.getService().getName(), operation, dynamicArrays, conn, true, false);
					}
					catch (Exception e)
					{
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e); //$NON-NLS-1$
						// Any other failure is kept in error and checked once run returns.
						error = e.getMessage();
					}
					finally
					{
						if (conn != null)
						{
							try {mvSession.closeConnection(conn);} catch (XQException e) {LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);} //$NON-NLS-1$
						}
					}
	
					monitor.done();
				}
			});
		}
		catch (Exception e)
		{
			// An exception thrown by the dialog itself is shown here but sets neither error nor
			// returnValue.
			MessageDialog.openError(shell, Messages.Error, e.getMessage());
		}
		
		if (error != null)
		{
			MessageDialog.openError(getShell(), Messages.Error, error);
			returnValue = false;
		}
		else
		{
			// The service descriptor gains the operation only when the save recorded no error.
			this.service.addWebServiceOperation(this.operation);
		}
		
		return returnValue;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page)
	{
		IWizardPage result = null;
		// The general page leads to the type page only when it is valid; otherwise null keeps Next
		// from advancing.
		if (page instanceof CreateOperationPage)
		{
			if (((CreateOperationPage)page).valid())
			{
				result = this.typePage;
			}
		}
		else if (page instanceof CreateOperationTypePage)
		{
			if (((CreateOperationTypePage)page).valid())
			{
                String type = ((CreateOperationTypePage)page).getType();
                // Index 0 of either choice array means AQL and index 1 means subroutine. The
                // chosen page gets setValues just before it is shown.
                if (type.equals(WebServiceOperationDescriptor.SOAP_CHOICES[0]) || 
                	type.equals(WebServiceOperationDescriptor.REST_CHOICES[0]))
                {// AQL
                    aqlPage.setValues();
                    result = this.aqlPage;
                }
                else if (type.equals(WebServiceOperationDescriptor.SOAP_CHOICES[1]) ||
                		 type.equals(WebServiceOperationDescriptor.REST_CHOICES[1]))
				{// SUB
					this.subroutinePage.setValues();
					result = this.subroutinePage;
				}
			}
		}
		// Detail pages fall through to null, which makes them the last pages.
		return result;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page)
	{
		IWizardPage result = null;
		if (page instanceof CreateOperationTypePage)
		{
			result = this.operationPage;
		}
		else if (page instanceof CreateOperationSubroutinePage || page instanceof CreateOperationAqlPage)
		{
			result = this.typePage;
		}
		return result;
	}
	
	@Override
	public boolean canFinish()
	{
		boolean result = false;
		// The operation type is read from the descriptor, which the type page's buttons keep in
		// step with the selection.
		if (this.operationPage.valid() && this.typePage.valid())
		{
			OperationType type = this.operation.getOperationType();
			if (type.equals(OperationType.SUB))
			{
				if (this.subroutinePage.valid())
				{
					result = true;
				}
			}
			else if (type.equals(OperationType.AQL))
			{
				if (this.aqlPage.valid())
				{
					result = true;
				}
			}
		}
		return result;
	}

	public CreateOperationPage getCreateOperationPage()
	{
		return this.operationPage;
	}
	
	public CreateOperationTypePage getCreateOperationTypePage()
	{
		return this.typePage;
	}
	
	public CreateOperationSubroutinePage getCreateOperationSubroutinePage()
	{
		return this.subroutinePage;
	}
	
	public WebServiceOperationDescriptor getWebServiceOperationDescriptor()
	{
		return this.operation;
	}
}
