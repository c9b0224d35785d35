package com.soltanor.mv.tool;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: holds the shared instance, whose preference store keeps the
 * PreferenceConstants values.
 */
public class Activator extends AbstractUIPlugin
{
	/**
	 * The plug-in id; it equals the Bundle-SymbolicName that LoggingUtil looks up.
	 */
	public static final String PLUGIN_ID = "com.soltanor.mv.tool"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, or null before the bundle has started.
	 */
	public static Activator getDefault()
	{
		return plugin;
	}
}
