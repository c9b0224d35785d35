/*
 * Sets the fallback values for the two general preferences: exit confirmation is on and record
 * display is off. Reads and Restore Defaults use these when no value has been stored.
 */
package com.soltanor.mv.tool.preferences;

import com.soltanor.mv.tool.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_CONFIRM_EXIT, true);
		store.setDefault(PreferenceConstants.P_SHOW_RECORD, false);
	}
}
