/*
 * Supplies table cell text for MVADIDefinition rows, one column index per field in the order of
 * AQL_OUTPUT_COLUMN_NAMES. No column ever has an image.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.MVADIDefinition;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AqlOutputLabelProvider extends LabelProvider implements ITableLabelProvider {
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast assumes the viewer holds only MVADIDefinition elements; any other element
		// throws ClassCastException.
		MVADIDefinition mvadiDefinition = (MVADIDefinition) element;
		if (columnIndex == 0) {
			return mvadiDefinition.getId();
		} else if (columnIndex == 1) {
			return mvadiDefinition.getDisplayName();
		} else if (columnIndex == 2) {
			return mvadiDefinition.getType();
		} else if (columnIndex == 3) {
			// Numeric fields go through String.valueOf, so attribute 3 shows as "3".
			return String.valueOf(mvadiDefinition.getAttribute());
		} else if (columnIndex == 4) {
			return mvadiDefinition.getName();
		} else if (columnIndex == 5) {
			return mvadiDefinition.getConv();
		} else if (columnIndex == 6) {
			return mvadiDefinition.getCorr();
		} else if (columnIndex == 7) {
			return mvadiDefinition.getJust();
		} else if (columnIndex == 8) {
			return String.valueOf(mvadiDefinition.getLen());
		} else {
			// Column indexes above 8 show an empty cell.
			return "";
		}
	}

}
