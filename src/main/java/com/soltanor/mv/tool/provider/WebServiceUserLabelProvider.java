/*
 * Renders each WebServiceUser row as styled cell text. Column 0 shows the id, dark gray for
 * "admin", column 1 shows the name, and column 2 shows the user's groups joined with commas. The
 * group list comes straight from the user object, so no lookup is needed.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceUser;

import java.util.ArrayList;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class WebServiceUserLabelProvider extends StyledCellLabelProvider {
	private static final String FOREGROUND_COLOR_STYLER = "custom_foreground_color"; //$NON-NLS-1$

	public void update(ViewerCell cell) {
		WebServiceUser user = (WebServiceUser) cell.getElement();
		int columnIndex = cell.getColumnIndex();
		StyledString styledString = new StyledString();
		if(columnIndex == 0){
			String id = user.getId();
			if(id.equals("admin")){ //$NON-NLS-1$
				ColorRegistry colorRegistry =JFaceResources.getColorRegistry();
				Display currentDisplay = Display.getCurrent();
				Color darkGrayColor = currentDisplay.getSystemColor(SWT.COLOR_DARK_GRAY);
				// The color goes into the shared JFace color registry under a fixed key, and the
				// styler below resolves it by that key when painting. Display.getCurrent returns
				// null off the UI thread, so update must run there.
				colorRegistry.put(FOREGROUND_COLOR_STYLER, darkGrayColor.getRGB());
				Styler s=StyledString.createColorRegistryStyler(FOREGROUND_COLOR_STYLER, null);
				styledString.append(id, s);
			}else{
				styledString.append(id);
			}
		}else if(columnIndex == 1)
			styledString.append(user.getName());
		else if(columnIndex == 2){
			StringBuilder str = new StringBuilder();
			// A null list leaves the column empty; groups ["dev", "ops"] become "dev, ops".
			ArrayList<String> desc = user.getGroups();
			if(desc != null) {
				for(String s : desc){
					if(str.length() > 0)
						str.append(", ");
					str.append(s);
				}
			}
			styledString.append(str.toString());
		}
		// Text and style ranges must come from the same StyledString so the gray range covers
		// exactly the id characters.
		cell.setText(styledString.getString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setImage(null);
		super.update(cell);
	}
}
