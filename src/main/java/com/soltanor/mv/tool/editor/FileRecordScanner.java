/*
 * Colors text in the default partition. A word rule marks MV BASIC keywords bold, comment and
 * quote rules recolor their spans, and anything unmatched gets the default color. The database
 * type decides whether keywords match regardless of case. Rules are tried in order, so a word the
 * detector accepts is taken by the word rule before any later rule sees it.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.provider.EditorColorProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

public class FileRecordScanner extends RuleBasedScanner {

	public FileRecordScanner(MvDatabase mvDatabase) {
		EditorColorProvider colors = EditorColorProvider.getInstance();

		IToken comment = new Token(new TextAttribute(colors
				.getColor(EditorColorProvider.PQL_COMMENT_COLOR)));

		IToken keyword = new Token(new TextAttribute(colors
				.getColor(EditorColorProvider.PQL_KEYWORD_COLOR), null,
				SWT.BOLD));

		IToken string = new Token(new TextAttribute(colors
				.getColor(EditorColorProvider.PQL_QUOTE_COLOR)));

		IToken other = new Token(new TextAttribute(colors
				.getColor(EditorColorProvider.PQL_DEFAULT_COLOR)));

		setDefaultReturnToken(other);
		List<IRule> rules = new ArrayList<IRule>();

		WordRule wordRule = null;

		// D3 matches keywords in any case; MVBASE matches them only as written, and they are added
		// upper-cased below.
		if (mvDatabase.equals(MvDatabase.D3)) {

			// Words the detector accepts that are not keywords get the same default token as
			// unmatched text.
			wordRule = new WordRule(new FileRecordWordDetector(), other, true);

		} else if (mvDatabase.equals(MvDatabase.MVBASE)) {

			wordRule = new WordRule(new FileRecordWordDetector(), other, false);

		}

		for (int j = 0, length = FileRecordSyntax.KEYWORDS.length; j < length; j++) {
			wordRule.addWord(FileRecordSyntax.KEYWORDS[j].toUpperCase(),
					keyword);
		}

		rules.add(wordRule);
		rules.add(new EndOfLineRule("//", comment));
		// A '*' reaching this rule starts a comment that runs to the end of the line.
		rules.add(new EndOfLineRule("*", comment));
		rules.add(new SingleLineRule("\"", "\"", string, '\\'));
		rules.add(new SingleLineRule("\'", "\'", string, '\\'));
		rules.add(new SingleLineRule("[", "]", string));
		rules.add(new WhitespaceRule(new FileRecordWhitespaceDetector()));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

}
