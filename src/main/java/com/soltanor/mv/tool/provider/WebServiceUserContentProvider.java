package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the user table in the users editor: the input is the WebServiceUser array from
 * TLUtil.listUsers, one row per user.
 */
public class WebServiceUserContentProvider extends ArrayContentProvider {
}
