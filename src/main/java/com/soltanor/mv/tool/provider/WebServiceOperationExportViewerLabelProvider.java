/*
 * Supplies text for a three-column operations table: the service name, then the service endpoint,
 * both read through the operation's own service, then the operation name. No column has an image,
 * and any other column index gets an empty string.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class WebServiceOperationExportViewerLabelProvider extends LabelProvider
		implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) element;
		if(columnIndex == 0){
			return operation.getService().getName();
		}else if(columnIndex == 1){
			return operation.getService().getEndPoint();
		}else if(columnIndex == 2){
			return operation.getName();
		}
		return "";
	}

}
