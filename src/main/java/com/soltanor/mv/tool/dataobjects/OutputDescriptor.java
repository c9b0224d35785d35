package com.soltanor.mv.tool.dataobjects;

import java.io.Serializable;

/**
 * One output column of an AQL query: the dictionary item (ADI) name and the name shown for it.
 * TLUtil writes an adi-mapping when the display name differs from the attribute name.
 */
public class OutputDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _attributeName;

	private String _displayName;

	public OutputDescriptor()
	{
		super();
	}

	public String getAttributeName()
	{
		return _attributeName;
	}

	public void setAttributeName(String attributeName)
	{
		_attributeName = attributeName;
	}

	public String getDisplayName()
	{
		return _displayName;
	}

	public void setDisplayName(String displayName)
	{
		_displayName = displayName;
	}
}
