package com.soltanor.mv.tool.dataobjects;

/**
 * One field of a dynamic array as it is dragged out of the servers tree or edited in a dynamic
 * array: an attribute (TYPES[0]), a value of a multivalue group (TYPES[1], association = the
 * group) or a subvalue (TYPES[2], association = the multivalue group, sub-association = the
 * subvalue group).
 */
public class FieldDescriptor
{
	public static final String[] TYPES = { "Field", "Multivalue", "Subvalue" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private String name;

	private int attributeNumber;

	private String type;

	private String dataType;

	private String association;

	private String subAssociation;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getAttributeNumber()
	{
		return attributeNumber;
	}

	public void setAttributeNumber(int attributeNumber)
	{
		this.attributeNumber = attributeNumber;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getAssociation()
	{
		return association;
	}

	public void setAssociation(String association)
	{
		this.association = association;
	}

	public String getSubAssociation()
	{
		return subAssociation;
	}

	public void setSubAssociation(String subAssociation)
	{
		this.subAssociation = subAssociation;
	}
}
