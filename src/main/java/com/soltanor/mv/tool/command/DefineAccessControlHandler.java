/*
 * Opens the access control wizard for the provider selected in the service providers view. If the
 * wizard finished with changes and the user agrees, the handler restarts that provider's web
 * server under a progress dialog. The restart runs through TLUtil in a forked runnable. The
 * instance field done is reset before the run and set in the runnable's finally block, and execute
 * polls it afterwards. Restart errors are logged and shown in an error dialog, while errors from
 * building or opening the wizard are only logged. isEnabled requires a connected provider as the
 * first selected element.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.ui.DefineAccessControlWizard;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command Handler which opens the web service provider access control wizard (web access statements)
 *
 */
public class DefineAccessControlHandler extends AbstractHandler implements IHandler {
	/**
	 * Completion flag written by the restart runnable, which may run on another thread, and polled
	 * by execute; as an instance field it can be assigned from the anonymous class.
	 */
	boolean done=false;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The selection is read through the window's selection service for the providers view ID,
		// whereas isEnabled reads the view's viewer directly.
		IStructuredSelection selection = (IStructuredSelection) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);
		if (selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			final WebServiceProviderDescriptor provider = (WebServiceProviderDescriptor) selection.getFirstElement();
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
            try {
				DefineAccessControlWizard wizard = new DefineAccessControlWizard(provider);
				WizardDialog wizardDialog = new WizardDialog(shell, wizard);
				// modified() is asked only after an OK close, so a finished wizard with no changes
				// skips the restart question entirely.
				if (wizardDialog.open() == Window.OK && wizard.modified()){                     
					if (MessageDialog.openQuestion(shell, Messages.DefineAccessControl_Confirmation, Messages.RestartWebServer_Message)){
						ProgressMonitorDialog d = new ProgressMonitorDialog(shell);
						try{
							// Reset before each run because the field still holds true from any
							// earlier invocation of this handler.
							done=false;
							// run(true, false, ...) forks the task off the UI thread with no
							// cancel button; the monitor is moved to 50 of 100 units before the
							// restart, which reports no progress of its own.
							d.run(true, false, new IRunnableWithProgress(){
					            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					                monitor.beginTask(Messages.RestartingWebServer_Message, 100);
					                monitor.worked(50);
					                try{
					                	TLUtil tlUtil = TLUtil.getInstance();
					                	tlUtil.restartWebServer(provider);
					                } catch(Exception e) {
					                    // Restart failures are logged and passed on so the user
					                    // is shown an error.
					                    LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
					                    // InvocationTargetException is the checked type the
					                    // runnable may throw, and the dialog rethrows it from
					                    // d.run into the catch below.
					                    throw new InvocationTargetException(e, e.getLocalizedMessage());
					                } finally {
					                	monitor.done();
					                	// Set in finally so the polling loop ends whether the
					                	// restart succeeded or threw.
					                	done = true;
					                }
					            }});
							//We want to block by making the thread sleep until this thread has finished
							//execution.
							while(!done){
								try {
									// Waits in 100 ms steps; an interruption is swallowed and the
									// loop simply checks the flag again.
									Thread.sleep(100);
								}
								catch(Exception e) {
									
								}
							}
						}
						catch(Exception e) {
							// Failures raised by the progress dialog or by the restart task
							// reach here.
							MessageDialog.openError(shell, Messages.Error, e.getMessage());
						}
					}
				}				
            } catch(Exception e) {
                // Failures outside the restart, such as building or opening the wizard, reach only
                // the log, with no dialog.
                LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
            }
        }
		return null;
	}
	@Override
	public boolean isEnabled() {
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		
		// A non-provider or null first element gives false, since instanceof is false for null.
		if (selection.getFirstElement() instanceof WebServiceProviderDescriptor) {
			WebServiceProviderDescriptor selectedProvider = (WebServiceProviderDescriptor) selection.getFirstElement();
			return selectedProvider.isConnected();
		}
		
		return false;
	}
}
