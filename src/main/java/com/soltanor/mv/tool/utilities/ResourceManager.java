package com.soltanor.mv.tool.utilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shared images of the plug-in. Each image is made once and kept until dispose, which the window
 * advisor calls after the window has closed.
 */
public class ResourceManager
{
	private static Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Returns the image at path inside the given plug-in's bundle, or null when it can't be found.
	 */
	public static Image getPluginImage(Plugin plugin, String path)
	{
		String key = plugin.getBundle().getSymbolicName() + path;
		Image image = images.get(key);
		if (image == null)
		{
			ImageDescriptor descriptor = AbstractUIPlugin
					.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
			if (descriptor != null)
			{
				image = descriptor.createImage();
				images.put(key, image);
			}
		}
		return image;
	}

	public static void dispose()
	{
		for (Image image : images.values())
		{
			image.dispose();
		}
		images.clear();
	}
}
