/*
 * Handles drag-and-drop inside the service provider tree, turning each supported pair of dragged
 * item and drop target into a wizard or dialog that creates or imports something. A file dropped
 * on a web service becomes a list operation. A file dropped on a SUB operation becomes a dynamic
 * array built from the file's attribute definitions. A subroutine dropped on a service becomes a
 * call operation. An existing dynamic array dropped on an operation is copied, and a service or
 * operation dropped on a provider or service is imported. After a successful action the code
 * refreshes and expands the ServiceProvidersView tree, selects the new node and sometimes opens
 * its editor.
 */
package com.soltanor.mv.tool.view;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.editor.DynamicArrayEditorInput;
import com.soltanor.mv.tool.editor.DynamicArrayEditorPart;
import com.soltanor.mv.tool.ui.CreateFileOperationWizard;
import com.soltanor.mv.tool.ui.CreateOperationSubroutineWizard;
import com.soltanor.mv.tool.ui.DynamicArrayDialog;
import com.soltanor.mv.tool.ui.ImportWebServiceWizard;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * Besides the drop handling, the static createDynamicArray helper is public and does not depend on
 * any instance state.
 */
public class ServiceProvidersDropAdapterAssistant extends
		CommonDropAdapterAssistant {

	/**
	 * Flag set by the background runnable in handleDrop and read on the UI thread once the
	 * progress dialog returns; it stays false when creation fails or throws.
	 */
	private boolean result;
	private String error;
	public ServiceProvidersDropAdapterAssistant() {
	}

	@Override
	public IStatus validateDrop(Object target, int dropOperation, TransferData transferType) {
		// Every target and operation is accepted here; handleDrop itself ignores any
		// dragged/target combination it has no branch for.
		return Status.OK_STATUS;
	}

    public IStatus handleDrop(CommonDropAdapter aDropAdapter, DropTargetEvent aDropTargetEvent, Object aTarget) {
		// Display.getCurrent only returns a display on the UI thread, so this method relies on
		// being called there by the navigator.
		Shell shell = Display.getCurrent().getActiveShell();
		
		
    	// The view is looked up by id so the tree can be refreshed and reselected after each
    	// action.
    	ServiceProvidersView sView = (ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
    	
		// The drag data is cast to a TreeSelection and only its first element is used, so a
		// multi-item drag acts on one item.
		Object selected = ((TreeSelection)aDropTargetEvent.data).getFirstElement();
		if (selected instanceof FileDescriptor ) {

			final FileDescriptor fileDesc = (FileDescriptor) selected;
			Object target = aDropAdapter.getCurrentTarget();

			if (target instanceof WebServiceDescriptor) {
				WebServiceDescriptor webService = (WebServiceDescriptor) target;
				// Proposes a unique "list" style name; it is empty if the file name is not a valid
				// NCName or all ten candidates are taken.
				String pOpName = createOperationName (webService, ((FileDescriptor) selected).getName(), OperationType.AQL);
				
				CreateFileOperationWizard wizard = new CreateFileOperationWizard(
						webService, (FileDescriptor) selected,pOpName);
				
				WizardDialog dialog = new WizardDialog(shell, wizard);
				// Only on OK is the tree refreshed, expanded four levels and the operation the
				// wizard produced selected and revealed.
				if (dialog.open() == Window.OK) {

					WebServiceOperationDescriptor opDescriptor = wizard.getWebServiceOperationDescriptor();
					
					sView.getCommonViewer().refresh();
					sView.getCommonViewer().expandToLevel(4);
					sView.getCommonViewer().setSelection(new StructuredSelection(opDescriptor),true);
				}
			} else if (target instanceof WebServiceOperationDescriptor) {
				final WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) target;

				// Dynamic arrays are only created for SUB operations; a file dropped on any other
				// operation type does nothing.
				if (operation.getOperationType() == OperationType.SUB ) {
					
					MVDynamicArrayDescriptor descriptor = new MVDynamicArrayDescriptor();
					
					// The proposed name is the file name, a hyphen and a default postfix message,
					// made unique against the operation's existing arrays.
					descriptor.setName(createDynamicArrayName( operation, fileDesc.getName() + "-" + com.soltanor.mv.tool.command.Messages.DynamicArrayNameDefaultPostfix));
					
					DynamicArrayDialog dialog = new DynamicArrayDialog(shell,descriptor);
					
					if (dialog.open() == Window.OK) {
						
						final MVDynamicArrayDescriptor pDescriptor = descriptor;

						// The progress dialog is parented on the assistant's shell from getShell,
						// while the other dialogs use the active shell.
						ProgressMonitorDialog pDialog = new ProgressMonitorDialog(getShell());
						// The shared fields are reset before each run so a previous drop's outcome
						// cannot leak into this one.
						result = false;
						error = null;
						try {
							// fork=true runs the work on a separate thread while the dialog blocks
							// the UI; cancelable=false means the user cannot stop it.
							pDialog.run(true, false, new IRunnableWithProgress() {

								public void run(IProgressMonitor monitor) {
									monitor.beginTask(com.soltanor.mv.tool.ui.Messages.DynamicArrayEditor_Creating, 100);
									monitor.worked(10);
									
									java.util.List<String> names = new ArrayList<String>();
									// The server listing needs the account of the file's parent,
									// with the stored server password decrypted first.
									Account account = fileDesc.getParent().getAccount();
									try
									    {
										
										List<MVADIDefinition> aDefinitions = TLUtil.getInstance().listMVADI(
												account.getServer(),
												account.getAccountName(),
												TLUtil.decrypt(account.getServer().getPassword()),
												fileDesc.getName());
										monitor.worked(25);
										
										Iterator<MVADIDefinition> iter = aDefinitions.iterator();
										
										while (iter.hasNext()) {
											MVADIDefinition def = iter.next();
											
											int nr = def.getAttribute();
											// Only attribute numbers 1 to 9997 become dynamic
											// array attributes; for example attribute 0 or 9998 is
											// skipped.
											if (nr > 0 && nr < 9998) {

												MVAttribute attribute = new MVAttribute();
												
												attribute.setName(def.getName());
												attribute.setAttributeNumber(def.getAttribute());
												// The attribute type is a message prefix followed by
												// the definition's data type.
												attribute.setType(com.soltanor.mv.tool.editor.Messages.DynamicArrayEditorPart_xs + def.getDataType());

												pDescriptor.addAttribute(attribute);
											}
										}
										monitor.worked(75);
										
										// The same descriptor as opened!
										result = TLUtil.getInstance().createDynamicArray(operation.getProvider(), operation, pDescriptor, null );
										monitor.worked(100);
										monitor.done();
										return;
										

									} catch (Exception e) {
										
										// On failure the error is logged and the runnable returns
										// normally, leaving result false so the UI thread shows
										// the generic creation error.
										LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
										monitor.done();
										
										error = e.getLocalizedMessage();
										return;
									}
								}

							});
						} catch (Exception e) {
							// Reports failures of the dialog's run call itself rather than of the
							// work inside the runnable.
							MessageDialog.openError(getShell(),com.soltanor.mv.tool.command.Messages.Error,e.getMessage());
							return Status.CANCEL_STATUS;
						}

						try {
							// A false result covers both a refused creation and an exception
							// inside the runnable.
							if (!result) {
								MessageDialog.openError(
										shell,
										com.soltanor.mv.tool.command.Messages.CreateDynamicArrayHandler_Error,
										com.soltanor.mv.tool.command.Messages.CreateDynamicArrayHandler_Error_Message);
								return Status.CANCEL_STATUS;
							} else {

								// Wraps the created array with its operation so the tree and the
								// editor can locate it.
								DynamicArrayDescriptor aDesc = new DynamicArrayDescriptor(pDescriptor,operation);

								sView.getCommonViewer().refresh();
								// Five levels are expanded so the new array beneath its operation
								// is visible before it is selected.
								sView.getCommonViewer().expandToLevel(5);
								sView.getCommonViewer().setSelection(new StructuredSelection(aDesc),true);
								
								try {
									// The editor opens without activation; a failure to open is
									// only logged.
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new DynamicArrayEditorInput(aDesc), DynamicArrayEditorPart.EDITOR_ID,false);
								} catch (PartInitException e) {
									LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
								}
								
							}
						} catch(Exception e) { MessageDialog.openError(shell,
								com.soltanor.mv.tool.command.Messages.Error,
								e.getLocalizedMessage());
							return Status.CANCEL_STATUS;
						}
					}
				}
			}
		} else if (selected instanceof SubroutineDescriptor ) {
			// A subroutine dropped on a web service becomes a SUB operation created through the
			// subroutine wizard.
			SubroutineDescriptor subDescriptor = (SubroutineDescriptor) selected;
			Object target = aDropAdapter.getCurrentTarget();

			if (target instanceof WebServiceDescriptor) {
				WebServiceDescriptor webService = (WebServiceDescriptor) target;
				String pOpName = createOperationName (webService, subDescriptor.getName(), OperationType.SUB);
				
				CreateOperationSubroutineWizard wizard = new CreateOperationSubroutineWizard(
						webService, subDescriptor,pOpName);
				
				WizardDialog dialog = new WizardDialog(shell, wizard);
				if (dialog.open() == Window.OK) {

					WebServiceOperationDescriptor opDescriptor = wizard.getWebServiceOperationDescriptor();
					
					sView.getCommonViewer().refresh();
					sView.getCommonViewer().expandToLevel(4);
					sView.getCommonViewer().setSelection(new StructuredSelection(opDescriptor),true);
				}
			}
		} else if (selected instanceof DynamicArrayDescriptor) {

			
			
			// An existing dynamic array dropped on an operation is copied through
			// createDynamicArray, which does its own SUB check.
			Object target = aDropAdapter.getCurrentTarget();

			if (target instanceof WebServiceOperationDescriptor) {
				WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) target;
				DynamicArrayDescriptor dynamicArrayDescriptor = (DynamicArrayDescriptor) selected;
				
				createDynamicArray(operation, dynamicArrayDescriptor);
			}
			
		} else if (selected instanceof WebServiceDescriptor) {

			
			Object dTarget = aDropAdapter.getCurrentTarget();
			// A service dropped on a provider is imported there; the import list holds just the
			// dragged service and the last flag is false.
			if (dTarget instanceof WebServiceProviderDescriptor) {
				WebServiceProviderDescriptor targetProvider = (WebServiceProviderDescriptor) dTarget;				
				WebServiceDescriptor draggedService = (WebServiceDescriptor) selected;
				
				List<WebServiceDescriptor> itemsToChange = new ArrayList<WebServiceDescriptor>();
				itemsToChange.add(draggedService);
				
				ImportWebServiceWizard wizard = new ImportWebServiceWizard(targetProvider,draggedService.getProvider(),draggedService.getName(),itemsToChange, false);

				// Make the target provider visible in the UI
				sView.getCommonViewer().setSelection(new StructuredSelection(targetProvider),true);

				WizardDialog aDialog = new WizardDialog(shell, wizard);
				// The dialog's result is not checked and no refresh is done in this branch.
				aDialog.open();

			}
		} else if (selected instanceof WebServiceOperationDescriptor ) {
		
			// An operation dropped on a service is imported into that service through a temporary
			// single-operation copy of the target service.
			Object dTarget = aDropAdapter.getCurrentTarget();
			if (dTarget instanceof WebServiceDescriptor) {
				WebServiceDescriptor targetService = (WebServiceDescriptor) dTarget;				
				
				List<WebServiceDescriptor> itemsToChange = new ArrayList<WebServiceDescriptor>();
				
				// Copy the target service without operations
				WebServiceDescriptor draggedService = (WebServiceDescriptor) targetService.clone(); 
				// Emptying the clone makes the import carry only the dragged operation, not the
				// target's existing ones.
				draggedService.clearWebServiceOperation();

				WebServiceOperationDescriptor draggedOp = (WebServiceOperationDescriptor) selected;
				
				WebServiceProviderDescriptor pDescriptor = draggedOp.getProvider();
				// Use a copy of the operation
				WebServiceOperationDescriptor draggedOpClone  = (WebServiceOperationDescriptor) draggedOp.clone();
				
				// prepare the temporary draggedOpClone 
				draggedOpClone.setService(draggedService);
				
				// The dragged operation's original service name is kept before it is overwritten,
				// because the wizard needs it as the source service name.
				String pServiceName = draggedOpClone.getServiceName();

				// prepare the service to be imported
				draggedOpClone.setServiceName(draggedService.getName() );
				
				// set the provider of the target service
				draggedOpClone.setProvider(targetService.getProvider());
				
				// add the cloned operation
				draggedService.addWebServiceOperation(draggedOpClone);
				
				// Add the copy of the service to the list of things to import
				itemsToChange.add(draggedService);

				// Source is the dragged operation's own provider and the target is the service's
				// provider; the last flag is true, unlike the service-to-provider case.
				ImportWebServiceWizard wizard = new ImportWebServiceWizard(targetService.getProvider(), pDescriptor, pServiceName, itemsToChange, true);

				WizardDialog aDialog = new WizardDialog(shell, wizard);
				if (aDialog.open() == Window.OK ) {
					
					// attach the clone and the imported operations to the original target service
					draggedOpClone.setService(targetService);
					// Every operation the wizard reports as imported is re-parented to the real
					// target service and added to it.
					List<WebServiceOperationDescriptor> drops = wizard.getImportedOperations();

					Iterator<WebServiceOperationDescriptor> iter = drops.iterator();
					while(iter.hasNext() ) {
						WebServiceOperationDescriptor aDesc = iter.next();
						aDesc.setService(targetService);
						targetService.addWebServiceOperation(aDesc);
					}
					
					sView.getCommonViewer().refresh();
					sView.getCommonViewer().expandToLevel(3);
					// The clone is selected after the tree is refreshed and expanded three levels.
					sView.getCommonViewer().setSelection(new StructuredSelection(draggedOpClone),true);

				}

			}
		}		

		// Returned for every path that does not cancel, including combinations with no matching
		// branch.
		return Status.OK_STATUS;
	}

	/**
	 * Tries up to ten candidates, the prefix alone then prefix plus 1 to 9, and returns the first
	 * not used by an operation of pService; for example, if "prefix" and "prefix1" exist,
	 * "prefix2" is returned. It returns "" when pName is not a valid NCName, all ten are taken, or
	 * an exception occurs, which is swallowed.
	 */
	private String createOperationName (WebServiceDescriptor pService, String pName, OperationType pType) {
		String pResult ="";
		
		/* Start Find next ID */
		String pPrefix = ""; 
		
		// AQL operations get the list prefix; every other type gets the call prefix.
		if (pType == OperationType.AQL ) {
			pPrefix = com.soltanor.mv.tool.command.Messages.WebServiceOperationNameDefaultPrefix_List + "-";  
		} else {
			pPrefix = com.soltanor.mv.tool.command.Messages.WebServiceOperationNameDefaultPrefix_Call + "-";
		}
		
		pPrefix = pPrefix + pName;
		boolean pFound = false;
		
		int pStartAt = 0;
		int	pMaxCount = 10;
		
		try {
		
			// Only the raw pName is validated, not the prefixed result.
			if (XSNCName.validate(pName)) {
	
				for (int pCount = pStartAt; pCount < pMaxCount; ++pCount) {

					// Count 0 yields the bare prefix, so numbering starts at 1.
					pResult = pPrefix + 
						( pCount > 0 ? Integer.valueOf(pCount) : "");

					pFound = false;
					// Each candidate is compared against every existing operation name of the
					// service.
					for (int i = 0; i < pService.getWebServiceOperation().length; ++i) { 
						if (pService.getWebServiceOperation(i).getName().equals(pResult)) {
							pFound = true;
							break;
						}
					}
					
					if (!pFound) break;
					
				}
				// pFound still true after the loop means all ten candidates collided.
				if (pFound) pResult = "";
			}
		} catch (Exception e) {
		
		}
		return pResult;
	}

	/**
	 * Uses the same ten-candidate search as createOperationName, but checks against the dynamic
	 * arrays listed for the operation and logs exceptions; it returns "" on invalid names,
	 * exhaustion or failure.
	 */
	private static String createDynamicArrayName (WebServiceOperationDescriptor pService, String pName) {
		String pResult ="";
		
		/* Start Find next ID */
		String pPrefix = pName;
		
		boolean pFound = false;
		
		int pStartAt = 0;
		int	pMaxCount = 10;
		
		try {
		
			if (XSNCName.validate(pName)) {
	
				// The existing arrays are fetched once from the server and reused for every
				// candidate.
				java.util.Collection<MVDynamicArrayDescriptor> pAllArrays = TLUtil.getInstance().listDynamicArrays( pService.getProvider(), pService, null);
				
				for (int pCount = pStartAt; pCount < pMaxCount; ++pCount) {

					// For example, if "name" and "name1" already exist, the loop stops at "name2".
					pResult = pPrefix + 
						( pCount > 0 ? Integer.valueOf(pCount) : "");

					pFound = false;

					Iterator<MVDynamicArrayDescriptor> iter = pAllArrays.iterator();

					while (iter.hasNext()) {
						MVDynamicArrayDescriptor descr = (MVDynamicArrayDescriptor) iter.next();
						if (descr.getName().equals(pResult)) {
							pFound = true;
							break;
						}
					}
					
					if (!pFound) break;
					
				}
				if (pFound) pResult = "";
			}
		} catch (Exception e) {
		
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			
		}
		return pResult;
	}

	public static void createDynamicArray(
			WebServiceOperationDescriptor operation,
			DynamicArrayDescriptor dynamicArrayDescriptor) {
		// Like handleDrop, this needs to run on the UI thread to find an active shell.
		Shell shell = Display.getCurrent().getActiveShell();

		
		ServiceProvidersView sView = (ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
    		
		/*
		 * Dynamic arrays only exist on SUB operations
		 */
		if (operation.getOperationType() == OperationType.SUB ) {

			final MVDynamicArrayDescriptor descriptor = new MVDynamicArrayDescriptor();
			
			// The dropped array's underlying descriptor serves as the definition that gets created
			// on the target operation.
			MVDynamicArrayDescriptor aWsDescriptor = dynamicArrayDescriptor.getDynamicArrayDescriptor();
			
			// Derive a unique name from the dropped array's name
			descriptor.setName( createDynamicArrayName(operation, aWsDescriptor.getName() ));
			
			// The dialog starts from a fresh descriptor that carries only the proposed name.
			DynamicArrayDialog pDialog = new DynamicArrayDialog(shell,descriptor);
			
			if (pDialog.open() == Window.OK) {
				
				final MVDynamicArrayDescriptor pDescriptor = pDialog.getDescriptor();

				try {
					String name = pDescriptor.getName();
					// The dropped array's descriptor object is renamed to the name chosen in the
					// dialog before it is sent for creation.
					aWsDescriptor.setName( name );
					
					if (TLUtil.getInstance().createDynamicArray(operation.getProvider(), operation, aWsDescriptor, null )) {

						
						MVDynamicArrayDescriptor aDesc = null;
						boolean pFound = false;  
						try {
							// The arrays are listed again so the tree and editor receive the
							// stored copy matching the new name; if none matches, nothing further
							// happens.
							java.util.Collection<MVDynamicArrayDescriptor> pAllArrays = TLUtil.getInstance().listDynamicArrays( operation.getProvider(), operation, null);
							Iterator<MVDynamicArrayDescriptor> iter = pAllArrays.iterator();
							
							while (iter.hasNext()) {
								aDesc = iter.next();
								if (aDesc.getName().equals(name)) {
									pFound = true; 
									break;
								}
							}

						} catch (Exception e) { 
							LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
						}
						
						if (pFound) {
							DynamicArrayDescriptor aDescriptor = new DynamicArrayDescriptor(aDesc,operation);

							sView.getCommonViewer().refresh();
							sView.getCommonViewer().setSelection(new StructuredSelection(aDescriptor),true);

							// open the editor
							try {
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new DynamicArrayEditorInput(aDescriptor), DynamicArrayEditorPart.EDITOR_ID,false);
							} catch (PartInitException e) {
								LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
							}
						}


						
					} else {
						// Shown when the server call returns false; exceptions go to the outer
						// catch instead.
						MessageDialog.openError(
								shell,
								com.soltanor.mv.tool.command.Messages.CreateDynamicArrayHandler_Error,
								com.soltanor.mv.tool.command.Messages.CreateDynamicArrayHandler_Error_Message);
					}
				} catch(Exception e) {
					MessageDialog.openError(
							shell,
							com.soltanor.mv.tool.command.Messages.Error,
							e.getLocalizedMessage());
					
				}
			}
		}
	}
}
