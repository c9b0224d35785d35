package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the import and paste table of services: the input is the ImportWebServiceDecorator
 * array set by the services page, one row per service.
 */
public class WebServiceViewerContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (ImportWebServiceDecorator[]) inputElement;
	}
}
