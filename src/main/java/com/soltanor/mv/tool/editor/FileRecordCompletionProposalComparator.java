package com.soltanor.mv.tool.editor;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/*
 * @Description: This is the comparator class to sort completions in 
 *	Completion Proposals dialog box.
 * 
 */

public class FileRecordCompletionProposalComparator implements Comparator<ICompletionProposal>
{
    /**
     * Orders proposals by display string ignoring case, so "List" and "list" sort next to each
     * other.
     */
    public int compare(ICompletionProposal a, ICompletionProposal b)
    {
        return a.getDisplayString().compareToIgnoreCase(b.getDisplayString());
    }
}
