/*
 * Opens the web service operation editor for the first selected operation in the Service Providers
 * view. The command is enabled only when that operation belongs to a REST service. It opens the
 * same editor as the handler for SOAP operations, so the two commands split operations by the
 * owning service's REST flag. execute reads the selection through the window's selection service,
 * while isEnabled reads it from the view's viewer.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.editor.WebServiceOperationEditorInput;
import com.soltanor.mv.tool.editor.WebServiceOperationEditorPart;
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

public class EditResourceHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = (IStructuredSelection)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(ServiceProvidersView.VIEW_ID);

		if(selection.getFirstElement() instanceof WebServiceOperationDescriptor){
			WebServiceOperationDescriptor webServiceOperationDescriptor = (WebServiceOperationDescriptor)selection.getFirstElement();

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// The editor opens without activation, and an editor already open on an equal
				// input is reused. A PartInitException is logged only.
				page.openEditor(new WebServiceOperationEditorInput(webServiceOperationDescriptor), WebServiceOperationEditorPart.EDITOR_ID, false);
			} catch (PartInitException e) {
				LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			}
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		boolean result = false;

		// The viewer is reached by finding the view in the active page, so the view must be
		// present there when enablement is asked.
		IStructuredSelection selection = (IStructuredSelection)((ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID)).getCommonViewer().getSelection();

		if(!selection.isEmpty()){
			Object obj = selection.getFirstElement();

			if(obj instanceof WebServiceOperationDescriptor){
				WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor)obj;

				// The answer is the owning service's REST flag; an empty selection or any other
				// element type falls through to false.
				return operation.getService().getIsRest();
			}
		}

		return result;
	}

}
