/*
 * Keeps one shared cache of SWT Color objects keyed by RGB, so repeated requests for the same
 * value reuse one Color instead of allocating another. dispose releases everything cached.
 */
package com.soltanor.mv.tool.provider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Responsible for managing the colors used by the various PQL editors.
 * 
 */
public class EditorColorProvider {
	
	public static final RGB PQL_COMMENT_COLOR = new RGB(64,128,128);
	public static final RGB PQL_MULTILINE_COMMENT_COLOR = new RGB(64,128,128);
	public static final RGB PQL_QUOTE_COLOR = new RGB(0,0,255);
	public static final RGB PQL_KEYWORD_COLOR = new RGB(127,0,85);
	public static final RGB PQL_DEFAULT_COLOR = new RGB(0,0,0);
	public static final RGB PQL_BACKGROUD_COLOR= new RGB(255,255,255);


	private static EditorColorProvider instance = new EditorColorProvider();
	
	/**
	 * RGB compares by component values, so two separate RGB objects with equal components map to
	 * the same Color.
	 */
	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	private EditorColorProvider() {
	}

	public static EditorColorProvider getInstance() {
		return instance;
	}

	/**
	 * SWT colors hold operating-system resources that garbage collection does not free; call this
	 * once no editor still uses the colors.
	 */
	public void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
	}

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			// Display.getCurrent() returns a display only on a UI thread, so the first request for
			// a color must come from that thread.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

}
