/*
 * Lazily created singleton that serves as the hidden top of a tree model: it has no text, image or
 * parent. Its one child is the MVServerExplorerRootNode singleton, which is created on each call
 * to getChildren.
 */
package com.soltanor.mv.tool.dataobjects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ServerRoot implements IModelObject
{

	private static ServerRoot model = null;
	
	private ServerRoot()
	{
	}
	
	public static ServerRoot getInstance()
	{
		if (model == null)
		{
			model = new ServerRoot();
		}
		
		return model;
	}
	
	@Override
	public Object[] getChildren()
	{
		List<IModelObject> list = new ArrayList<IModelObject>();
		list.add(MVServerExplorerRootNode.getInstance());
		return list.toArray();
	}

	@Override
	public String getText()
	{
		return null;
	}

	@Override
	public boolean hasChildren()
	{
		// Always reports children, which matches getChildren returning one element.
		return true;
	}

	@Override
	public IModelObject getParent()
	{
		return null;
	}

	@Override
	public Image getImage()
	{
		return null;
	}
}
