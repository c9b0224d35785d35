/*
 * Shows a WebServiceDescriptor's service name and endpoint in columns 0 and 1, matching
 * WEB_SERVICE_EXPORT_COLUMN_NAMES. Other columns are blank, and no column has an image.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class WebServiceExportViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// An element of any other class throws ClassCastException.
		WebServiceDescriptor descriptor = (WebServiceDescriptor) element;
		if (columnIndex == 0) {
			return descriptor.getName(); // Service name
		} else if (columnIndex == 1) {
			return descriptor.getEndPoint(); // Endpoint
		} else {
			return "";
		}
	}
}
