package com.soltanor.mv.tool.dataobjects;

import org.eclipse.swt.graphics.Image;

/**
 * A node of the servers and service providers trees: the navigators' content and label providers
 * read it through these members.
 */
public interface IModelObject
{
	public Object[] getChildren();

	public boolean hasChildren();

	public String getText();

	public Image getImage();

	public IModelObject getParent();
}
