/*
 * Holds localized UI strings: the static block has Eclipse NLS fill each public static String
 * field from the messages bundle entry with the same key.
 */
package com.soltanor.mv.tool.dataobjects;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.soltanor.mv.tool.dataobjects.messages"; //$NON-NLS-1$

    public static String MV_Servers;

    public static String MV_Web_Service_Providers;

    public static String Error;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
