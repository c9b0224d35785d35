/*
 * Connects the server connection selected in the servers view. isEnabled allows the command only
 * when the first selected element is a connection descriptor that is not yet connected. execute
 * passes that descriptor and the window shell to MVServerUtility.connectToMVServer. If that call
 * reports success, it refreshes the tree and expands the connection one level.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.soltanor.mv.tool.view.ServersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConnectServerHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

		ServersView view = ((ServersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ServersView.VIEW_ID));

		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

		if (!selection.isEmpty() && selection.getFirstElement() instanceof MvConnectionDescriptor) {
			MvConnectionDescriptor con = ((MvConnectionDescriptor) selection.getFirstElement());
			
			boolean connected = MVServerUtility.connectToMVServer(con, shell);
			// A false result ends the command without touching the view.
			if (!connected)
				return null;
			
			view.getCommonViewer().refresh();
			// Expanding by element, one level deep, shows only this connection's direct children.
			view.getCommonViewer().expandToLevel(con, 1);
		}
		
		// Runs on every path that does not return early, including an empty or non-connection
		// selection, so the tree is refreshed even when nothing was connected.
		view.getCommonViewer().refresh();
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		ISelectionService ss = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();

		IStructuredSelection selection = (IStructuredSelection) ss.getSelection(ServersView.VIEW_ID);

		MvConnectionDescriptor con = null;

		if (!selection.isEmpty() && selection.getFirstElement() instanceof MvConnectionDescriptor) {
			con = (MvConnectionDescriptor) selection.getFirstElement();
		}

		boolean enabled = false;

		if (con != null) {
			enabled = !con.isConnected();
		}

		return enabled;
	}

}
