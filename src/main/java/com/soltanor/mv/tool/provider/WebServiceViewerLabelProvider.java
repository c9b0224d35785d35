/*
 * Supplies text for a table of services being imported, with isPaste choosing the layout. When
 * isPaste is false, the columns are original name, new name and endpoint. When it is true, the
 * original name is dropped, so new name and endpoint move to columns 0 and 1. Other indexes give
 * an empty string and no image is shown.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.ImportWebServiceDecorator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class WebServiceViewerLabelProvider extends LabelProvider
		implements ITableLabelProvider {
	/**
	 * Fixed at construction; it decides which of the two column layouts getColumnText follows.
	 */
	private final boolean isPaste;

	public WebServiceViewerLabelProvider(boolean isPaste) {
		this.isPaste = isPaste;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ImportWebServiceDecorator service = (ImportWebServiceDecorator) element;
		if(!this.isPaste){
			if(columnIndex == 0){
				return service.getName();
			}else if(columnIndex == 1){
				return service.getNewName();
			}else if(columnIndex == 2){
				return service.getEndPoint();
			}
		}else{
			if(columnIndex == 0){
				return service.getNewName();
			}else if(columnIndex == 1){
				return service.getEndPoint();
			}
		}
		return "";
	}

}
