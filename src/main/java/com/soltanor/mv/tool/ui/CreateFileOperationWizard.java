/*
 * Runs a one-page wizard that creates an AQL-type web service operation for a file. The
 * constructor fills the operation's name, service, first REST or SOAP choice, account name,
 * password and server from the file's parent account, and sets the file name on a new
 * AqlDescriptor. The page edits that same operation object. On Finish a TLUtil connection is
 * opened and the operation is looked up by provider, service name and operation name. If it is not
 * found, it is registered with the web service configuration and added to the service; otherwise
 * an error is shown on the page and the wizard stays open.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.TLUtil;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;

public class CreateFileOperationWizard extends Wizard {

    /**
     * This single object is shared with the page, registered on Finish, and returned by
     * getWebServiceOperationDescriptor.
     */
    private final WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
    private CreateOperationAqlPage page;
    private boolean isRest;

    public CreateFileOperationWizard(WebServiceDescriptor service, FileDescriptor file, String name) {
        // The REST flag chooses the default choice list as well as the title and error texts.
        this.isRest = service.getIsRest();

        this.operation.setName(name);
        this.operation.setService(service);
        this.operation.setDefaultValue(service);

        this.operation.setChoice(this.isRest ? WebServiceOperationDescriptor.REST_CHOICES[0] :
                                 WebServiceOperationDescriptor.SOAP_CHOICES[0]);
        this.operation.setOperationType(OperationType.AQL);

        this.operation.setMvAccount(file.getParent()
                                        .getAccount()
                                        .getAccountName());
        this.operation.setMvAccountPassword(file.getParent()
                                                .getAccount()
                                                .getPassword());
        // A null account password is stored as an empty string, so later code always receives a
        // non-null password.
        if (this.operation.getMvAccountPassword() == null) {
            this.operation.setMvAccountPassword("");
        }
        this.operation.setMvConnection(file.getParent()
                                           .getAccount()
                                           .getServer());
        AqlDescriptor aqlDescriptor = new AqlDescriptor();
        aqlDescriptor.setFileName(file.getName());
        this.operation.setAql(aqlDescriptor);
    }

    @Override
    public void addPages() {
        // The page is created here, so canFinish and performFinish expect addPages to have run
        // first; it receives the same operation object.
        this.page = new CreateOperationAqlPage(this.operation);
        this.page.setDnd(true);

        addPage(this.page);
    }

    @Override
    public String getWindowTitle() {
        return this.isRest ? Messages.CreateFileResourceWizard_Title :
                             Messages.CreateFileOperationWizard_Title;
    }

    @Override
    public boolean performFinish() {
        // Stays false unless the operation is added, and a false return keeps the wizard open.
        boolean result = false;
        TLUtil tlUtil = TLUtil.getInstance();
        XQConnection connection = null;
        try {
            connection = tlUtil.openConnection(this.operation.getProvider());
            if (!tlUtil.webServiceOperationExists(this.operation.getProvider(),
                                                  this.operation.getService()
                                                                .getName(),
                                                  this.operation.getName(),
                                                  connection)) {
                WSConfigurationProvider.getInstance()
                                       .getWSConfiguration()
                                       .addWebServiceOperation(this.operation.getProvider()
                                                                             .getName(),
                                                               this.operation.getService()
                                                                             .getName(),
                                                               this.operation,
                                                               null,
                                                               connection,
                                                               true,
                                                               false);
                // The service's own operation list is updated only after the configuration call
                // returns; if that call throws, this line is skipped and result stays false.
                this.operation.getService()
                              .addWebServiceOperation(this.operation);
                result = true;
            } else {
                // NLS.bind puts the operation name into the message, and the name field's
                // decoration is shown so the user knows which field to change.
                String msg = NLS.bind(this.isRest ? Messages.CreateFileResourceWizard_Error_Message :
                                      Messages.CreateFileOperationWizard_Error_Message, this.operation.getName());
                this.page.getNameDecoration()
                         .show();
                this.page.setErrorMessage(msg);
            }
        } catch (Exception e) {
            // Any failure while checking or adding is shown in an error dialog, and the wizard
            // stays open.
            MessageDialog.openError(getShell(), Messages.Error, e.getLocalizedMessage());
        } finally {
            // The connection is closed on every path, and errors from closing are ignored so they
            // cannot change the result.
            if (connection != null) {
                try {
                    tlUtil.closeConnection(connection);
                } catch (XQException e) {
                }
            }
        }
        return result;
    }

    public WebServiceOperationDescriptor getWebServiceOperationDescriptor() {
        return this.operation;
    }

    @Override
    public boolean canFinish() {
        // Finish is enabled only while the page reports its fields valid.
        return this.page.valid();
    }
}
