package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the import table of operations: the input is the WebServiceOperationDescriptor array
 * set by the services page, one row per operation.
 */
public class WebServiceOperationViewerContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (WebServiceOperationDescriptor[]) inputElement;
	}
}
