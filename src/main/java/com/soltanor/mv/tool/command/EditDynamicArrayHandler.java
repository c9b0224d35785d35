/*
 * Opens the dynamic array editor for the first element of the Service Providers view selection
 * when that element is a dynamic array descriptor; anything else does nothing. The class does not
 * override isEnabled, so the inherited default leaves the command enabled.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.editor.DynamicArrayEditorInput;
import com.soltanor.mv.tool.editor.DynamicArrayEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EditDynamicArrayHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);

		// Only the first element counts; on an empty selection it is null and the test fails.
		if(selection.getFirstElement() instanceof DynamicArrayDescriptor){
			DynamicArrayDescriptor descriptor = (DynamicArrayDescriptor)selection.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// The last argument, false, opens the editor without activating it. An editor
				// already open on an equal input is brought up instead of a new one being made.
				page.openEditor(new DynamicArrayEditorInput(descriptor), DynamicArrayEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				// A failure to open is only logged; the user sees no dialog.
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}

		return null;
	}

}
