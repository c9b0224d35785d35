package com.soltanor.mv.tool.validator;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.part.EditorPart;

/**
 * Validates that a string is not empty.
 */
public class NotEmptyValidator {
	
	/**
	 * Validates that a value is not empty.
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
		// The old error and decoration are cleared first, so a valid value removes an earlier
		// error.
		wizardPage.setErrorMessage(null);
		fd.hide();
		// Null or whitespace-only text counts as empty. Text with surrounding spaces but other
		// content passes.
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			// The field name is inserted into the message's {0} placeholder.
			wizardPage.setErrorMessage(NLS.bind(
					Messages.NotEmptyValidator_Error_Empty, name));
			fd.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Validates that a value is not empty.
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
		// Same rule as the wizard variant, but errors go to the editor's status line.
		fd.hide();
		editorPart.getEditorSite().getActionBars().getStatusLineManager()
		.setErrorMessage(null);
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			fd.show();
			editorPart.getEditorSite().getActionBars().getStatusLineManager()
			.setErrorMessage(NLS.bind(
					Messages.NotEmptyValidator_Error_Empty, name));
			return false;
		}
		return true;
	}
	
	
	/**
	 * Validates that a value is not empty.
	 * @param dlog dialog part
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @return true if input is valid
	 */
	public static boolean validateDialog(TitleAreaDialog dlog, 
									ControlDecoration fd, 
									String name, 
									String newText) {
		// Same rule as the wizard variant, reported in the dialog's title area.
		dlog.setErrorMessage(null);
		fd.hide();
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			fd.show();
			dlog.setErrorMessage(NLS.bind(
					Messages.NotEmptyValidator_Error_Empty, name));
			return false;
		}
		return true;
	}
	
}
