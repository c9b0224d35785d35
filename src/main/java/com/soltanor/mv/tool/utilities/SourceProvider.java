/*
 * Publishes one Eclipse UI source variable whose value names the kind of descriptor held in the
 * TLClipBoard singleton, so command expressions can react to what was copied. getCurrentState and
 * refresh both compute that value through getContent. Listeners learn of a clipboard change only
 * when refresh is called, since nothing here watches TLClipBoard.
 */
package com.soltanor.mv.tool.utilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * This is a source provider that holds the clipboard contents.
 */
public class SourceProvider extends AbstractSourceProvider {

    /** The command variable name. */
    public static final String COPY_BUFFER_CONTENTS = "com.soltanor.mv.tool.copyBufferContents"; //$NON-NLS-1$
    
    /**
     * The checks run in order (web service, operation, dynamic array); an empty clipboard, a
     * provider descriptor or any other object yields the empty string.
     */
    private String getContent() {
        TLClipBoard tlClipBoard = TLClipBoard.getInstance();
        String content = "";
        if(tlClipBoard.isWebService()) {
            content = "isWebService"; //$NON-NLS-1$
        } else if(tlClipBoard.isWebServiceOperation()) {
            content = "isWebServiceOperation"; //$NON-NLS-1$
        } else if(tlClipBoard.isDynamicArray()) {
        	content = "isDynamicArray"; //$NON-NLS-1$
        }
        return content;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISourceProvider#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISourceProvider#getCurrentState()
     */
    public Map getCurrentState() {
        Map map = new HashMap(1);
        map.put(COPY_BUFFER_CONTENTS, getContent());
        return map;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
     */
    public String[] getProvidedSourceNames() {
        return new String[] { COPY_BUFFER_CONTENTS };
    }

    public void refresh() {
        // Fires with source priority 0, the single variable name and its freshly computed value.
        this.fireSourceChanged(0, COPY_BUFFER_CONTENTS, getContent());
    }

}
