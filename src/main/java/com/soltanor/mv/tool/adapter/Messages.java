/*
 * Holds the localized labels for the adapter package: property names, category names, and the
 * protocol and authentication words. When the class loads, NLS.initializeMessages assigns each
 * public static field the bundle value whose key equals the field name. Renaming a field therefore
 * needs a matching key in the com.soltanor.mv.tool.adapter.messages bundle.
 */
package com.soltanor.mv.tool.adapter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.adapter.messages"; //$NON-NLS-1$

	public static String Server_Name;
	public static String User_ID;
	public static String Host_Name;
	public static String Host_Port;
	public static String Database;
	public static String Account_Name;
	public static String Authentication;
	public static String Web_Service_Name;
	public static String Endpoint_URL;
	public static String Protocol;
	public static String SOAP;
	public static String HTTP_GET;
	public static String HTTP_POST;
	public static String HTTP_PUT;
	public static String HTTP_DELETE;
	public static String USER_PASSWORD_COMBINATION;
	public static String X509;
	public static String COMMA;
	public static String Web_Service_Provider;
	public static String Web_Server;
	public static String Use_SSL_Connection;
	public static String Cache_Size;
	public static String Maximum_Concurrency;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{

	}
}
