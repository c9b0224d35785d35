/*
 * Reads tree text and icons straight from each IModelObject. For any other element, both the text
 * and the image are null.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.IModelObject;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public final class ServerLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof IModelObject) {
			return ((IModelObject) element).getImage();
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IModelObject) {
			return ((IModelObject) element).getText();
		}
		return null;
	}
}
