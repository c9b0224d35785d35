package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

/** 
 * @ClassName: FileRecordAnnotationHover 
 * @Description Returns a fixed hover text for the annotation ruler.
 */
public class FileRecordAnnotationHover  implements IAnnotationHover {
    
    public FileRecordAnnotationHover(ISourceViewer sourceviewer) {
        
    }


    /**
     * The same text is returned for every line; neither the viewer nor the line number is
     * consulted.
     */
    public String getHoverInfo(ISourceViewer sourceviewer, int lineNumber) {
        return "Usually the keywords are in lowercase.";
    }

}
