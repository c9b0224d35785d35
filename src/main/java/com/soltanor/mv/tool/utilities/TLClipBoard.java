/*
 * Holds a single process-wide object as the tool's clipboard, through an eagerly created
 * singleton. setContent replaces the held object, and the is... methods test which descriptor type
 * it is. Each is... method returns false when nothing is held, and callers such as the source
 * provider turn those answers into command state.
 */
package com.soltanor.mv.tool.utilities;

import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

public class TLClipBoard {

    static private final TLClipBoard INSTANCE = new TLClipBoard();
    /**
     * Null means nothing has been copied.
     */
    private Object m_content = null;

    private TLClipBoard() {
    }

    static public TLClipBoard getInstance() {
        return INSTANCE;
    }

    /**
     * Any object is accepted; one that is none of the four descriptor types makes every is...
     * check return false.
     */
    public void setContent(Object content) {
        m_content = content;
    }

    public Object getContent() {
        return m_content;
    }

    public boolean isWebServiceProvider() {
        if(m_content != null && m_content instanceof WebServiceProviderDescriptor) {
            return true;
        }
        return false;
    }

    public boolean isWebService() {
        if(m_content != null && m_content instanceof WebServiceDescriptor) {
            return true;
        }
        return false;
    }
    
    public boolean isWebServiceOperation() {
        if(m_content != null && m_content instanceof WebServiceOperationDescriptor) {
            return true;
        }
        return false;
    }
    
    public boolean isDynamicArray() {
        if(m_content != null && m_content instanceof DynamicArrayDescriptor) {
            return true;
        }
        return false;
    }
}
