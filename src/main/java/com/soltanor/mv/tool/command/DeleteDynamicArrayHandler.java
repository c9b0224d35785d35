/*
 * Deletes every dynamic array in the service providers selection after a single confirmation. For
 * each array it closes the array's editor and asks TLUtil to drop the array from the owning
 * provider. It then rebinds any argument of the operation's subroutine that named that array as a
 * simple string argument, and saves the provider only when an argument changed. The first failure
 * shows an error, refreshes the tree and stops, so arrays already dropped stay dropped and later
 * ones are not touched. Other selected types are skipped.
 */
package com.soltanor.mv.tool.command;

import java.util.List;

import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.editor.DynamicArrayEditorInput;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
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

public class DeleteDynamicArrayHandler extends AbstractHandler implements
		IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ServiceProvidersView view = (ServiceProvidersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
		IStructuredSelection selection = (IStructuredSelection) view.getCommonViewer().getSelection();
		TLUtil tlUtil = TLUtil.getInstance();
		
		if (!selection.isEmpty()) {
			Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
			boolean confirm = MessageDialog.openConfirm(shell, Messages.Confirm_To_Delete, Messages.DeleteDynamicArrayHandler_Confirm_Delete);			
			if (confirm) {
				List selectionList = ((IStructuredSelection)selection).toList();
				for (Object selectedObject : selectionList) {
					if (selectedObject instanceof DynamicArrayDescriptor) {
						DynamicArrayDescriptor descriptor = (DynamicArrayDescriptor) selectedObject;
						DynamicArrayEditorInput input = new DynamicArrayEditorInput(descriptor);
						// The editor is closed before the drop is tried, so it stays closed even
						// when the drop fails.
						input.closeEditor();
						try {
							// A false return is handled like an exception: error dialog, refresh,
							// and return, leaving later selected arrays unprocessed.
							if (tlUtil.dropDynamicArray(descriptor.getOperation().getProvider(), descriptor.getOperation(), descriptor.getText())) {
								SubroutineDescriptor subroutine = descriptor.getOperation().getSubroutine();
								boolean modified = false;
								for (int i = 0; i < subroutine.getArgumentCount(); i++) {
									ArgumentDescriptor argument = subroutine.getArgument(i);
									// Arguments are matched by the name equal to the array
									// descriptor's text; the null check skips arguments with no
									// array binding.
									if (argument.getDynamicArrayName() != null && argument.getDynamicArrayName().equals(descriptor.getText())) {
										// Unbinding clears the name and falls back to the simple
										// binding mode and the string type, both looked up by name
										// through valueOf.
										argument.setDynamicArrayName("");
										argument.setBindingMode(BindingMode.valueOf("simple"));
										argument.setType(Type.valueOf("string"));
										modified = true;
									}
								}
								// The provider is saved once per dropped array, and only when at
								// least one argument was rebound.
								if (modified) {
									tlUtil.updateProvider(descriptor.getOperation().getProvider());
								}
							} else {
								MessageDialog.openError(shell, 
									Messages.DeleteDynamicArrayHandler_Error, 
									Messages.DeleteDynamicArrayHandler_Error_Message);
								view.getCommonViewer().refresh();
								return null;
							}
						} catch (Exception e) {
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
							MessageDialog.openError(shell, 
								Messages.DeleteDynamicArrayHandler_Error, 
								Messages.DeleteDynamicArrayHandler_Error_Message);
							view.getCommonViewer().refresh();
							return null;
						}
					}
				}				
			} else {
				return null;
			}
		}
		else {
			return null;
		}
		
		// One refresh after the loop shows every deletion; the early returns refresh on their own.
		view.getCommonViewer().refresh();
		
		return null;
	}

}
