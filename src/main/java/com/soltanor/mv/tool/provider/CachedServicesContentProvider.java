/*
 * Feeds a tree viewer whose input is a List of top-level items. The list becomes the root
 * elements, while every deeper level, parent link and expand check is delegated to IModelObject.
 * Elements of other kinds get no children, no parent and no expand arrow.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.IModelObject;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CachedServicesContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof List<?>) {
			// A new array is made from the list on each call, so later changes to the list appear
			// only when the viewer asks again.
			return ((List<?>) parentElement).toArray();
		} else if (parentElement instanceof IModelObject) {
			return ((IModelObject) parentElement).getChildren();
		} else {
			// Returns null, not an empty array, for elements that are neither lists nor model
			// objects.
			return null;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Root elements come from the same logic as children, so the input list's entries form the
		// top level.
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IModelObject) {
			return ((IModelObject) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IModelObject) {
			return ((IModelObject) element).hasChildren();
		}
		return false;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
