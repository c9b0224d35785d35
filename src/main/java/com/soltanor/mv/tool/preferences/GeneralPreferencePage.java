/*
 * Builds a preferences page with two checkboxes bound to boolean keys in the plug-in's preference
 * store. Each editor is created, tied to this page and the store, loaded with the stored value and
 * then registered, so the base page can save or reset it.
 */
package com.soltanor.mv.tool.preferences;

import com.soltanor.mv.tool.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private BooleanFieldEditor exitConfirmationEditor;
	private BooleanFieldEditor showFileRecordEditor;

	public GeneralPreferencePage() {
		// GRID makes the base class lay the field editors out in a grid.
		super(GRID);
		// The store must be set here, before createFieldEditors runs, so that getPreferenceStore()
		// there returns the plug-in store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	public void createFieldEditors() {
		exitConfirmationEditor = new BooleanFieldEditor(PreferenceConstants.P_CONFIRM_EXIT,
				Messages.GeneralPreferencePage_Confirm_Exit, getFieldEditorParent());
		exitConfirmationEditor.setPage(this);
		exitConfirmationEditor.setPreferenceStore(getPreferenceStore());
		// load() fills the checkbox from the store. addField registers it so that OK, Apply and
		// Restore Defaults act on it.
		exitConfirmationEditor.load();
		addField(exitConfirmationEditor);

		showFileRecordEditor = new BooleanFieldEditor(PreferenceConstants.P_SHOW_RECORD,
				Messages.GeneralPreferencePage_Show_Record, getFieldEditorParent());
		showFileRecordEditor.setPage(this);
		showFileRecordEditor.setPreferenceStore(getPreferenceStore());
		showFileRecordEditor.load();
		addField(showFileRecordEditor);
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
