package com.soltanor.mv.tool.dataobjects;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;

import org.eclipse.swt.graphics.Image;

/**
 * Tree node of a dynamic array of a subroutine operation: the array's definition as read from the
 * web services server, and the operation it belongs to. Built by
 * TLUtil.listDynamicArraysAsModelObjects; never stored by the tool itself.
 */
public class DynamicArrayDescriptor implements IModelObject
{
	private final MVDynamicArrayDescriptor dynamicArrayDescriptor;

	private final WebServiceOperationDescriptor operation;

	public DynamicArrayDescriptor(MVDynamicArrayDescriptor dynamicArrayDescriptor, WebServiceOperationDescriptor operation)
	{
		this.dynamicArrayDescriptor = dynamicArrayDescriptor;
		this.operation = operation;
	}

	public MVDynamicArrayDescriptor getDynamicArrayDescriptor()
	{
		return dynamicArrayDescriptor;
	}

	public WebServiceOperationDescriptor getOperation()
	{
		return operation;
	}

	public Object[] getChildren()
	{
		return new Object[0];
	}

	public boolean hasChildren()
	{
		return false;
	}

	/**
	 * The array's name.
	 */
	public String getText()
	{
		return dynamicArrayDescriptor.getName();
	}

	/**
	 * No icon is shipped for a dynamic array.
	 */
	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return operation;
	}
}
