package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the group check tables in the user and access control dialogs: the input is the
 * list of WebServiceGroup objects from TLUtil.listGroups (a collection or an array), one row per
 * group.
 */
public class GroupContentProvider extends ArrayContentProvider {
}
