/*
 * Supplies java.net credentials by opening a UserCredentialDialog on the given shell, showing the
 * requesting host and prompt, and returning the user id and password entered.
 */
package com.soltanor.mv.tool.utilities;

import com.soltanor.mv.tool.dataobjects.WebServiceUser;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

class MVAuthenticator extends Authenticator {
	private final Shell m_shell;
	
	public MVAuthenticator(Shell m_shell) {
		this.m_shell = m_shell;
	}

	@Override
    protected PasswordAuthentication getPasswordAuthentication() {
		UserCredentialDialog dialog = new UserCredentialDialog(m_shell, getRequestingHost(), getRequestingPrompt());

		if (dialog.open() == Window.OK) {
			WebServiceUser user = dialog.getUser();
			String userid = user.getId();
			// PasswordAuthentication takes the password as a char array, so the stored string is
			// converted here.
			char[] password = user.getPassword().toCharArray();
			return new PasswordAuthentication(userid, password);
		} else {
			// Cancelling the dialog returns null, which tells java.net that no credentials are
			// available.
			return null;
		}
	}
	
}
