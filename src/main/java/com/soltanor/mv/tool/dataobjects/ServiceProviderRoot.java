/*
 * Lazily created singleton root of a tree model with no text, image or parent. Its one child is
 * the MVWebServiceProviderRootNode singleton. If obtaining that node throws, the error is logged
 * and getChildren returns an empty array while hasChildren still reports true.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ServiceProviderRoot implements IModelObject
{

	private static ServiceProviderRoot model = null;
	
	private ServiceProviderRoot()
	{
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static ServiceProviderRoot getInstance()
	{
		if (model == null)
		{
			model = new ServiceProviderRoot();
		}
		
		return model;
	}
	
	@Override
	public Object[] getChildren()
	{
		List<IModelObject> list = new ArrayList<IModelObject>();
		try
		{
			list.add((MVWebServiceProviderRootNode.getInstance()));
		}
		catch (Exception e)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", "error", e);
		}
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
