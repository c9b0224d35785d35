/*
 * Copies the selected web service into the TLClipBoard singleton and refreshes the copy-buffer
 * source provider. It follows the same steps as CopyHandler but is written as a standalone
 * handler. The command is enabled only when the first element selected in the service providers
 * view is a web service descriptor.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.utilities.SourceProvider;
import com.soltanor.mv.tool.utilities.TLClipBoard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public class CopyWebServiceHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        ISelectionService ss = window.getSelectionService();

        // execute reads the selection through the window's selection service, while isEnabled
        // reads the view's viewer directly; both refer to the same view id.
        IStructuredSelection selection = (IStructuredSelection) ss.getSelection(ServiceProvidersView.VIEW_ID);

        Object alObj = selection.getFirstElement();

        // With an empty selection getFirstElement returns null, so null becomes the clipboard
        // content.
        TLClipBoard.getInstance().setContent(alObj);

        SourceProvider sp = (SourceProvider) ((ISourceProviderService) window
                .getService(ISourceProviderService.class)).getSourceProvider("com.soltanor.mv.tool.copyBufferContents");
        // Refresh runs after setContent so the source provider reads the clipboard after the
        // update.
        sp.refresh();

        return null;
    }

    @Override
    public boolean isEnabled() {

        ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().findView(ServiceProvidersView.VIEW_ID));

        IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

        // Only web service nodes qualify; operations and dynamic arrays have their own copy
        // handlers.
        if (!selection.isEmpty() && selection.getFirstElement() instanceof WebServiceDescriptor) {
            return true;
        }
        return false;
    }

}
