/*
 * Holds the localized strings for the exit confirmation. The static block fills each public field,
 * at class load, from the bundle entry whose key equals the field name.
 */
package com.soltanor.mv.tool;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.messages"; //$NON-NLS-1$

	public static String ApplicationWorkbenchWindowAdvisor_Messages;
	public static String ApplicationWorkbenchWindowAdvisor_Application;
	public static String ApplicationWorkbenchWindowAdvisor_Title;
	public static String ApplicationWorkbenchWindowAdvisor_Choice;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{

	}
}
