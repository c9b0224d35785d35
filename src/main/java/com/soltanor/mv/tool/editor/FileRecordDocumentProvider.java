package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/** 
 * @ClassName: FileRecordDocumentProvider 
 * 
 * @comments: Provides a document when input is changed.
 *  We have to create one from a document provider.
 *      
 *  The document provider is an extension point that defines a source
 *  of documents for specified input elements. This is how we can create
 *  our own file record editor.
 * 
 */
public class FileRecordDocumentProvider extends AbstractDocumentProvider {

    
    /**
     * Stays D3 unless loading finds an MvConnectionDescriptor. The editor copies this value when
     * it configures decoration support.
     */
    private MvDatabase type = MvDatabase.D3;  // by default, D3.
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createDocument(java.lang.Object)
     */
    @Override
    protected IDocument createDocument(Object element) throws CoreException {
        // Non-editor inputs get null. An editor input always gets a document, which stays empty
        // and skips setupDocument when loading fails.
        if (element instanceof IEditorInput) {
            IDocument document = new Document();
            
            if (this.setDocumentContent(document, (IEditorInput) element)) {
                this.setupDocument(document);
            }
            return document;
            }
        
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createAnnotationModel(java.lang.Object)
     */
    protected IAnnotationModel createAnnotationModel(Object element)
            throws CoreException {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#doSaveDocument(org.eclipse.core.runtime.IProgressMonitor, java.lang.Object, org.eclipse.jface.text.IDocument, boolean)
     */
    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element,
            IDocument document, boolean overwrite) throws CoreException {
                // Only FileRecordEditorInput is written back; any other input is ignored without
                // error.
                if (element instanceof FileRecordEditorInput) {
                    FileRecordEditorInput recordInput = (FileRecordEditorInput)element;
                    FileDescriptor fileDescriptor = (FileDescriptor)recordInput.getFileRecord().getParent();
                    Account account = fileDescriptor.getParent().getAccount();
                    // The file key is "account,file,", and the record name is passed separately.
                    // For example, account ACC and file BP give "ACC,BP,".
                    String fileKey = account.getAccountName() + "," + fileDescriptor.getName() + ",";
                    
                    try
                    {
                        MVConnection connection = account.getServer().getMvConnection();
                        // Reconnects only when closed. If reconnecting fails, the error is logged
                        // and nothing is written.
                        if (connection.isClosed())
                            if (!connection.connect()) {
                                LoggingUtil.logError("com.soltanor.mv.tool", "connection is unavailable", null);
                                return;
                            }
                        
                        // line breaks become chr(254) marks again
                        String doctext = document.get().replaceAll("\r?\n", MVConstants.AM);
                            
                        connection.fileWrite(fileKey,  recordInput.getFileRecord().getText(),  doctext);
                        
                        // The connection is closed after each write; the isClosed check reopens it
                        // next time.
                        connection.closeConnection();

                    }
                    catch (Exception e)
                    {
                        // Failures are logged and rethrown as CoreException.
                        LoggingUtil.logError("com.soltanor.mv.tool", "error", e);
                        throw new CoreException(new Status(IStatus.ERROR, "com.soltanor.mv.tool", "error", e));
                    }
                }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#getOperationRunner(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#isModifiable(java.lang.Object)
     */
    @Override
    public boolean isModifiable(Object element) {
        // Every element is editable, so isReadOnly is always false.
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#isReadOnly(java.lang.Object)
     */
    @Override
    public boolean isReadOnly(Object element) {
        return !this.isModifiable(element);
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#isStateValidated(java.lang.Object)
     */
    @Override
    public boolean isStateValidated(Object element) {
        return true;
    }
    
    /**
     * Sets the content of the given document to the content of the given stream.
     * We need to replace chr(254) marks with line breaks to display them.
     * 
     * @param document document whose content is to be set
     * @param contentstream stream with a content the document should be initialized to
     * @exception IOException if it was not possible to either read the stream or
     *  initialize the given document with the content read from the stream.
     */
    private void setDocumentContent(IDocument document, Reader contentstream) throws IOException {
        
        // Reads in 512-character chunks until read returns -1. Text that was already converted
        // contains no chr(254), so the replace below changes nothing.
        contentstream = new BufferedReader(contentstream);
        
        try 
        {
            
            StringBuffer buf = new StringBuffer(512);
            char[] buffer = new char[512];
            int c = contentstream.read(buffer);
            
            while (c > 0) {
                buf.append(buffer, 0, c);
                c = contentstream.read(buffer);
                }

            // Replace all mv marks with line breaks.
            String contents = buf.toString();
            
            String newstring = contents.replaceAll(MVConstants.AM, "\r\n");

            // assign the contents
            document.set(newstring);

        } finally {
            // Closing the BufferedReader also closes the reader passed in.
            contentstream.close();
        }
    }
    
    
    /**
     * Sets the content of the given document to the content of the mv file record.
     * 
     * @param document the document to be set
     * @param editorinput the editor input for which to create the document
     * @return <code>true</code> if the document content could be set
     * 			<code>false</code> otherwise
     * @exception CoreException if the document content could not be set
     */
    private boolean setDocumentContent(IDocument document, IEditorInput editorinput) throws CoreException {
        // Returns false for any other input and when a closed connection cannot be reopened; an
        // exception while reading from the server is logged and rethrown as CoreException.
        if (editorinput instanceof FileRecordEditorInput) {
            
            FileRecordEditorInput recordInput = (FileRecordEditorInput)editorinput;
            
            FileDescriptor fileDescriptor = (FileDescriptor)recordInput.getFileRecord().getParent();
            // Three levels above the file's parent is expected to be the connection descriptor;
            // otherwise the database type keeps its previous value.
            IModelObject connectionDescriptor = fileDescriptor.getParent().getParent().getParent();


            if (connectionDescriptor instanceof MvConnectionDescriptor) {
                this.type = ((MvConnectionDescriptor)connectionDescriptor).getType();
            }
            
            Account account = fileDescriptor.getParent().getAccount();
            String fileKey = account.getAccountName() + "," + fileDescriptor.getName() + ",";
        
            Reader st;
            
            try
            {
                
                // read the data from mv
                MVConnection connection = account.getServer().getMvConnection();
                if (connection.isClosed()) { 
                    if (!connection.connect()) { 
                        return false;
                        }
                }
                
                
                String contents = connection.fileRead(fileKey, recordInput.getFileRecord().getText());
                
                // Replace the mv chr(254) marks with real line breaks
                contents = contents.replaceAll(MVConstants.AM, "\r\n");
                
                st = new StringReader(contents); 

                // The connection is closed once the record text is held in memory, before the
                // document is filled.
                connection.closeConnection();
            }
            catch (Exception e)
            {
                LoggingUtil.logError("com.soltanor.mv.tool", "error", e);
                throw new CoreException(new Status(IStatus.ERROR, "com.soltanor.mv.tool", "error", e));
            }

            try
            {
                // now set the contents into the document.
                this.setDocumentContent(document, st);
                return true;
            }
            catch (IOException e)
            {
                return false;
            }

        }
        return false;
    }
    
    /**
     * Hook for setting up the specified document; does nothing here.
     * 
     * @param document to setup
     */
    protected void setupDocument(IDocument document) {
    }

    public MvDatabase getDatabaseType() {
        return this.type;
    }
}
