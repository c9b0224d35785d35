/*
 * Supplies content-assist proposals for the file-record editor. It declines inside comment and
 * quote partitions, and after a typed space when the line already ends with a keyword. Otherwise
 * it takes the word before the caret as a prefix, asks FileRecordSyntax for matching keywords and
 * templates, and wraps each one as a proposal that replaces that prefix. The results are sorted by
 * display text. Partition checks go through the editor's source viewer, so the editor must already
 * have a viewer and a document.
 */
package com.soltanor.mv.tool.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Point;

/** 
 * @ClassName: FileRecordCompletionProcessor 
 * @Description: Provides code completion for file records.  
 *     This appears as little popup windows with sugggested words.
 */
public class FileRecordCompletionProcessor implements IContentAssistProcessor
{    
    /**
     * Set once by the constructor; needsContentAssist reaches the document through this editor's
     * source viewer.
     */
    private FileRecordEditorPart editor;

    public FileRecordCompletionProcessor(FileRecordEditorPart editor)
    {
        super();
        this.editor = editor;
    }

    /**
     * Returns null, so no popup appears, when the caret is in a comment or quote, after a space on
     * a line ending in a keyword, or on a BadLocationException; otherwise returns the sorted
     * proposals.
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {	
        // skip auto-completion dialog inside comments and quotes
        if (!this.needsContentAssist(offset)) {
            return null;
            }
        
        ICompletionProposal[] result = null;	
        try
        {
            IDocument document = viewer.getDocument();
            // after a space, skip the auto-completion dialog when the line
            // already ends with a keyword.
            if (offset > 0 && document.get(offset -1, 1).equals(" ")){    
                // The line is trimmed and lowercased before the endsWith test, so trailing spaces
                // cannot hide a keyword at its end.
                IRegion pickLineInfo = document.getLineInformationOfOffset(offset);        	
                String currentLine = document.get(pickLineInfo.getOffset(), pickLineInfo.getLength()).trim();
                    currentLine = currentLine.toLowerCase();

                for (String keyword : FileRecordSyntax.KEYWORDS) {
                    if (currentLine.endsWith(keyword)) { 
                        return null;
                        }
                    }
            	}

            ITypedRegion partition = null;
            if (offset > 0){
                partition = viewer.getDocument().getPartition(offset -1);
            	}
        	
            result = computeProposals(document, partition, offset, viewer.getSelectedRange());
        }
        catch (BadLocationException e)
        {
            // Only printed; result stays null, so no proposals are shown.
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * Looks up the content type at offset in the "__file_partitioning" partitioning that
     * FileRecordDocumentSetupParicipant installs; returns false for comment, multi-line comment
     * and quote types or when the viewer has no document.
     */
    protected boolean needsContentAssist(int offset) {
        String partitioning = null;
        try {
            ISourceViewer sourceViewer = this.editor.getEditorSourceViewer();
            IDocument document = sourceViewer.getDocument();
          
            if (document == null) {
                return false;
                }
            
            // With false, at a partition boundary the partition starting at offset is reported
            // rather than one ending there.
            partitioning = ((IDocumentExtension3) document).getContentType("__file_partitioning", offset, false);
            
            } 
        catch (BadLocationException e) {}
        catch (BadPartitioningException e) {}
        
        if (partitioning.equals("__file_comment") ||
            partitioning.equals("__file_multiline_comment") || 
            partitioning.equals("__file_quote")) {
            return false;
        	}
        
        return true;
    	}


