/*
 * A common navigator rooted at the ServerRoot singleton that opens editors on double-click.
 * createPartControl preselects the explorer root node, adds the double-click handler, publishes
 * the viewer as the site's selection provider and subscribes to the plugin preference store.
 * dispose undoes that subscription. A preference change named SHOW_RECORD refreshes the whole tree
 * so it reflects the new setting.
 */
package com.soltanor.mv.tool.view;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.dataobjects.FileRecordDescriptor;
import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.ServerRoot;
import com.soltanor.mv.tool.editor.FileRecordEditorInput;
import com.soltanor.mv.tool.editor.FileRecordEditorPart;
import com.soltanor.mv.tool.editor.ServerEditorInput;
import com.soltanor.mv.tool.editor.ServerEditorPart;
import com.soltanor.mv.tool.utilities.LoggingUtil;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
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

public class ServersView 
	extends CommonNavigator
{

    /** VIEW_ID */
    public static String VIEW_ID = "com.soltanor.mv.tool.ServersView";
    
    /**
     * Registered on the preference store in createPartControl and removed in dispose; it is kept
     * in a field so that the same instance can be removed.
     */
    private final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
    	    
    	    /**
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) 
		{
		    	if (event.getProperty().equals("SHOW_RECORD") ) {
				((TreeViewer)getCommonViewer()).refresh();		
		    	}
		}
	    };
    
    @Override
    public Object getInitialInput()
    {
        // Returns the singleton, so the tree always starts from the same root object.
        return ServerRoot.getInstance();
    }
    

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonNavigator#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite aParent) 
    {
	super.createPartControl(aParent);
	
	TreeViewer treeViewer = (TreeViewer)getCommonViewer();
	MVServerExplorerRootNode explorerRootNode = MVServerExplorerRootNode.getInstance();
	// The root node may not exist yet, so the selection is set only when it does.
	if (explorerRootNode != null) {
	    treeViewer.setSelection(new StructuredSelection(explorerRootNode));
	}
	
	treeViewer.addDoubleClickListener(new IDoubleClickListener(){
	    
            public void doubleClick(DoubleClickEvent aEvent) 
            {
        	// The element is read from the ServersView found in the active page by VIEW_ID, not
        	// from the event. A connection opens the server editor, a file record opens the record
        	// editor, and anything else is ignored.
        	Object object = ((IStructuredSelection)((ServersView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VIEW_ID)).getCommonViewer().getSelection()).getFirstElement();
        	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        	if (object instanceof MvConnectionDescriptor) {
        	    MvConnectionDescriptor descriptor = (MvConnectionDescriptor)object;
        	    try {
        		page.openEditor(new ServerEditorInput(descriptor), ServerEditorPart.EDITOR_ID);
        	    } 
        	    catch (PartInitException pie) {
        		// Failures to open an editor are logged, not rethrown, so the double-click then
        		// has no further effect.
        		LoggingUtil.logError("com.soltanor.mv.tool", pie.getLocalizedMessage(), pie);
        	    }
		}
        	else if (object instanceof FileRecordDescriptor) {
        	    FileRecordDescriptor recordDescriptor = (FileRecordDescriptor)object;
        	    try {
			page.openEditor(new FileRecordEditorInput(recordDescriptor), FileRecordEditorPart.EDITOR_ID);
		    }
		    catch (PartInitException ex) {
			LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
		    }
        	}
            }
	});
	
	// Publishing the viewer lets page selection listeners, such as the cached-services view, react
	// to what is selected here.
	getSite().setSelectionProvider(getCommonViewer());    
	
	Activator.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
    }
    
    /**
	 * @see org.eclipse.ui.navigator.CommonNavigator#dispose()
	 */
	@Override
	public void dispose() 
	{
	    	// Removed before the superclass disposes, so no refresh can run against a disposed
	    	// viewer.
	    	Activator.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
	    	
	    	super.dispose();
	}
    
}//end class ServersView
