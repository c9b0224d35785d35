/*
 * Shows a WebServiceGroup's id and description in columns 0 and 1, matching
 * GROUP_VIEWER_COLUMN_NAMES. Other columns are empty.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class GroupLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// An element of any other class throws ClassCastException.
		WebServiceGroup group = (WebServiceGroup) element;
		if (columnIndex == 0) {
			return group.getId();
		} else if (columnIndex == 1) {
			return group.getDescription();
		} else {
			return "";
		}

	}

}
