/*
 * Opens a URL in the system browser. It first calls java.awt.Desktop through reflection; if that
 * throws for any reason, it chooses a launcher by the os.name property: a Mac file manager class,
 * the Windows rundll32 handler, or the first browser from the fixed list that `which` can find.
 * Failures in that fallback are shown in an error dialog instead of being thrown.
 */
package com.soltanor.mv.tool.utilities;

import java.net.URI;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class SystemUtility {
	static final String browsers[] = { "google-chrome", "firefox", "opera","epiphany", "konqueror", "conkeror", "midori", "kazehakase", "mozilla" };
	static final String errMsg = "Error attempting to launch web browser";

	public static void openURL(String url) {

		try { // attempt to use the Desktop library via reflection
			Class<?> d = Class.forName("java.awt.Desktop");
			d.getDeclaredMethod("browse", new Class[] { URI.class })
					.invoke(d.getDeclaredMethod("getDesktop").invoke(null),
							new Object[] { URI.create(url) });
			// above code mimicks: java.awt.Desktop.getDesktop().browse()
		} catch (Exception ignore) { // library not available or failed
			String osName = System.getProperty("os.name");
			try {
				if (osName.startsWith("Mac OS")) {
					Class.forName("com.apple.eio.FileManager")
							.getDeclaredMethod("openURL",
									new Class[] { String.class }).invoke(null,
									new Object[] { url });
				} else if (osName.startsWith("Windows")) {
					Runtime.getRuntime().exec(
							"rundll32 url.dll,FileProtocolHandler " + url);
				} else { // assume Unix or Linux, use the first browser found
					String browser = null;
					// A name counts as found when `which` prints at least one byte; assigning
					// browser inside the exec call makes later iterations skip both the probe and
					// the launch.
					for (String b : browsers) {
						if (browser == null
								&& Runtime
										.getRuntime()
										.exec(new String[] { "which", b })
										.getInputStream().read() != -1) { 
							Runtime.getRuntime().exec(new String[] { browser = b, url });
						}
					}
					// Throwing with the list of tried names routes the no-browser case to the
					// error dialog below.
					if (browser == null) {
						throw new Exception(Arrays.toString(browsers));
					}
				}
			} catch (Exception ex) {
				// Display.getCurrent is null off the SWT UI thread, so this error path expects to
				// run on that thread.
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						Messages.SystemUtility_Error,
						NLS.bind(Messages.SystemUtility_Error_Message,
								ex.toString()));

			}
		}
	}
}
