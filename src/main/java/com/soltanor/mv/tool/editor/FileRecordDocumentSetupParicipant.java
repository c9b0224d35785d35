package com.soltanor.mv.tool.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;

/** 
 * @ClassName: FileRecordDocumentSetupParicipant 
 * @Description: Sets up the document partitions for use by the FileRecord Editor.
 * 
 * @Document partition (architectures) - a stretch of text that has meaning to the IDE, such as
 *  a comment.
 *  
 *  Every document has a document provider that can supply the partitioner.
 * 
 * @This class will read the document, and place the text into partitions.
 * 
 */
public class FileRecordDocumentSetupParicipant implements IDocumentSetupParticipant {

    public FileRecordDocumentSetupParicipant() {
        super();
    }
        
    public void setup(IDocument document) {
       
        if (document instanceof IDocumentExtension3) {

            IDocumentExtension3 docExtension = (IDocumentExtension3)document;
            IDocumentPartitioner partitioner = new FastPartitioner(new FileRecordPartitionScanner(), FileRecordPartitionScanner.FILE_PARTITION_TYPES);
            
            docExtension.setDocumentPartitioner("__file_partitioning", partitioner);
            partitioner.connect(document);
            }

    
    }
    
    
}
