package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceUser;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the user table in the users editor: the input is the WebServiceUser array from
 * TLUtil.listUsers, one row per user.
 */
public class WebServiceUserContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (WebServiceUser[]) inputElement;
	}
}
