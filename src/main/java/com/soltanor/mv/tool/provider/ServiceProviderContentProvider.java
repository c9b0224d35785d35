/*
 * Presents a tree whose input is itself an IModelObject. That object's children form the top
 * level, and each deeper level, parent and expand check is read from the model objects. Any other
 * input gives null children, no parent and no expand arrow.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.IModelObject;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ServiceProviderContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IModelObject) {
			return ((IModelObject) parentElement).getChildren();
		} else {
			return null;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The root elements are the input's children, so the input node itself never appears in
		// the tree.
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
