package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the subroutine arguments table: the input is the ArgumentDescriptor array the pages
 * set, one row per argument.
 */
public class SubroutineViewerContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (ArgumentDescriptor[]) inputElement;
	}
}
