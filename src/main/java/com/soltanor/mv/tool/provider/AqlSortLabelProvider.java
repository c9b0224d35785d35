/*
 * Shows a SortModel's attribute name and sort order in columns 0 and 1, matching
 * AQL_SORT_COLUMN_NAMES. Other columns are empty, and no column has an image.
 */
package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AqlSortLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		SortModel model = (SortModel) element;
		if (columnIndex == 0) {
			return model.getAttributeName();
		} else if (columnIndex == 1) {
			return model.getSortOrder();
		} else {
			return "";
		}
	}

}
