/*
 * Renders each WebServiceGroup row as styled cell text. Column 0 shows the group id, drawn in the
 * system dark gray when the id is "admin". Column 1 shows the description, and column 2 joins the
 * member user ids that the injected WebServiceGroupUsersProvider maps to the group. Text, style
 * ranges and a cleared image are set on the cell before the superclass update paints it.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;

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

public class WebServiceGroupLabelProvider extends StyledCellLabelProvider {
	private static final String FOREGROUND_COLOR_STYLER = "custom_foreground_color"; //$NON-NLS-1$
	/**
	 * Lookup from group id to member ids; column 2 reads from it on every update.
	 */
	private WebServiceGroupUsersProvider m_groupUsers;
	
	public WebServiceGroupLabelProvider(WebServiceGroupUsersProvider groupUsers){
		m_groupUsers = groupUsers;
	}
	
	public void update(ViewerCell cell) {
		WebServiceGroup user = (WebServiceGroup) cell.getElement();
		int columnIndex = cell.getColumnIndex();
		StyledString styledString = new StyledString();
		if(columnIndex == 0){
			String id = user.getId();
			if(id.equals("admin")){ //$NON-NLS-1$
				ColorRegistry colorRegistry =JFaceResources.getColorRegistry();
				Display currentDisplay = Display.getCurrent();
				Color darkGrayColor = currentDisplay.getSystemColor(SWT.COLOR_DARK_GRAY);
				// The dark gray RGB is put under a fixed key each time an admin cell is drawn, and
				// the styler made next resolves its color by that key. Display.getCurrent returns
				// null off the UI thread, so update must run there.
				colorRegistry.put(FOREGROUND_COLOR_STYLER, darkGrayColor.getRGB());
				Styler s=StyledString.createColorRegistryStyler(FOREGROUND_COLOR_STYLER, null);
				styledString.append(id, s);
			}else{
				styledString.append(id);
			}
		}else if(columnIndex == 1)
			styledString.append(user.getDescription());
		else if(columnIndex == 2){
			StringBuilder str = new StringBuilder();
			// This is null when no user is in the group, which leaves the cell empty. A list such
			// as ["bob", "amy"] becomes "bob, amy", with a separator only before the second and
			// later ids.
			ArrayList<String> desc = m_groupUsers.getUsers(user.getId());
			if(desc != null) {
				for(String s : desc){
					if(str.length() > 0)
						str.append(", ");
					str.append(s);
				}
			}
			styledString.append(str.toString());
		}
		// Text and style ranges come from the same StyledString, so each range indexes the
		// characters it was built for.
		cell.setText(styledString.getString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setImage(null);
		super.update(cell);
	}
}
