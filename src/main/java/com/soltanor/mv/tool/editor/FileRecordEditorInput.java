package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.FileRecordDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** 
 * @ClassName: FileRecordEditorInput 
 * @Description: The class represents the file record in the file descriptor.
 *  This is used with the editor driver to create an editor.
 *  
 *  IEditorInput encapsulates the input for an IEditorPart part.
 *  Typically, editor inputs don't know how to persist themselves.
 */

public class FileRecordEditorInput implements IEditorInput {
    
    private FileRecordDescriptor fileRecord;

	public FileRecordEditorInput(FileRecordDescriptor fileRecord) {
        super();
        this.setFileRecord(fileRecord);
    }
	
	
	public FileRecordDescriptor getFileRecord() {
        return fileRecord;
    }

    public void setFileRecord(FileRecordDescriptor fileRecord) {
        this.fileRecord = fileRecord;
    }
    

	/* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     * 
     * Adaption is the notion for converting an object to another one, typically plugin specific.
     * Adapters can be placed in a registry, enabling you to convert one object to another at runtime.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() {
        return this.fileRecord.getText();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return this.fileRecord.getText();
    }
}
