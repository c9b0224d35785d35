package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the export table of services: the input is the WebServiceDescriptor array set by the
 * export page, one row per service.
 */
public class WebServiceExportViewerContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (WebServiceDescriptor[]) inputElement;
	}
}
