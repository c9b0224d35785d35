/*
 * Wraps a web service provider descriptor as the workbench input for the user management editor.
 * Because equals and hashCode use only the provider's name, an editor already open for that
 * provider can be matched again, and closeEditor relies on the same match to find and close it.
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
public class ManageUsersEditorInput implements IEditorInput {

	private WebServiceProviderDescriptor provider;

	public ManageUsersEditorInput(WebServiceProviderDescriptor provider) {
		setWebServiceProvider(provider);
	}

	/**
	 * This is template method of IEditorInput
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Manage Users Editor Input";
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
		// Only another ManageUsersEditorInput is compared by name. Any other object falls back to
		// identity, so a groups input for the same provider is never equal to this one.
		if (obj instanceof ManageUsersEditorInput) {
			ManageUsersEditorInput input = (ManageUsersEditorInput) obj;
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
	 * This method is used to close current instance of Manage Users Editor.
	 */
	public void closeEditor() {

		// Searches only the active page of the active window, and closing with false means no save
		// prompt is shown.
		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findEditor(this);

		if (editor != null) {

			editor.getEditorSite().getPage().closeEditor(editor, false);

		}
	}
}
