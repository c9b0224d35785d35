/*
 * Shows a SelectionModel's logical operator, attribute name, relational operator and value in
 * columns 0 to 3, matching AQL_SELECTION_COLUMN_NAMES. Other columns are empty.
 */
package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AqlSelectionLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// An element of any other class throws ClassCastException.
		SelectionModel model = (SelectionModel) element;
		if (columnIndex == 0) {
			return model.getLogicalOperator();
		} else if (columnIndex == 1) {
			return model.getAttributeName();
		} else if (columnIndex == 2) {
			return model.getRelationalOperator();
		} else if (columnIndex == 3) {
			return model.getValue();
		} else {
			return "";
		}
	}

}
