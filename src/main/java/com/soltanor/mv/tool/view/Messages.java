/*
 * Holds externalized strings: at class load, NLS fills each public static String field from the
 * same-named key in the messages bundle.
 */
package com.soltanor.mv.tool.view;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.view.messages"; //$NON-NLS-1$
	public static String WebServerLogView_Web_Server_Log;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
