/*
 * Opens an editor for test-executing the web service selected in the service providers view. The
 * selection is read through the window's selection service by view id, so the view does not need
 * to be the active part. The editor input wraps the selected descriptor. A PartInitException is
 * logged instead of being rethrown.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.editor.TestWebServiceEditorInput;
import com.soltanor.mv.tool.editor.TestWebServiceEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Open an editor to test execute a web service.
 */
public class TestWebServiceHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelectionService service = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService();
		// The selection service reports the named view's selection, or null when that view is not
		// open in the window.
		IStructuredSelection selection = (IStructuredSelection) service
				.getSelection(ServiceProvidersView.VIEW_ID);

		// There is no isEnabled override here, so this check is what keeps other selections from
		// doing anything.
		if (selection != null
				&& selection.getFirstElement() instanceof WebServiceDescriptor) {
			WebServiceDescriptor serviceDescriptor = (WebServiceDescriptor) selection
					.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			try {
				page.openEditor(new TestWebServiceEditorInput(
						serviceDescriptor),
						TestWebServiceEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				// The failure is recorded in the log and the command still completes, so the user
				// sees no error dialog.
				LoggingUtil.logError("com.soltanor.mv.tool", e
						.getLocalizedMessage(), e);
			}

		}

		return null;
	}

}
