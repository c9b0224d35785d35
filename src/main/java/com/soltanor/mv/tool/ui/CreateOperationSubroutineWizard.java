/*
 * Provides a one-page wizard that turns a subroutine file into a web service operation. The
 * constructor prefills one operation descriptor from the service and from the subroutine's
 * account, which sets the account, password and server, the SUB type and the subroutine choice
 * label. On finish it opens a single connection and checks that the operation name is free in the
 * service. If it is, the operation is registered through the configuration, one dynamic array is
 * created per distinct non-blank argument array name, and the operation is added to the service.
 * If it is not, the page shows its name decoration and an error.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.HashSet;
import java.util.Set;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;

public class CreateOperationSubroutineWizard extends Wizard
{
	/**
	 * The same descriptor is edited by the page and saved by performFinish.
	 */
	private final WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
	private CreateOperationSubroutinePage page;
	private boolean isRest; 

	public CreateOperationSubroutineWizard(final WebServiceDescriptor service, final SubroutineDescriptor subroutineFile, String name)
	{
		isRest = service.getIsRest();
		this.operation.setName(name);
		this.operation.setService(service);
		this.operation.setDefaultValue(service);
		this.operation.setMvAccount(subroutineFile.getAccountName());
		this.operation.setMvAccountPassword(subroutineFile.getParent().getAccount().getPassword());
		// A null account password becomes an empty string, so later readers always get a non-null
		// value.
		if (this.operation.getMvAccountPassword() == null) this.operation.setMvAccountPassword("");
		this.operation.setMvConnection(subroutineFile.getParent().getAccount().getServer());
		this.operation.setSubroutine(subroutineFile);
		this.operation.setOperationType(OperationType.SUB);
		// Index 1 of the choice arrays is the subroutine label, the same entry
		// CreateOperationWizard.getNextPage treats as SUB.
		this.operation.setChoice(isRest ? WebServiceOperationDescriptor.REST_CHOICES[1] : WebServiceOperationDescriptor.SOAP_CHOICES[1]);
	}
	
	@Override
	public void addPages()
	{
		this.page = new CreateOperationSubroutinePage(this.operation);
		this.page.setDragSubroutine(true);
		addPage(this.page);
	}
	
	@Override
	public IWizardPage[] getPages() {
		((CreateOperationSubroutinePage)getStartingPage()).setValues();
		return super.getPages();
	}
	
	@Override
	public String getWindowTitle()
	{
		return isRest ? Messages.CreateSubroutineResourceWizard_Create_Web_Service_Operation : Messages.CreateSubroutineOperationWizard_Create_Web_Service_Operation;
	}
	
	@Override
	public boolean performFinish()
	{
		boolean returnValue = false;
		TLUtil mvSession = TLUtil.getInstance();
		XQConnection conn = null;
		try
		{
			conn = mvSession.openConnection(this.operation.getProvider());
			if (!mvSession.webServiceOperationExists(this.operation.getProvider(), this.operation.getService().getName(), this.operation.getName(), conn))
			{
				// collect the distinct dynamic array names used by the subroutine arguments
				ArgumentDescriptor[] args = operation.getSubroutine().getArgument();
				// A set drops repeats, so arguments naming A, A and blank produce a single
				// createDynamicArray call, for A.
				Set<String> dal = new HashSet<String>();
				for (ArgumentDescriptor arg : args)
				{
					String dynamicArrayName = arg.getDynamicArrayName();
					if (dynamicArrayName != null && dynamicArrayName.trim().length() > 0)
					{
						dal.add(dynamicArrayName);
					}
				}
				// The operation is registered before its dynamic arrays are created, and both use
				// the connection opened above.
				WSConfigurationProvider.getInstance().getWSConfiguration().addWebServiceOperation(operation.getProvider().getName(), operation.getService().getName(), operation, null, conn, true, false);
				for (String s : dal)
				{
					MVDynamicArrayDescriptor msg = new MVDynamicArrayDescriptor();
					msg.setName(s);
					mvSession.createDynamicArray(operation.getProvider(), operation, msg, conn);
				}
				this.operation.getService().addWebServiceOperation(this.operation);
				// This is the only path that returns true, so a name clash or an exception keeps
				// the wizard open.
				returnValue = true;
			}
			else
			{
				String errorMsg;
				if (isRest) errorMsg = Messages.CreateSubroutineResourceWizard_Error_Message;
				else errorMsg = Messages.CreateSubroutineOperationWizard_Error_Message;
				errorMsg = NLS.bind(errorMsg, this.operation.getName());
				this.page.getNameDecoration().show();
				this.page.setErrorMessage(errorMsg);
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
		}
		finally
		{
			if (conn != null)
			{
				// Errors on close are dropped, so they cannot replace the result or the error
				// already shown.
				try {mvSession.closeConnection(conn);} catch (XQException ex) {}
			}
		}
		return returnValue;
	}
	
	public WebServiceOperationDescriptor getWebServiceOperationDescriptor()
	{
		return this.operation;
	}

    @Override
    public boolean canFinish()
    {
        // Finish is enabled only while the page reports valid input.
        return page.valid();
    }
}
