package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the group table in the groups editor: the input is the list of
 * WebServiceGroup objects from TLUtil.listGroups (a collection or an array), one row per group.
 */
public class WebServiceGroupContentProvider extends ArrayContentProvider {
}
