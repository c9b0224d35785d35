package com.soltanor.mv.tool.validator;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.part.EditorPart;

/**
 * Validates that a string represents an integer number.
 */
public class NumericValidator {

	/**
	 * Validates a number.
	 * @param wizardPage wizard page
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @param min minimum value
	 * @param max maximum value
	 * @return true if input is valid
	 */
	public static boolean validateWizard(WizardPage wizardPage, 
									ControlDecoration fd, 
									String name, 
									String newText,
									int min,
									int max) {
		wizardPage.setErrorMessage(null);
		fd.hide();
		// Checks run in order (empty, then number, then range), and the first failure sets its
		// message and stops.
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			wizardPage.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Empty, name));
			fd.show();
			return false;
		}
		int numVal = -1;
		try {
			// The text is parsed untrimmed, so " 5" passes the empty check but fails here. Values
			// beyond int range, such as "3000000000", are also reported as not a number rather
			// than out of range.
			numVal = Integer.parseInt(newText);
		} catch (NumberFormatException e) { 
			wizardPage.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Number, name));
			fd.show();
			return false;
		}
		// Both bounds are inclusive: with min 1 and max 10, both 1 and 10 pass.
		if ((numVal < min) || (numVal > max)) { 
			wizardPage.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Range, name));
			fd.show();
			return false;
		}

		return true;
	}
	
	/**
	 * Validates a number.
	 * @param editorPart editor part
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @param min minimum value
	 * @param max maximum value
	 * @return true if input is valid
	 */
	public static boolean validateEditor(EditorPart editorPart, 
									ControlDecoration fd, 
									String name, 
									String newText,
									int min,
									int max) {
		// Same checks and order as the wizard variant, with errors shown on the editor's status
		// line.
		fd.hide();
		editorPart.getEditorSite().getActionBars().getStatusLineManager()
		.setErrorMessage(null);
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			fd.show();
			editorPart.getEditorSite().getActionBars().getStatusLineManager()
			.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Empty, name));
			return false;
		}
		int numVal = -1;
		try {
			numVal = Integer.parseInt(newText);
		} catch (NumberFormatException e) { 
			fd.show();
			editorPart.getEditorSite().getActionBars().getStatusLineManager()
			.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Number, name));
			return false;
		}
		if ((numVal < min) || (numVal > max)) { 
			fd.show();
			editorPart.getEditorSite().getActionBars().getStatusLineManager()
			.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Range, name));
			return false;
		}

		return true;
	}
	
	
	/**
	 * Validates a number.
	 * @param dlog dialog part
	 * @param fd control decoration
	 * @param name name of field to display in validation error
	 * @param newText value to be validated
	 * @param min minimum value
	 * @param max maximum value
	 * @return true if input is valid
	 */
	public static boolean validateDialog(TitleAreaDialog dlog, 
									ControlDecoration fd, 
									String name, 
									String newText,
									int min,
									int max) {
		// Same checks and order as the wizard variant, with errors shown in the dialog's title
		// area.
		dlog.setErrorMessage(null);
		fd.hide();
		if ((newText == null) || (newText.trim().length() == 0)) { // empty
			fd.show();
			dlog.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Empty, name));
			return false;
		}
		int numVal = -1;
		try {
			numVal = Integer.parseInt(newText);
		} catch (NumberFormatException e) { 
			fd.show();
			dlog.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Number, name));
			return false;
		}
		if ((numVal < min) || (numVal > max)) { 
			fd.show();
			dlog.setErrorMessage(NLS.bind(
					Messages.NumericValidator_Error_Range, name));
			return false;
		}

		return true;
	}
	
}
