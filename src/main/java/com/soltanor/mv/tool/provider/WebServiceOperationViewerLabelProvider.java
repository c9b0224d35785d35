/*
 * Supplies text for a three-column operations table. Column 0 always shows the name of the single
 * service given at construction rather than anything read from the row. Columns 1 and 2 show the
 * operation's service name and its own name. Images are never shown and other columns are blank.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class WebServiceOperationViewerLabelProvider extends LabelProvider
		implements ITableLabelProvider {
	/**
	 * Shared by every row, so column 0 is the same for all of them.
	 */
	private final WebServiceDescriptor service;

	public WebServiceOperationViewerLabelProvider(WebServiceDescriptor service) {
		this.service = service;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) element;
		if(columnIndex == 0){
			return service.getName();
		}else if(columnIndex == 1){
			return operation.getServiceName();
		}else if(columnIndex == 2){
			return operation.getName();
		}
		return "";
	}

}
