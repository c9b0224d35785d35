package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.MVADIDefinition;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the AQL output table: the input is the MVADIDefinition array of the file's
 * dictionary items, one row per item.
 */
public class AqlOutputContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (MVADIDefinition[]) inputElement;
	}
}
