// Stand-in for the web services server library's MV constants: the names of the URL rows of a REST
// request (the path id, the output attributes of a query, the accepted content types).
package com.drabenix.server.datasources.mv.util;

public class MVConstants {
    public static final String URL_ID = "id";
    public static final String URL_ATTRIBUTES = "attributes";
    public static final String URL_ACCEPT = "accept";

    public static final String[] URL_PARAMETERS_GET = { URL_ID, URL_ATTRIBUTES, URL_ACCEPT };
    public static final String[] URL_PARAMETERS_POST = { URL_ID, URL_ACCEPT };
    public static final String[] URL_PARAMETERS_PUT = { URL_ID, URL_ACCEPT };
    public static final String[] URL_PARAMETERS_DELETE = { URL_ID, URL_ACCEPT };
}
