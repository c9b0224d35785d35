/*
 * Fills table cells for FieldDescriptor rows in the order of DYNAMIC_ARRAY_COLUMN_NAMES: name,
 * attribute number, data type and type. Two association columns follow, and they are filled only
 * for certain types.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.FieldDescriptor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DynamicArrayLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		FieldDescriptor descriptor = (FieldDescriptor) element;
		if (columnIndex == 0) {
			return descriptor.getName();
		} else if (columnIndex == 1) {
			return String.valueOf(descriptor.getAttributeNumber());
		} else if (columnIndex == 2) {
			return descriptor.getDataType();
		} else if (columnIndex == 3) {
			return descriptor.getType();
		} else if (columnIndex == 4) {
			// The association is hidden when the type equals TYPES[0]; that case falls through to
			// the empty string at the end.
			if (!descriptor.getType().equals(FieldDescriptor.TYPES[0])) {
				return descriptor.getAssociation();
			}
		} else if (columnIndex == 5) {
		// The sub-association appears only for TYPES[2]; every other type falls through to the
		// empty string.
		if (descriptor.getType().equals(FieldDescriptor.TYPES[2])) {
			return descriptor.getSubAssociation();
		}
	}
		return "";
	}
}
