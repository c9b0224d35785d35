/*
 * Formats a region by uppercasing each token that equals a FileRecordSyntax keyword once
 * uppercased, leaving other text unchanged; the result depends only on content, and the start and
 * stop hooks do nothing.
 */
package com.soltanor.mv.tool.editor;

import java.util.StringTokenizer;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/** 
 * @ClassName: FileRecordFormattingStrategy 
 * @Description - Formats code by converting keywords to upper case.
 * 
 */
public class FileRecordFormattingStrategy implements IFormattingStrategy
{
    public String format(String content, boolean isLineStart, String indent, int[] positions)
    {
        return this.keywordsToUpper(content);
    }    
    
    public void formatterStarts(String initialIndentation){}
    
    public void formatterStops(){}
    
    
    private String keywordsToUpper(String content)
    {
        // Delimiters come back as tokens and are appended as they are, so whitespace is copied
        // unchanged; e.g. "list\tcust" with keyword "LIST" becomes "LIST\tcust".
        StringTokenizer stok = new StringTokenizer(content, " \t\n\r\f", true);
        String formated = "";
        String st = "";
        
        while (stok.hasMoreTokens())
        {
            st = stok.nextToken();
            
            for (int i=0; i < FileRecordSyntax.KEYWORDS.length; i++)
            {
                String keyword = FileRecordSyntax.KEYWORDS[i];
                
                if (st.equals(" ") || st.equals("\t") || st.equals("\n") || st.equals("\r") || st.equals("\f"))
                {
                    break;
                }
                else if (st.toUpperCase().equals(keyword))  //check the keyword
                {
                    st = st.toUpperCase();
                    break;
                }
            }
            formated = formated + st;
        }
        return formated;
    }
    
}
