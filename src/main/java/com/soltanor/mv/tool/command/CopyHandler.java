/*
 * Copies the first element selected in the service providers view into the TLClipBoard singleton.
 * After that content is set, it refreshes the source provider registered under the copy-buffer id.
 * Subclasses decide when copying is allowed by implementing isEnabled.
 */
package com.soltanor.mv.tool.command;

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

public abstract class CopyHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISelectionService ss = window.getSelectionService();

		IStructuredSelection selection = (IStructuredSelection) ss.getSelection(ServiceProvidersView.VIEW_ID);

		Object alObj = selection.getFirstElement();

		// With an empty selection getFirstElement returns null, so null becomes the clipboard
		// content.
		TLClipBoard.getInstance().setContent(alObj);

		SourceProvider sp = (SourceProvider) ((ISourceProviderService) window.getService(ISourceProviderService.class))
				.getSourceProvider("com.soltanor.mv.tool.copyBufferContents");
		// Refresh must come after setContent so the source provider sees the updated clipboard.
		sp.refresh();

		return null;

	}

	/**
	 * Redeclared abstract so each subclass must supply its own enablement rule.
	 */
	@Override
	public abstract boolean isEnabled();
}
