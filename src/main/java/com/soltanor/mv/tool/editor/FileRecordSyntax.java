/*
 * Holds the keyword list and the statement templates, and answers prefix queries over them.
 * KEYWORDS has three readers in this package: FileRecordScanner upper-cases each entry into its
 * word rule, FileRecordUpdater flags a token that equals an entry only after upper-casing, and
 * getProposals filters it here. The arrays are public and mutable, so a change to KEYWORDS alters
 * all three at once.
 */
package com.soltanor.mv.tool.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all MultiValue BASIC reserved words.
 */
public class FileRecordSyntax {

	/**
	 * PQL keywords.
	 */
	public final static String[] KEYWORDS = { "$CHAIN", "$INCLUDE", "$INSERT", "$OPTIONS", "ABORT", "ACCESS", "AND", "AT", "AUX",
		"BEFORE", "BEGIN", "BLOCK", "BREAK", "CACHE", "CALL", "CAPTURING", "CASE", "CASING", "CFUNC", "CFUNCTION", "CHAIN", "CHAP", "CHAR",
		"CLEAR", "CLEARDATA", "CLEARFILE", "CLEARSELECT", "CLOSE", "COM", "COMMIT", "COMMON", "COMPARE", "CONTINUE", "CONVERT", "CRT", "CTRL",
		"DATA", "DEBUG", "DECLARE", "DEL", "DELETE", "DIM", "DIMENSION", "DISPLAY", "ECHO", "END", "ENTER", "ELSE", "EQ", "EQU", "EQUATE", "ER",
		"ERROR", "EXECUTE", "EXIT", "FILE", "FILELOCK", "FILEUNLOCK", "FLUSH", "FOOTING", "FOR", "FROM", "GE", "GET", "GO", "GOSUB",
		"GOTO", "GT", "HEADING", "HUSH", "IF", "IFR", "IN", "INCLUDE", "INPUT", "INS", "INSERT", "INT", "KEY", "LE", "LET", "LOCATE", "LOCK",
		"LOCKED", "LONG", "LOOP", "LT", "MAT", "MATBUILD", "MATCH", "MATCHES", "MATPARSE", "MATREAD", "MATWRITE", "MISSING", "NE", "NEXT",
		"NULL", "ON", "ONERR", "OR", "OPEN", "OUT", "PAGE", "PARITY", "PASSLIST", "PERFORM", "PRECISION", "PRESENT", "PRINT", "PRINTERR", "PROC",
		"PROGRAM", "PROMPT", "READ", "READT", "READU", "READV", "READVU", "READNEXT", "REAL", "RELEASE", "REM", "REMOVE", "REOPEN", "REPEAT",
		"REPLACE", "RESET", "RETURN", "RETURNING", "REWIND", "ROLLBACK", "ROOT", "RQM", "RTNLIST", "SAVE", "SECONDARY", "SEND", "SELECT",
		"SETTING", "SHORT", "SLEEP", "SPOOLQ", "STACKING", "START", "STEP", "SUB", "SUBROUTINE", "TA", "TCL", "TCLREAD", "THEN", "TO", "TRANSACTION",
		"UNBLOCK", "USING", "UNLOCK", "UNSIGNED", "UNTIL", "VOID", "WAITING", "WEOF", "WHILE", "WORK", "WRITE", "WRITEU", "WRITEV", "WRITEVU",
		"WRITET", "WRITEX", "WRITEXU", "WRITEXV", "WRITEXVU",
			
		/*
		 * MV function
		 */		
		
		"ICONV", "INSERT", "OCONV", "REPLACE", "EXTRACT", "DELETE", "ABS", "FIELD", "COL1", "SPACE", "NUM",
			"INDEX", "STR", "CHAR", "TIMEDATE", "TIME", "RND", "REM", "MOD", "COUNT", "DTX", "XTD", "ASCII", "EBCDIC",
			"SEQ",	"NOT", "SYSTEM",	"DCOUNT", "TAN", "SIN", "COS", "LN", "EXP", "SQRT", "PWR", "ERROR", "ALPHA", "ACCESS", "SORT",
			"SUM", "OCCURS", "ASSIGNED", "UNASSIGNED", "FOLD", "SOUNDEX", "SPOOLER", "SENTENCE", "SCAN", "FMT", "EREPLACE",
			"SWAP", "CHANGE", "TRIMB", "TRIMF", "SQUOTE", "MAXIMUM", "MINIMUM", "SUMMATION",
			"DQUOTE", "STATUS", "CONVERT", "EXCHANGE", "INMAT", "CPCOPY", "PCCOPY",

	};

	/**
	 * Both templates share the name "FOR", so any prefix that matches one matches both.
	 */
	public final static FileRecordTemplate[] TEMPLATES = {
			new FileRecordTemplate("FOR", "FOR...NEXT",
				"The FOR...NEXT statement is an iterative, incremental loop statement used to repeat a sequence of statements for a specific number of occurrences.",
				"FOR ${arg1} TO ${arg2}\n${arg3}\nNEXT ${arg4}"),
			new FileRecordTemplate("FOR", "FOR...NEXT...UNTIL",
				"FOR...NEXT...UNTIL is a conditional incremental loop statement. It executes when the expression following the until clause evaluates to false. The until clause must appear on the same line as the FOR...NEXT statement.",
				"FOR ${arg1} TO ${arg2}\n${arg3}\nUNTIL ${arg4}\nNEXT ${arg5}")
	};

	/**
	 * Returns a list of PQL keywords which starts with given prefix.
	 * @param prefix the first characters of the keywords.
	 * @return list of PQL keywords strings matching prefix.
	 */
	public static List<String> getProposals(String prefix) {

		List<String> matches = new ArrayList<String>();

		for (String proposal : KEYWORDS) {
			// Both sides are lowercased, so "rea" and "REA" both give READ, READT, READU, READV,
			// READVU, READNEXT and REAL, in array order and in the array's casing. An empty prefix
			// returns every keyword. A word listed twice, such as INSERT, is returned twice. A
			// null prefix throws.
			if (proposal.toLowerCase().startsWith(prefix.toLowerCase())) {
				matches.add(proposal);
			}
		}

		return matches;
	}

	/**
	 * Returns a list of PQL Template proposal which match give prefix.
	 * @param prefix the first characters of the template.
	 * @return list of PQL matching templates Strings.
	 */
	public static List<FileRecordTemplate> getTemplateProposals(String prefix) {

		List<FileRecordTemplate> matches = new ArrayList<FileRecordTemplate>();

		for (FileRecordTemplate template : TEMPLATES) {
			// Only the template name is compared, without regard to case: "fo" returns both
			// templates and an empty prefix returns all. A null prefix throws.
			if (template.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
				matches.add(template);
			}
		}

		return matches;

	}

}
