package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Finds the words of MultiValue BASIC for keyword highlighting: a word starts with a letter or
 * '$' (as in $INCLUDE) and goes on with letters, digits, '.', '$' and '_'.
 */
public class FileRecordWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '$';
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '.' || c == '$' || c == '_';
	}
}
