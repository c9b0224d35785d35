/*
 * Shared constants for argument binding: type, mode and usage strings, prompt and column labels,
 * and index defaults. The index defaults point into the ARG_USAGE, ARG_MODES and ARG_TYPES_SIMPLE
 * arrays, so reordering an array changes what each index means.
 */
package com.soltanor.mv.tool;

public class ApplicationConstants
{
	static public final int MAX_ARGUMENTS = 10;

	/*
	 * Argument Defaults
	 */
	static public final int DEFAULT_BINDING_MODE_INDEX = 0;
	static public final int DEFAULT_BINDING_TYPE_INDEX = 5;

	/**
	 * These index into ARG_USAGE: 0 selects "input" and 1 selects "output".
	 */
	static public final int USAGE_INPUT_INDEX = 0;	
	static public final int USAGE_OUTPUT_INDEX = 1;

	static public final int ELEMENT_BINDING_TYPE_INDEX = 1;

	/*
	 * MV Types
	 */
	static public final String SUB_TYPE = "Cataloged Subroutine"; /* $NON-NLS-1$ */
	static public final String TCL_TYPE = "TCL Command"; /* $NON-NLS-1$ */
	static public final String AQL_TYPE = "AQL Statement"; /* $NON-NLS-1$ */

	/*
	 * Prompt Text
	 */
	static public final String SUB_PROMPT = "Subroutine List"; /* $NON-NLS-1$ */
	static public final String TCL_PROMPT = "TCL Command"; /* $NON-NLS-1$ */
	static public final String AQL_PROMPT = "AQL Statement"; /* $NON-NLS-1$ */

	/*
	 * Table Column Names
	 */
	static public String[] OPERATION_COLUMN_NAMES = { "Name", "Namespace", "Type", "Value" }; /* $NON-NLS-1$  $NON-NLS-2$  $NON-NLS-3$  $NON-NLS-4$ */
	/**
	 * Unlike the other arrays here, these two column arrays are not final, so any code can
	 * reassign them.
	 */
	static public String[] URL_COLUMN_NAMES = { "Parameter", "Value" }; /* $NON-NLS-1$  $NON-NLS-2$ */

	/*
	 * Modes
	 */
	static public final String MODE_SIMPLE = "simple"; /* $NON-NLS-1$ */
	static public final String MODE_MVSIMPLE = "multivalue-simple"; /* $NON-NLS-1$ */

	/*
	 * Types - Simple
	 */
	static public final String TYPE_DEC = "decimal"; /* $NON-NLS-1$ */
	static public final String TYPE_DATE = "date"; /* $NON-NLS-1$ */
	static public final String TYPE_INT = "int"; /* $NON-NLS-1$ */
	static public final String TYPE_STR = "string"; /* $NON-NLS-1$ */
	static public final String TYPE_TIME = "time"; /* $NON-NLS-1$ */

	/*
	 * Usage
	 */
	static public final String USAGE_INPUT = "input"; /* $NON-NLS-1$ */
	static public final String USAGE_OUTPUT = "output"; /* $NON-NLS-1$ */
	static public final String USAGE_INPUT_OUTPUT = "input/output"; /* $NON-NLS-1$ */

	/**
	 * The index constants rely on this element order. For example, DEFAULT_BINDING_MODE_INDEX 0
	 * picks ARG_MODES[0], which is "simple".
	 */
	static public final String[] ARG_USAGE = new String[] { USAGE_INPUT, USAGE_OUTPUT, USAGE_INPUT_OUTPUT };
	static public final String[] ARG_MODES = new String[] { MODE_SIMPLE, MODE_MVSIMPLE };
	static public final String[] ARG_TYPES_SIMPLE = new String[] {
			TYPE_DEC, TYPE_DATE, TYPE_INT, TYPE_STR, TYPE_TIME };

	/**
	 * Three index defaults in order: the binding mode index (0), a literal 0, and the binding type
	 * index (5).
	 */
	static public final int[] ARG_DEFAULTS = new int[] { DEFAULT_BINDING_MODE_INDEX, 0,
			DEFAULT_BINDING_TYPE_INDEX };
}
