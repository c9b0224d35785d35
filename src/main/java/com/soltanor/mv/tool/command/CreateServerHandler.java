/*
 * Opens the CreateServerWizard. On OK, the resulting connection is registered both with the
 * MVServerExplorerRootNode singleton and with the configuration held by WSConfigurationProvider.
 * The handler then refreshes the servers view, expands it two levels and selects the new server.
 * Cancelling the wizard changes nothing.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.ui.CreateServerWizard;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateServerHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ServersView view = ((ServersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServersView.VIEW_ID));

		CreateServerWizard dialog = new CreateServerWizard();

		// The wizard dialog is parented to the shell of the window that issued the command.
		WizardDialog wizardDialog = new WizardDialog(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), dialog);

		int status = wizardDialog.open();

		if (status == Dialog.OK) {
			MvConnectionDescriptor con = dialog.getServer();

			// Added to the tree before the configuration. If adding to the configuration fails,
			// the error is logged and shown and the server remains in the tree.
			MVServerExplorerRootNode.getInstance().addServer(con);
			
			try {
				WSConfigurationProvider.getInstance().getWSConfiguration().addMvConnection(con);
			} catch (Exception e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
				MessageDialog.openError(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), "Create Server",
						e.getLocalizedMessage());
			}

			// Runs whether or not adding the connection to the configuration succeeded.
			view.getCommonViewer().refresh();

			view.getCommonViewer().expandToLevel(2);
			// Selecting with reveal true scrolls the tree to the new server after the expansion.
			view.getCommonViewer().setSelection(new StructuredSelection(con), true);

			view.getCommonViewer().refresh();
		}

		return null;

	}

}