    private ICompletionProposal[] computeProposals(IDocument document, ITypedRegion partition, int offset, Point selectionRange) {    
		String buf = document.get();
		
		// wordstart is treated as the index just before the word: if it is 4 for "LIST CU" with
		// offset 7, the prefix is substring(5, 7) = "CU".
		int wordstart = FileRecordWordFinder.getWordStartOffset(buf, offset-1);
		
		String prefix = buf.substring(wordstart + 1, offset);

		// get the keyword proposals matching the unfinished word
		List<String> proplist = FileRecordSyntax.getProposals(prefix);

		// get a list of template proposals and add to our existing proposal list.
		List<FileRecordTemplate> templateList = FileRecordSyntax.getTemplateProposals(prefix);
		
		List<ICompletionProposal> mergedList = new ArrayList<ICompletionProposal>();
						
		int proplistsize = proplist.size();
		for (int i = 0; i < proplistsize; i++) {
			String key = (String)proplist.get(i);
			IContextInformation context = new ContextInformation(key, key);  
			// Inserts key over the prefix (offset wordstart + 1, length prefix.length()) and puts
			// the caret key.length() past that offset, at the keyword's end; e.g. prefix "CU" and
			// key "CUST" replace two characters and leave the caret after T.
			ICompletionProposal cp = new CompletionProposal(key, wordstart + 1, prefix.length(), key.length(), null, key, context, key); 
			mergedList.add(cp);
		}
		
		int templateListSize = templateList.size();
		for (int i = 0; i < templateListSize; i++) {
			FileRecordTemplate tp = (FileRecordTemplate)templateList.get(i);
			// Each template gets a context type named after its type and has automatic insertion
			// off; its Region and DocumentTemplateContext both cover the typed prefix, so applying
			// it overwrites the prefix with the expanded pattern.
			TemplateContextType ct = new TemplateContextType(tp.getType());	            	
        	Template t = new Template(tp.getName(), tp.getDescription(), tp.getType(), tp.getPattern(), false);
        	Region r = new Region(wordstart + 1, prefix.length());
        	DocumentTemplateContext dtc = new DocumentTemplateContext(ct, document, wordstart + 1, prefix.length());
        	TemplateProposal tp2 = new TemplateProposal(t, dtc, r, null);
        	mergedList.add(tp2);
		}
		
		// we need to sort the list of proposals.
		Collections.sort(mergedList, new FileRecordCompletionProposalComparator());
		
		// Keywords and templates end up interleaved in one array, ordered case-insensitively by
		// display string.
		return (ICompletionProposal[])mergedList.toArray(new ICompletionProposal[mergedList.size()]);
	}
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
    	// autocomplete after pressing space or slash character.
    	return new char[] { ' ', '/' };
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters()
    {
        // Typing '#' requests context information, which computeContextInformation answers with
        // null, so nothing is displayed.
        return new char[] {'#' };
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage()
    {
        return null;
    }
    
    /**
     * Finds the start of the proposed statement.
     * 
     * @param buffer
     * @param proposalOffset, start looking here
     * @param prefixes
     * @param statementStarts
     * @return
     */
    public static int findStatementStart(String buffer, int proposalOffset, String [] prefixes, String [] statementStarts) {
        
        // scan backward to leftmost whitespace (space or newline)
        
    	 if (statementStarts == null || statementStarts.length == 0) {
    		 // With nothing to look for, the result is 0, the same value returned when the scan
    		 // finds no match.
    		 return 0;
    		 	 }
        
        // charAt is called on proposalOffset, so it must be a valid index into buffer; the
        // character there never joins a candidate, because substring stops before
        // whitespaceOffset.
        int leftMostSoFar = proposalOffset;
        int i = proposalOffset;
        int whitespaceOffset = leftMostSoFar;
        
        while (i >= 0) {
            
            char curChar = buffer.charAt(i);
            
            if (Character.isWhitespace(curChar)) {
                whitespaceOffset = i;
            }

            // The candidate runs from i to the nearest whitespace on its right, or to
            // proposalOffset before any is seen; it grows by one character per step leftward and
            // is empty when i is whitespace.
            String potentialPrefix =  buffer.substring(i, whitespaceOffset);
            if (potentialPrefix.length() == 0) {
                i--;
                continue;
            }
            
            for (int j = 0; j < statementStarts.length; j++) {

                // found a preceding token that can start the statement.
                if (potentialPrefix.equalsIgnoreCase(statementStarts[j])) {
                    // Example: buffer "LIST BY X", proposalOffset 7, starts {"by"}: i=7 is
                    // whitespace, i=6 gives "Y", i=5 gives "BY", which matches ignoring case, so 5
                    // is returned.
                    return i;
                }
                
                // also check for a single non-letter statement start
                if (statementStarts[j].length() == 1 && !Character.isLetter(statementStarts[j].charAt(0)) && potentialPrefix.endsWith(statementStarts[j])) {
                    // A one-character non-letter start such as "(" matches when it is the
                    // character just left of whitespaceOffset, and that character's index is
                    // returned.
                    return i;
                }
                
           }
                    
            i--;

        }
        
        return 0;
    }

}
