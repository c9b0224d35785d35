/*
 * Deletes the MV connections selected in the servers view after one confirmation. For each
 * connection it removes the connection from the MVServerExplorerRootNode singleton, closes its
 * server editor without saving, and then removes it from the stored configuration; other selected
 * types are skipped. If the stored removal fails, the error is only logged and the tree is
 * refreshed and expanded to level 2 before returning. By then the connection is already gone from
 * the tree model and its editor is closed.
 */
package com.soltanor.mv.tool.command;

import java.util.List;

import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.editor.ServerEditorInput;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 
 * Command handler which asks the user if he/she wants to delete the selected MV 
 * connection
 *
 */
public class DeleteServerHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServersView view = (ServersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		if (!selection.isEmpty()) {
			Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			boolean confirm = MessageDialog.openConfirm(shell, Messages.Confirm_To_Delete, Messages.DeleteServerHandler_Delete_Message);
			if (confirm) {
				List selectionList = ((IStructuredSelection)selection).toList();
				for (Object selectedObject : selectionList) {
					if (selectedObject instanceof MvConnectionDescriptor) {
						MvConnectionDescriptor descriptor = (MvConnectionDescriptor) selectedObject;
						// This in-memory removal happens before the stored one and is not undone
						// if the stored removal throws.
						MVServerExplorerRootNode.getInstance().removeServer(descriptor);
						//close the editor if it is open
						ServerEditorInput input = new ServerEditorInput(descriptor);
					    // findEditor matches open editors by input equality, so this new input
					    // finds the editor only if ServerEditorInput compares by its descriptor.
					    IEditorPart editorPart = page.findEditor(input);
					    // Passing false closes without a save prompt, discarding any unsaved edits
					    // to that connection.
					    if (editorPart != null) editorPart.getEditorSite().getPage().closeEditor(editorPart, false);
						try {
							WSConfigurationProvider.getInstance().getWSConfiguration().removeMvConnection(descriptor);
						} catch (Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
							// No error dialog is shown here; the failure is visible only in the
							// log.
							view.getCommonViewer().refresh();
							view.getCommonViewer().expandToLevel(2);
							return null;
						}
					}
					else {
						continue;
					}
				}				
			} else {
				return null;
			}
		} else {
			return null;
		}

		view.getCommonViewer().refresh();
		// Expanding to level 2 after the refresh keeps each remaining server's first level of
		// children visible.
		view.getCommonViewer().expandToLevel(2);
		return null;
	}
}
