package com.soltanor.mv.tool.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * This class is responsible to find exact word range from given text offset.
 * 
 */
public class FileRecordWordFinder {

	/**
	 * This method is used to find word from document & given offset.
	 * 
	 * @param document
	 * @param offset
	 * @return Region
	 */
	public static IRegion findWord(IDocument document, int offset) {
		// The start and end searches both scan outward from the offset and stop at the first
		// character that isWhiteSpace accepts.
		int start = -1;
		int end = -1;

		start = getWordStartOffset(document.get(), offset);
		end = getWordEndOffset(document.get(), offset);

		// If the offset is at or past the end of the text, the result is null. If no delimiter
		// precedes the offset, start is -1 and the word begins at 0.
		if ((start > -1 || offset < document.getLength()) && end > -1) {
			// if offset of double clicked word & start & end of word is same,
			// then it is a white space
			if (start == offset && end == offset)
				return new Region(offset, 0);
			else if (start == offset) {
				return new Region(start, end - start);
			} else {
				// Start is the delimiter before the word, so the word begins one past it. For
				// "a(bc)d" at offset 3, start is 1 and end is 4, giving Region(2, 2), which covers
				// "bc".
				return new Region(start + 1, end - start - 1);
			}

		}
		return null;
	}

	/**
	 * This method is used to find word start offset for given offset
	 * 
	 * @param text
	 * @param offset
	 * @return offset
	 */
	public static int getWordStartOffset(String text, int offset) {
		int i = offset;
		if (text != null && i < text.length()) {
			for (; i >= 0; i--)
				if (isWhiteSpace(text.charAt(i)))
					break;

			return i;
		}
		return -1;
	}

	/**
	 * This method is used to find word end offset for given offset
	 * 
	 * @param text
	 * @param offset
	 * @return offset
	 */
	public static int getWordEndOffset(String text, int offset) {
		int i = offset;
		int len = text.length();
		for (; i < len; i++)
			if (isWhiteSpace(text.charAt(i)))
				break;

		// Returns the first delimiter at or after the offset, or the text length if none follows.
		return i;
	}

	/**
	 * This method is used to check white characters.
	 * 
	 * @param ch
	 * @return boolean
	 */
	public static boolean isWhiteSpace(char ch) {

		// Operators and punctuation count as delimiters, so A=B+1 splits into separate words.
		if (Character.isWhitespace(ch) || ch == '(' || ch == ')' || ch == ','
				|| ch == ';' || ch == '\n' || ch == '\r' || ch == '=' || ch == '>'
                || ch == '<' || ch=='+' || ch=='-' || ch=='*'|| ch=='/')
			return true;
		else
			return false;

	}
}
