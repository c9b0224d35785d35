/*
 * Provides a common navigator view of service providers whose input is the ServiceProviderRoot
 * singleton. When its control is created, it selects the provider root node and makes the viewer
 * the site's selection provider. It also adds a double-click listener that opens the matching
 * editor for a provider, service, operation or dynamic array. The drop assistant finds this view
 * through VIEW_ID to refresh and reselect its tree.
 */
package com.soltanor.mv.tool.view;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.MVWebServiceProviderRootNode;
import com.soltanor.mv.tool.dataobjects.ServiceProviderRoot;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.DynamicArrayEditorInput;
import com.soltanor.mv.tool.editor.DynamicArrayEditorPart;
import com.soltanor.mv.tool.editor.WebServiceEditorInput;
import com.soltanor.mv.tool.editor.WebServiceEditorPart;
import com.soltanor.mv.tool.editor.WebServiceOperationEditorInput;
import com.soltanor.mv.tool.editor.WebServiceOperationEditorPart;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorInput;
import com.soltanor.mv.tool.editor.WebServiceProviderEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class ServiceProvidersView extends CommonNavigator
{

	

	
	/**
	 * The navigator builds its tree from this singleton.
	 */
	public Object getInitialInput()
	{
		return ServiceProviderRoot.getInstance();
		}

	/**
	 * Public and static so other classes can pass it to findView; it must equal the id the view is
	 * registered under.
	 */
	public static String VIEW_ID = "com.soltanor.mv.tool.ServiceProvidersView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite aParent) {
		
		// The superclass must run first, because it creates the viewer that getCommonViewer
		// returns.
		super.createPartControl(aParent);	
	    
	    TreeViewer aViewer = getCommonViewer();
	    
	    MVWebServiceProviderRootNode rootNode = null;
	    
	    try {
	    	// If obtaining the root node throws, the error is logged and the view simply starts
	    	// without an initial selection.
	    	rootNode = MVWebServiceProviderRootNode.getInstance();
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool", "error",e); //$NON-NLS-1$
		}
		
	    if (rootNode != null) {
			aViewer.setSelection(new StructuredSelection(rootNode));
	    }
		

		
		// Add double click action
		aViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			public void doubleClick(DoubleClickEvent event) {
				
				// The view is found again through the workbench page, and its viewer's current
				// selection is read rather than the event's.
				ServiceProvidersView sView = 
					(ServiceProvidersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);
				
				IStructuredSelection selection = (IStructuredSelection) sView.getCommonViewer().getSelection();
				
				IWorkbenchPage pPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

				// Only the provider and service branches assign this; the other branches name
				// their editor ids directly.
				String pEditorID = "";
				
				// open the editor
				if (selection.getFirstElement() instanceof WebServiceProviderDescriptor ) {
					
					WebServiceProviderDescriptor aDescriptor = (WebServiceProviderDescriptor) selection.getFirstElement();
					pEditorID = WebServiceProviderEditorPart.EDITOR_ID;

					try {
						// The editor opens without activation, and failures are only logged, as in
						// every branch here.
						pPage.openEditor(new WebServiceProviderEditorInput(aDescriptor), pEditorID,false);
					} catch (PartInitException e) {
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
					}

					
				} else if (selection.getFirstElement() instanceof WebServiceDescriptor ) {
					
					WebServiceDescriptor aDescriptor = (WebServiceDescriptor) selection.getFirstElement();
					pEditorID = WebServiceEditorPart.EDITOR_ID;  
					try {
						pPage.openEditor(new WebServiceEditorInput(aDescriptor), pEditorID,false);
					} catch (PartInitException e) {
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
					}

					
				} else if (selection.getFirstElement() instanceof WebServiceOperationDescriptor ) {
					
					WebServiceOperationDescriptor aDescriptor = (WebServiceOperationDescriptor) selection.getFirstElement();

					try {
						pPage.openEditor(new WebServiceOperationEditorInput(aDescriptor),WebServiceOperationEditorPart.EDITOR_ID, false);
					} catch (PartInitException e) {
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);

					}
					
				} else if (selection.getFirstElement() instanceof DynamicArrayDescriptor ) {
					
					DynamicArrayDescriptor aDescriptor = (DynamicArrayDescriptor) selection.getFirstElement();

					// open the editor
					try {
						pPage.openEditor(new DynamicArrayEditorInput(aDescriptor), DynamicArrayEditorPart.EDITOR_ID,false);
					} catch (PartInitException e) {
						LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
					}
					
				}

			}
		});

		// Registering the viewer lets other workbench parts track what is selected in this tree.
		getSite().setSelectionProvider(getCommonViewer());
	}
}
