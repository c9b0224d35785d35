package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * A nested rule for MV files that support nested comments.
 * Characters will be escaped.
 * 
 */
public class FileRecordNestedMultiLineRule extends MultiLineRule {
    /**
     * Shared across calls; doEvaluate resets it each time it starts or resumes a partition.
     */
    private int commentNestingDepth = 0;

    /**
     * Creates a rule for the given <code>startSequence</code> and <code>endSequence</code>
     * which if detected will return the specified <code>token</code>.
     * 
     * @param startSequence start sequence
     * @param endSequence end sequence
     * @param token token
     */
    public FileRecordNestedMultiLineRule(String startSequence, String endSequence, IToken token) {
        super(startSequence, endSequence, token);
        }
    
    /**
     * Creates a rule for the given <code>startSequence</code> and <code>endSequence</code>
     * which if detected will return the specified <code>token</code>. Any character which
     * follows the given <code>escapeCharacter</code> will be ignored.
     * 
     * @param startSequence start sequence
     * @param endSequence end sequence
     * @param token token
     * @param escapeCharacter escape character
     */
    public FileRecordNestedMultiLineRule(String startSequence, String endSequence, IToken token, char escapeCharacter) {
        super(startSequence, endSequence, token, escapeCharacter);
        }
    
    /**
     * Creates a rule for the given <code>startSequence</code> and <code>endSequence</code>
     * which if detected will return the specified <code>token</code>. Any character which
     * follows the given <code>escapeCharacter</code> will be ignored.
     * <p>
     * Clients may instantiate this class.</p>
     *
     * @param startSequence the pattern which triggers the rule
     * @param endSequence the pattern which ends the rule
     * @param token the token which will be returned on success of this rule
     * @param escapeCharacter any character following this one will be ignored
     * @param breaksOnEOF indicates whether the end of the file signals the end
     * 	of the pattern
     */
    public FileRecordNestedMultiLineRule(String startSequence, String endSequence, IToken token, char escapeCharacter, boolean breaksOnEOF) {
        super(startSequence, endSequence, token, escapeCharacter, breaksOnEOF);
        }
    
    /*
     * @see PatternRule#endSequenceDetected(ICharacterScanner)
     */
    protected boolean endSequenceDetected(ICharacterScanner scanner) {
        
        int c;
        
        while ((c = scanner.read()) != ICharacterScanner.EOF) {
            
            // The escaped character is consumed unread, so an escaped start or end does not change
            // the depth.
            if (c == fEscapeCharacter) {
                // Skip escaped character(s)
                scanner.read();
                } 
            else if (fStartSequence.length > 0 && c == fStartSequence[0]) {
                // Check if the specified start sequence has been found.
                if (sequenceDetected(scanner, fStartSequence, false)) {
                    // if start sequence then increase comment nesting ammount.
                    this.commentNestingDepth ++;
                    }
                    
                }
              
            else if (fEndSequence.length > 0 && c == fEndSequence[0]) {
                // Check if the specified end sequence has been found.
                if (sequenceDetected(scanner, fEndSequence, true)) {
                    this.commentNestingDepth--;
                    }
                
                if (this.commentNestingDepth <= 0) {
                    return true;  
                    }
                }
            }
        
        // An unterminated comment counts as complete at EOF only when breaksOnEOF is set;
        // otherwise one character is unread and false is returned.
        if (fBreaksOnEOF) {
            return true;
        	}
        
        scanner.unread();
        return false;
    }


    /**
     * On resume, the depth is rebuilt from text already scanned in this partition. Every start
     * adds one and every end subtracts one; for example, "S x S y E" leaves 1, so one more end
     * closes it.
     */
    protected IToken doEvaluate(ICharacterScanner scanner, boolean resume) {
        // If character following current read location is start sequence of this rule
        // 	then start scanning process.
        
        //- Need to initialize the comment nesting depth status.
        if (resume) {
            this.commentNestingDepth = 0;

            // get the previously scanned string and count its start and end sequences.
            if (scanner instanceof FileRecordPartitionScanner) {
                // Only FileRecordPartitionScanner supplies the earlier text; other scanners resume
                // at depth 0.
                String prevstring = ((FileRecordPartitionScanner)scanner).getScannedPartitionString();

                if (prevstring != null && prevstring.length() > 0) {
                    
                    // this will increase the nesting depth for every start sequence found.
                    String sequence = new String(fStartSequence);
                    
                    int index = 0;
                    while ((index = prevstring.indexOf(sequence, index)) >= 0)
                    {
                        // Advancing by one rather than by the sequence length also counts
                        // overlapping occurrences.
                        index++;
                        this.commentNestingDepth++;
                    }
                    
                    sequence = new String(fEndSequence);
                    index = 0;
                    while ((index = prevstring.indexOf(sequence, index)) >= 0)
                    {
                        index++;
                        this.commentNestingDepth--;
                    }                
                }
            }

            if (this.endSequenceDetected(scanner)) {
                return fToken;
            	}
            
            } else {
            // check for comment start and abort at EOF
            
            if (scanner.read() == fStartSequence[0])
                if (sequenceDetected(scanner, fStartSequence, false)) {

                    // first of all, we have found a nested comment
                    this.commentNestingDepth = 1;
                    
                    if (this.endSequenceDetected(scanner))
                        return fToken;
                }
        }

        // Gives back the single character read when no start sequence was found.
        scanner.unread();
        return Token.UNDEFINED;
    }
}
