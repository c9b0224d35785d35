/*
 * Opens the users guide, an HTML file expected in a docs folder next to the installation
 * directory. If that file is missing, a fixed path is tried. An error dialog is shown if neither
 * file exists. Otherwise the guide is opened through the system utility.
 */
package com.soltanor.mv.tool.command;

import com.soltanor.mv.tool.utilities.SystemUtility;

import java.io.File;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Displays the users guide (documentation) associated with the IDE
 */
public class UsersGuideHandler extends AbstractHandler implements IHandler {

	/**
	 * constructor.
	 */
	public UsersGuideHandler() {
		super();
	}

	/**
	 * Execution of the Command.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		URL baseLocation = Platform.getInstallLocation().getURL();
		// The parent of the install location is used. For example, an install URL path of
		// /opt/app/eclipse/ gives the directory /opt/app and the guide path
		// /opt/app/docs/index.htm.
		File file = new File(baseLocation.getPath());
		File baseDir = file.getParentFile();

		String docPth = baseDir.getAbsolutePath()+ File.separator + "docs" + File.separator + "index.htm";
		File doc = new File(docPth);
		if(!doc.exists()) {
			// Fall back to the default installation directory
			doc = new File("c:\\program files\\examplevendor\\mvs\\docs\\index.htm");
			if(!doc.exists()) {
				// Both existence checks have failed at this point, so the command stops after
				// showing the error.
				MessageDialog.openError(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), Messages.Error, Messages.UsersGuideHandler_Error_Message);
				return null;
			}
		}
		
		// The absolute file path is passed as the URL to open.
		SystemUtility.openURL(doc.getAbsolutePath());
		return null;
	}
}
