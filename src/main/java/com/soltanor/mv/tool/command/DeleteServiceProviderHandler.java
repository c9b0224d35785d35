/*
 * Deletes the service providers selected in the Service Providers view once the user confirms.
 * Each selected provider descriptor goes through three steps in order: it is removed from the
 * shared root node, its editor is closed, and it is removed by name from the stored web service
 * configuration. Other element kinds are skipped. If the root node removal fails, an error dialog
 * is shown and the run stops. If the configuration removal fails, it is logged and the run stops
 * after a refresh. A failed editor close is only logged. Providers handled before a failure stay
 * deleted.
 */
package com.soltanor.mv.tool.command;

import java.util.Iterator;

import com.soltanor.mv.tool.dataobjects.MVWebServiceProviderRootNode;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorInput;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteServiceProviderHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The selection is read from the view's own viewer, so the command acts on that view
		// whatever part is active.
		ServiceProvidersView viewPart = (ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);

		IStructuredSelection selection = (IStructuredSelection)viewPart.getCommonViewer().getSelection();

		if(!selection.isEmpty()){
			Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

			// Cancelling or closing the dialog deletes nothing.
			if(MessageDialog.openConfirm(shell, Messages.Confirm_To_Delete, Messages.DeleteServiceProviderHandler_Delete_Message)){
				Iterator<?> elements = selection.iterator();
				while(elements.hasNext()){
					Object element = elements.next();
					// In a mixed selection, only provider descriptors are deleted; other elements
					// are passed over silently.
					if(element instanceof WebServiceProviderDescriptor){
						WebServiceProviderDescriptor descriptor = (WebServiceProviderDescriptor)element;

						try{
							MVWebServiceProviderRootNode.getInstance().removeServiceProvider(descriptor);
						} catch(Exception e){
							MessageDialog.openError(shell, Messages.Error, e.getLocalizedMessage());

							// Returns without refreshing the viewer, so removals made earlier in
							// this run are not redrawn here.
							return null;
						}

						// A failed editor close is only logged, so the removal from the
						// configuration still goes ahead.
						try{
							(new WebServiceProviderEditorInput(descriptor)).closeEditor();
						} catch(Exception e){
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
						}

						try{
							WSConfigurationProvider.getInstance().getWSConfiguration().removeWebServiceProvider(descriptor.getName(), true);
						} catch(Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);

							// The refresh shows the providers already removed before the run stops
							// at this one.
							viewPart.getCommonViewer().refresh();

							return null;
						}
					}
				}
				// One refresh after the loop redraws the tree for every provider removed.
				viewPart.getCommonViewer().refresh();

			}
		}

		return null;
	}


}
