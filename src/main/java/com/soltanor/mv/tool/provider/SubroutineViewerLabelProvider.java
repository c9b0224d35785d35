/*
 * Fills table cells for ArgumentDescriptor rows in the order of SUBROUTINE_COLUMN_NAMES. The data
 * type or the dynamic array name is shown only when the binding mode selects it.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SubroutineViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ArgumentDescriptor descriptor = (ArgumentDescriptor) element;
		if (columnIndex == 0) {
			// Concatenating onto an empty string turns the number into text, so argument 2 shows
			// as "2".
			return "".concat(String.valueOf(descriptor.getNumber())); // argument number
		} else if (columnIndex == 1) {
			return descriptor.getName(); // argument name
		} else if (columnIndex == 2) {
			// Usage and binding mode are shown through their toString results.
			return descriptor.getUsage().toString(); // argument usage
		} else if (columnIndex == 3) {
			return descriptor.getBindingMode().toString(); // argument Binding Mode
		} else if (columnIndex == 4) {
			// The data type is shown only for VALUE_0 and the dynamic array name only for VALUE_1.
			// Every other case falls through to an empty cell.
			if (descriptor.getBindingMode().equals(BindingMode.VALUE_0)) {
				return descriptor.getType().toString(); // argument data type
			}
		} else if (columnIndex == 5) {
			if (descriptor.getBindingMode().equals(BindingMode.VALUE_1)) {
				return descriptor.getDynamicArrayName(); // dynamic array name
			}
		}
		return "";
	}
}
