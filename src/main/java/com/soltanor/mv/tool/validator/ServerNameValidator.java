package com.soltanor.mv.tool.validator;

import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;

import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.part.EditorPart;

/**
 * validates Server Name
 */
public class ServerNameValidator {
	
	/**
	 * Validates a server name
	 * @param wizardPage wizard page
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @return true if input is valid
	 */
	public static boolean validateWizard(WizardPage wizardPage, 
									ControlDecoration fd, 
									String name, 
									String newText) {
		
		// Checks the name against every server held by the explorer root.
		MVServerExplorerRootNode node = MVServerExplorerRootNode.getInstance();
		List<MvConnectionDescriptor> servers = node.getServers();
		// The old error is cleared first, so a name that is no longer a duplicate removes it.
		wizardPage.setErrorMessage(null);
		fd.hide();
		// The comparison is exact and case-sensitive. Empty text is not rejected here, and null
		// text matches no server.
		for (MvConnectionDescriptor server : servers) {
			if (server.getName().equals(newText)
					) { // duplicate name				
				wizardPage.setErrorMessage(NLS.bind(
						Messages.ServerNameValidator_Already_Exists, name));
				fd.show();
				return false;
			}
		}		
		return true;
	}
	
	
	/**
	 * Validates a server name
	 * @param editorPart editor part
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @return true if input is valid
	 */
	public static boolean validateEditor(EditorPart editorPart, 
									ControlDecoration fd, 
									String name, 
									String newText) {
		
		// Same duplicate check as the wizard variant, reported on the editor's status line.
		MVServerExplorerRootNode node = MVServerExplorerRootNode.getInstance();
		List<MvConnectionDescriptor> servers = node.getServers();
		fd.hide();
		editorPart.getEditorSite().getActionBars().getStatusLineManager()
		.setErrorMessage(null);
		for (MvConnectionDescriptor server : servers) {
			if (server.getName().equals(newText)
					) { // duplicate name				
				fd.show();
				editorPart.getEditorSite().getActionBars().getStatusLineManager()
				.setErrorMessage(NLS.bind(
						Messages.ServerNameValidator_Already_Exists, name));
				return false;
			}
		}		
		return true;
	}
	
}
