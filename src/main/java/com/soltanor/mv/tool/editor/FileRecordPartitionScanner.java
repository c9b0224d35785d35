/*
 * Splits a document into quote, line-comment and block-comment partitions and leaves all other
 * text in the default content type. The constructor builds the rule list once. At each position
 * the rules are tried in list order, so a quote that opens first takes in any comment markers
 * inside it. The viewer configuration and the marker updater look up partitions under these same
 * names.
 */
package com.soltanor.mv.tool.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class FileRecordPartitionScanner extends RuleBasedPartitionScanner {

	public static final String FILE_PARTITIONING = "__file_partitioning";

	public static final String FILE_COMMENT = "__file_comment";

	public static final String FILE_MULTILINE_COMMENT = "__file_multiline_comment";

	public static final String FILE_CODE = "__file_code";
	
	public static final String FILE_QUOTE = "__file_quote";

	public static final String[] FILE_PARTITION_TYPES = new String[] {
			IDocument.DEFAULT_CONTENT_TYPE, FILE_MULTILINE_COMMENT, FILE_CODE,
			FILE_COMMENT, FILE_MULTILINE_COMMENT, FILE_QUOTE };
	
	public FileRecordPartitionScanner() {

		IToken singleLineComment = new Token(FILE_COMMENT);

		IToken multiLineComment = new Token(FILE_MULTILINE_COMMENT);

		IToken quote = new Token(FILE_QUOTE);

		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();

		// Escape char 0 turns escaping off, and the true flag lets an unclosed quote run to the
		// end of the document. Text in square brackets is partitioned as a quote too.
		rules.add(new MultiLineRule("\"", "\"", quote, (char) 0, true));
		rules.add(new MultiLineRule("\'", "\'", quote, (char) 0, true));
		rules.add(new MultiLineRule("[", "]", quote, (char) 0, true));
		
		rules.add(new EndOfLineRule("//", singleLineComment));
		rules.add(new EmptyCommentRule(multiLineComment));
		rules.add(new FileRecordNestedMultiLineRule("/*", "*/", multiLineComment, (char) 0, true));

		IPredicateRule[] result = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}
	
	/**
	 * Returns the content of the currently scanned partition.
	 * 
	 * @return the string for the current partition
	 */
	public String getScannedPartitionString() {
		
		try {
			// The inherited fields hold the current partition's start and the read position, so a
			// partition starting at 10 with the scanner at 15 returns 5 characters.
			return this.fDocument.get(this.fPartitionOffset,
					this.fOffset - this.fPartitionOffset);
		} catch (Exception e) {
			;
		}
		// Any failure in the read yields an empty string instead of an exception.
		return "";
	}
	
	static class EmptyCommentDetector implements IWordDetector {

		public boolean isWordStart(char c) {
			return (c == '/');
		}

		public boolean isWordPart(char c) {
			return (c == '*' || c == '/');
		}
	}

	static class EmptyCommentRule extends WordRule implements IPredicateRule {

		private IToken fSuccessToken;

		public EmptyCommentRule(IToken successToken) {
			super(new EmptyCommentDetector());
			fSuccessToken = successToken;
			addWord("/**/", fSuccessToken);
		}

		public IToken evaluate(ICharacterScanner scanner, boolean resume) {
			return super.evaluate(scanner);
		}

		public IToken getSuccessToken() {
			return fSuccessToken;
		}
	}

}
