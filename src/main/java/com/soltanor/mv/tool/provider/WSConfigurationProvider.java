/*
 * Lazily creates one WSConfiguration backed by WSP.xml in a configuration folder. The folder is
 * the workspace location from osgi.instance.area when that parses and decodes; otherwise it is
 * MVTool under the user's home directory. A missing folder is created, and if creation fails an
 * error dialog appears and the process ends.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WSConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class WSConfigurationProvider {

	private static WSConfigurationProvider provider;

	private WSConfiguration configuration;

	private WSConfigurationProvider() {
		String path = System.getProperty("osgi.instance.area");
		String folder = null;
		if (path != null && path.length() != 0) {
			try {
				// '+' is escaped to %2B first because URLDecoder turns '+' into a space. A path
				// "/ws/a+b/" therefore decodes back to "/ws/a+b/" and not "/ws/a b/".
				folder = URLDecoder.decode(new URL(path).getFile().replace("+", "%2B"), "UTF-8");
			} catch (MalformedURLException e) {
				// fall back to the default folder below
			} catch (UnsupportedEncodingException e) {
				// fall back to the default folder below
			}
		}
		// A parse or decode failure, a missing property or an empty result all end up with the
		// home-directory default.
		if (folder == null || folder.length() == 0) {
			folder = System.getProperty("user.home") + File.separator + "MVTool";
		}
		File file = new File(folder);
		if (file.isDirectory()) {
			// already exists
		} else {
			boolean success = file.mkdirs();
			if (!success) {
				// directory creation failed
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Error creating the configuration folder: " + folder); //$NON-NLS-1$ 
				// Ends the whole JVM with status -1 once the blocking dialog closes, because no
				// configuration file could be placed.
				System.exit(-1);
			}
		}
		// The configuration file always sits directly inside the chosen folder.
		configuration = new WSConfiguration(folder + File.separator + "WSP.xml"); //$NON-NLS-1$
	}

	public static WSConfigurationProvider getInstance() {
		// The provider is built on the first call, so the folder lookup and creation happen then
		// and not when the class loads.
		if (provider == null) {
			provider = new WSConfigurationProvider();
		}
		return provider;
	}

	public WSConfiguration getWSConfiguration() {
		return configuration;
	}

}
