/*
 * Holds localized strings. NLS fills each public static field from the key of the same name in the
 * messages bundle when the class first loads.
 */
package com.soltanor.mv.tool.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.preferences.messages"; //$NON-NLS-1$
	public static String GeneralPreferencePage_Confirm_Exit;
	public static String GeneralPreferencePage_Show_Record;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
