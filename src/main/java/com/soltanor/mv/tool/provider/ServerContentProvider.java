/*
 * Builds the server explorer tree. When the input is the workspace root, the only top-level node
 * is the shared MVServerExplorerRootNode. Every level below it, each parent link and each expand
 * check come from IModelObject.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ServerContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IWorkspaceRoot) {
			// A fresh list is built on each call. It is then sorted by label, ignoring case; with
			// the single root node added here, the sort leaves the order as it is.
			List<IModelObject> elements = new ArrayList<IModelObject>();
			elements.add(MVServerExplorerRootNode.getInstance());
			// Sort the elements in ascending order.
			Collections.sort(elements, new Comparator<IModelObject>() {

				@Override
				public int compare(IModelObject element1, IModelObject element2) {
					return element1.getText().compareToIgnoreCase(element2.getText());
				}
			});
			return elements.toArray();
		} else if (parentElement instanceof IModelObject) {
			return ((IModelObject) parentElement).getChildren();
		} else {
			// Any other input returns null, not an empty array.
			return null;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Top-level elements use the same logic as children, so only a workspace root or an
		// IModelObject input produces a non-null top level.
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
