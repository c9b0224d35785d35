package com.soltanor.mv.tool.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.swt.widgets.Display;

/**
 * Computes folding regions for blocks that begin with "policy", rescanning the whole document on
 * every reconcile.
 */
public class FileRecordReconcilingStrategy implements IReconcilingStrategy,
		IReconcilingStrategyExtension {

	private FileRecordEditorPart editor;

	private IDocument document;

	protected final List<Position> positions = new ArrayList<Position>();

	public FileRecordReconcilingStrategy(FileRecordEditorPart editor) {
		this.editor = editor;

	}

	/*
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	public void reconcile(IRegion partition) {
		initialReconcile();
	}

	/*
	 * @see IReconcilingStrategy#reconcile(DirtyRegion, IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// The dirty region is ignored and the whole document is rescanned.
		initialReconcile();
	}

	/*
	 * @see
	 * IReconcilingStrategyExtension#setProgressMonitor(IProgressMonitor)
	 */
	public void setProgressMonitor(IProgressMonitor monitor) {
	}

	/*
	 * @see
	 * IReconcilingStrategy#setDocument(IDocument)
	 */
	public void setDocument(IDocument doc) {
		this.document = doc;
	}

	/*
	 * @see
	 * IReconcilingStrategyExtension#initialReconcile()
	 */
	public void initialReconcile() {
		calculatePositions();
	}

	/**
	 * Computes a folding position for each policy block and hands them to
	 * the editor.
	 */
	protected void calculatePositions() {
		// A copy of this list is handed to the editor later on the UI thread.
		positions.clear();
		try {
			recursiveTokens();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Send to user interface thread for processing
		final List<Position> snapshot = new ArrayList<Position>(positions);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				editor.updateFoldingStructure(snapshot);
			}
		});
	}

	private void recursiveTokens() throws BadLocationException {
		// Lower-casing makes the search case-insensitive, and "policy" is matched as a plain
		// substring.
		String text = document.get().toLowerCase();
		int policyStart = 0;
		int policyEnds = 0;
		int breakStart = 0;
		int breakEnd = 0;

		policyStart = text.indexOf("policy", breakEnd);

		while (policyStart != -1) {
			// Find the blank line that ends the policy block
			breakStart = text.indexOf("\r\n\r\n", policyStart);

			if (breakStart != -1) {
				// The +2 extends the block over the first CRLF of the blank line. Example:
				// "policy" at 10 and a blank line at 40 give length 32, covering offsets 10 to 41.
				policyEnds = breakStart - policyStart + 2;
			} else {
				// Only a CRLF blank line ends a block. Without one, the block runs to two
				// characters before the end of the text. Example: text length 100 and "policy" at
				// 60 give length 38.
				policyEnds = text.substring(policyStart).length() - 2;
			}

			positions.add(new Position(policyStart, policyEnds));

			// Searching from the block end keeps a "policy" inside the block from starting another
			// block. The length is at least 2, so the loop always advances.
			breakEnd = policyStart + policyEnds;

			// Find next policy
			policyStart = text.indexOf("policy", breakEnd);

		}

	}

}
