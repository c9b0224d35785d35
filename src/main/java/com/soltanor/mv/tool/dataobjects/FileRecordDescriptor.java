package com.soltanor.mv.tool.dataobjects;

import org.eclipse.swt.graphics.Image;

/**
 * One record of an MV file, named by its record id. The record text itself is read and written
 * by the file record editor.
 */
public class FileRecordDescriptor implements IModelObject
{
	private FileDescriptor parent;

	private String id;

	public FileRecordDescriptor(FileDescriptor parent, String id)
	{
		this.parent = parent;
		this.id = id;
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
	 * The record id.
	 */
	public String getText()
	{
		return id;
	}

	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return parent;
	}
}
