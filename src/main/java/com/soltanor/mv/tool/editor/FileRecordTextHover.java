/*
 * Uses the viewer's own text as hover content. The hover region is the current selection when the
 * hovered offset falls inside it, and otherwise an empty region at that offset. getHoverInfo
 * returns that region's document text, or null if the region cannot be read.
 */
package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;

public class FileRecordTextHover implements ITextHover {
	
	public FileRecordTextHover(ISourceViewer sourceViewer, String contentType) {
		super();
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {

		try {
			if ((hoverRegion != null) && hoverRegion.getLength() > -1) {
				return textViewer.getDocument().get(hoverRegion.getOffset(),
						hoverRegion.getLength());
			}
		} catch (BadLocationException e) {
		}

		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {

		// Use the selection when the offset lies within it
		Point selection = textViewer.getSelectedRange();
		// The selection end is exclusive: with a selection at 10 of length 5, offsets 10 to 14
		// return the selection and offset 15 does not.
		if (selection.x <= offset && offset < selection.x + selection.y)
			return new Region(selection.x, selection.y);
		return new Region(offset, 0);
	}

}
