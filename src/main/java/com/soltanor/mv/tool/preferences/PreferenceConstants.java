/*
 * Keys under which the two general boolean preferences are stored and read.
 */
package com.soltanor.mv.tool.preferences;

public class PreferenceConstants {
	public static final String P_CONFIRM_EXIT = "CONFIRM_EXIT"; //$NON-NLS-1$
	public static final String P_SHOW_RECORD = "SHOW_RECORD"; //$NON-NLS-1$
}
