/*
 * A property sheet view whose createPartControl strips the categories, filter and defaults toolbar
 * contributions and empties the view menu, leaving only the property table.
 */
package com.soltanor.mv.tool.view;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 *  This class provides the CustomPropertiesView
 */
public class CustomPropertiesView
		extends PropertySheet 
{
    /** VIEW_ID */
    public static String VIEW_ID = "com.soltanor.mv.tool.CustomPropertiesView";
    
    public CustomPropertiesView()
    {
        super();
    }
 
    @Override
    public void createPartControl(Composite parent) 
    {
        // The standard contributions exist only after the superclass builds the part, so the
        // removals must follow this call.
        super.createPartControl(parent);
        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.remove("categories");
        toolBarManager.remove("filter");
        toolBarManager.remove("defaults");
        getViewSite().getActionBars().getMenuManager().removeAll();
    }

}//end class CustomPropertiesView
