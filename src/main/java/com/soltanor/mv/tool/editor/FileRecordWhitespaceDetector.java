package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Whitespace for the file record scanner: any Java whitespace character.
 */
public class FileRecordWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
