package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorInput;

/**
 * Puts warning markers on keywords spelled in anything but upper case, rechecking the whole
 * document after every change.
 */
public class FileRecordUpdater implements Runnable, IDocumentListener,
		IPropertyChangeListener {

	private FileRecordEditorPart editor;

	private IResource resource;

	private IAnnotationModel annotationModel;

	public FileRecordUpdater(FileRecordEditorPart editor) {
		this.editor = editor;
	}

	/*
	 * @see Runnable#run()
	 */
	public void run() {
		// resource is assigned here, so run must execute before the listener methods, which use it
		// through removeMarkers.
		setInput(editor.getEditorInput());
		removeMarkers();
		checkDocument();
	}

	public IAnnotationModel getAnnotationModel() {
		return annotationModel;
	}

	private void setInput(IEditorInput input) {
		// Markers live on the workspace root. removeMarkers deletes plain PROBLEM markers from
		// the root only.
		resource = ResourcesPlugin.getWorkspace().getRoot();
		annotationModel = editor.getDocumentProvider().getAnnotationModel(input);
	}

	/*
	 * @see IDocumentListener#documentAboutToBeChanged(DocumentEvent)
	 */
	public void documentAboutToBeChanged(DocumentEvent event) {
		// Old markers are removed before the edit so documentChanged can rebuild them from
		// scratch.
		removeMarkers();
	}

	/*
	 * @see IDocumentListener#documentChanged(DocumentEvent)
	 */
	public void documentChanged(DocumentEvent event) {
		checkDocument();
	}

	private void checkDocument() {
		IDocument document = editor.getEditorSourceViewer().getDocument();
		int lines = document.getNumberOfLines();

		// Traverse each line
		for (int i = 0; i < lines; i++) {

			// Retrieve starting point of line
			int lineOffset;
			try {
				lineOffset = document.getLineOffset(i);

				// The document must implement IDocumentExtension3 for the partition lookup below.
				IDocumentExtension3 document3 = (IDocumentExtension3) document;

				// Ignore text in comments or text in quotes
				try {
					// Only the content type at the start of a line is checked. A line that starts
					// in a comment or quote is skipped whole, while one that enters a comment
					// later is still scanned to its end.
					String contentType = document3.getContentType(
							FileRecordPartitionScanner.FILE_PARTITIONING,
							lineOffset, false);
					if (contentType
							.equals(FileRecordPartitionScanner.FILE_COMMENT)
							|| contentType
									.equals(FileRecordPartitionScanner.FILE_MULTILINE_COMMENT)
							|| contentType
									.equals(FileRecordPartitionScanner.FILE_QUOTE))
						continue;
				} catch (BadPartitioningException e) {
					e.printStackTrace();
				}
				
				// Retrieve line from document
				String text = document.get(lineOffset, document
						.getLineLength(i));

				// Build tokenizer based on line
				StringTokenizer tokenizer = new StringTokenizer(text,
						" \t\n\r\f", true);

				// Text is set to nothing for initial iteration
				String word = "";
				
				// Text of the line preceding the current token, used to compute its offset
				String currentOffset = "";
				
				// Delimiters come back as tokens, so appending every token to currentOffset keeps
				// the exact column. Example: "  end" yields " ", " ", "end", and the warning
				// starts at lineOffset + 2.
				while (tokenizer.hasMoreTokens()) {

					// Retrieve next token
					word = tokenizer.nextToken();
					
					// Check against each known keyword
					for (int j = 0; j < FileRecordSyntax.KEYWORDS.length; j++) {
						String keyword = FileRecordSyntax.KEYWORDS[j];
						
						// Do not evaluate blank space as a keyword
						if (word.equals(" ") || word.equals("\t") || word.equals("\n") || word.equals("\r") ||  word.equals("\f")){
							break;
						}
						// Only whole tokens match. "End" warns, "END" does not, and "end;" is not
						// recognized at all.
						if (word.toUpperCase().equals(keyword) && !word.equals(keyword)) {
							
							// Report any keywords which do not follow case
							reportWarning(i, lineOffset + currentOffset.length() , lineOffset + currentOffset.length() + keyword.length(), "error");

							// Break keywords since found
							break;
						}
					}
					
					// Keep track of a new offset
					currentOffset += word;
				}

			} catch (BadLocationException e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
	}

	public void removeMarkers() {
		try {
			resource.deleteMarkers(IMarker.PROBLEM, false,
					IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			LoggingUtil.logError("com.soltanor.mv.tool", "error", e);
		}
	}

	/**
	 * length receives an end offset, the start plus the keyword length, and is stored as CHAR_END.
	 */
	private void reportWarning(int line, int offset, int length, String message) {
		try {
			IMarker marker = resource.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.LINE_NUMBER, line + 1);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute(IMarker.CHAR_START, offset);
			marker.setAttribute(IMarker.CHAR_END, length);
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
	}
}
