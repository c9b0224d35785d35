/*
 * Exposes localized UI strings as static fields that NLS fills from the
 * com.soltanor.mv.tool.utilities.messages bundle when the class loads.
 */
package com.soltanor.mv.tool.utilities;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Names the properties bundle whose keys must match the field names below; a field with no
	 * matching key is not given a value from the bundle.
	 */
	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.utilities.messages"; //$NON-NLS-1$
	
	public static String Error;
	public static String Host;
	public static String SystemUtility_Error;
	public static String SystemUtility_Error_Message;
	public static String Security_Realm;
	public static String UCDialog_Description;
	public static String UCDialog_Shell_Title;
	public static String UCDialog_Title;
	public static String User_ID;
	public static String User_Password;
	
	public static String Invalid_ADI_ID;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder for static message fields.
	 */
	private Messages() {
	}
}
