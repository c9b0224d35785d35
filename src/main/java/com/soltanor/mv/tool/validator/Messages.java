/*
 * Holds localized validator texts; the static block has NLS fill each public static String field
 * from the bundle entry of the same name, and the private constructor prevents instances.
 */
package com.soltanor.mv.tool.validator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.validator.messages"; //$NON-NLS-1$	
	public static String NotEmptyValidator_Error_Empty;
	public static String NumericValidator_Error_Empty;
	public static String NumericValidator_Error_Number;
	public static String NumericValidator_Error_Range;
	public static String ServerNameValidator_Already_Exists;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
