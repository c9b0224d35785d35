/*
 * Runs the CreateOperationWizard for the web service selected in the service providers view. When
 * the wizard finishes with OK, the handler refreshes the tree, expands it four levels and selects
 * the new resource. It uses the same wizard and steps as CreateOperationHandler; only the
 * enablement rule differs. Here the first selected element must be a web service descriptor that
 * reports itself as REST.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.ui.CreateOperationWizard;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateResourceHandler extends AbstractHandler implements IHandler {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().findView(ServiceProvidersView.VIEW_ID));

        IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

        Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

        if (!selection.isEmpty()) {
            // The cast matches the element type that isEnabled checks.
            WebServiceDescriptor ws = (WebServiceDescriptor) selection.getFirstElement();

            CreateOperationWizard dialog = new CreateOperationWizard(ws);
            WizardDialog wizardDialog = new WizardDialog(shell, dialog);
            int status = wizardDialog.open();

            // Cancel or any other status leaves the view unchanged.
            if (status == Dialog.OK) {
                WebServiceOperationDescriptor wsDesc = dialog.getWebServiceOperationDescriptor();

                view.getCommonViewer().refresh();
                view.getCommonViewer().expandToLevel(4);
                // The tree is refreshed first so the new resource is present when it is selected
                // and revealed.
                view.getCommonViewer().setSelection(new StructuredSelection(wsDesc), true);
            }
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        boolean isRest = false;

        ServiceProvidersView view = ((ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().findView(ServiceProvidersView.VIEW_ID));

        IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();

        if (!selection.isEmpty()) {
            Object selectedNode = selection.getFirstElement();
            if (selectedNode instanceof WebServiceDescriptor) {
                isRest = ((WebServiceDescriptor) selectedNode).getIsRest();
            }
        }

        // An empty selection, another element type or a SOAP service leaves this false.
        return isRest;
    }

}
