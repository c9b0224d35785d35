/*
 * Carries a web service provider descriptor as the workbench input for the group management
 * editor, which reads the provider from it in init. Equality and hash code depend only on the
 * provider's name, so the workbench's findEditor can match an editor already open for the same
 * provider, and closeEditor uses that same lookup to find this editor and close it.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * This class primarily hold Web Service Provider information.
 * 
 */
public class ManageGroupsEditorInput implements IEditorInput {

	private WebServiceProviderDescriptor provider;

	public ManageGroupsEditorInput(WebServiceProviderDescriptor provider) {
		setWebServiceProvider(provider);
	}

	/**
	 * This is template method of IEditorInput
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		// Returning false, together with the null persistable below, means the workbench neither
		// keeps nor restores this editor across sessions.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Manage Groups Editor Input";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "tooltip";
	}

	public WebServiceProviderDescriptor getWebServiceProvider() {
		return this.provider;
	}

	public void setWebServiceProvider(WebServiceProviderDescriptor provider) {
		this.provider = provider;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ManageGroupsEditorInput) {
			ManageGroupsEditorInput input = (ManageGroupsEditorInput) obj;
			// Compares provider names only, so two separate descriptor objects with the same name
			// count as the same input.
			return getWebServiceProvider().getName().equals(
					input.getWebServiceProvider().getName());
		}

		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return getWebServiceProvider().getName().hashCode();
	}

	/**
	 * This method is used to close current instance of Manage Groups Editor.
	 */
	public void closeEditor() {

		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findEditor(this);

		if (editor != null) {

			editor.getEditorSite().getPage().closeEditor(editor, false);

		}
	}
}
