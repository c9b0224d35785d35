/*
 * Deletes the web services selected in the Service Providers view once the user confirms. For each
 * selected web service descriptor, the service is first removed from the stored configuration by
 * provider name and service name. The shared clipboard is then cleared if it holds that same
 * service. Only after that is the service removed from its provider in the model and its edit and
 * test editors closed. The first failure is logged, reported in a dialog and ends the run after a
 * refresh, leaving that service and any later ones in the model.
 */
package com.soltanor.mv.tool.command;

import java.util.Iterator;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.editor.TestWebServiceEditorInput;
import com.soltanor.mv.tool.editor.WebServiceEditorInput;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.SourceProvider;
import com.soltanor.mv.tool.utilities.TLClipBoard;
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
import org.eclipse.ui.services.ISourceProviderService;

public class DeleteWebServiceHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServiceProvidersView viewPart = (ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection)viewPart.getCommonViewer().getSelection();

		if(!selection.isEmpty()){
			Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

			if(MessageDialog.openConfirm(shell, Messages.Confirm_To_Delete, Messages.DeleteWebServiceHandler_Delete_Message)){
				TLClipBoard clipboard = TLClipBoard.getInstance();
				// Set once the clipboard has been cleared. The clipboard is then empty, so later
				// services need no comparison.
				boolean refreshed = false;

				// Iterates over a list taken from the selection, one descriptor at a time.
				for(Iterator<?> it = selection.toList().iterator(); it.hasNext(); ){
					Object element = it.next();
					if(element instanceof WebServiceDescriptor){
						WebServiceDescriptor descriptor = (WebServiceDescriptor)element;
						try{
							WSConfigurationProvider.getInstance().getWSConfiguration().removeWebService(descriptor.getProviderName(), descriptor.getName());

							// clear the clipboard once if it holds the deleted web service
							if(!refreshed){
								Object clipboardObject = clipboard.getContent();
								if(clipboardObject != null){
									if(clipboardObject instanceof WebServiceDescriptor){
										// Matches on service name and provider name, so a
										// clipboard copy with the same two names counts even if it
										// is a different object.
										if(((WebServiceDescriptor)clipboardObject).getName().equals(descriptor.getName())
												&& ((WebServiceDescriptor)clipboardObject).getProviderName().equals(descriptor.getProviderName())){
											clipboard.setContent(null);

											// Refreshing the copyBufferContents source provider
											// lets state tied to that source see the emptied
											// clipboard.
											SourceProvider sourceProvider = (SourceProvider)((ISourceProviderService)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ISourceProviderService.class)).getSourceProvider("com.soltanor.mv.tool.copyBufferContents");
											sourceProvider.refresh();

											refreshed = true;
										}
									}
								}
							}
						} catch(Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
							MessageDialog.openError(shell, "Error", e.getLocalizedMessage());

							// The refresh shows the services deleted before this failure; this
							// service stays in the model and its editors stay open.
							viewPart.getCommonViewer().refresh();

							return null;
						}
						// The service leaves the model and its editors close only after the
						// stored configuration is updated.
						descriptor.getProvider().removeWebService(descriptor);

						(new WebServiceEditorInput(descriptor)).closeEditor();
						(new TestWebServiceEditorInput(descriptor)).closeEditor();
					}

				}

			}
		}

		// Reached after a full run, after a cancel and on an empty selection; only the failure
		// path returns earlier, with its own refresh.
		viewPart.getCommonViewer().refresh();

		return null;
	}
}
