package com.soltanor.mv.tool.dataobjects;

/**
 * An attribute defining item (ADI) of an MV file's dictionary, as TLUtil.listMVADI reads it: the
 * item id, the dictionary fields (type, attribute number, name, conversion, correlative,
 * justification, length) and the XSD data type. The display name is the alias the AQL pages let
 * the user give the column.
 */
public class MVADIDefinition
{
	private String id;

	private String displayName;

	private String type;

	private int attribute;

	private String name;

	private String conv;

	private String corr;

	private String just;

	private int len;

	private String dataType;

	public String getId()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * The id until a display name is set, so the output tables never edit a null value.
	 */
	public String getDisplayName()
	{
		return (displayName != null) ? displayName : id;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getAttribute()
	{
		return attribute;
	}

	public void setAttribute(int attribute)
	{
		this.attribute = attribute;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getConv()
	{
		return conv;
	}

	public void setConv(String conv)
	{
		this.conv = conv;
	}

	public String getCorr()
	{
		return corr;
	}

	public void setCorr(String corr)
	{
		this.corr = corr;
	}

	public String getJust()
	{
		return just;
	}

	public void setJust(String just)
	{
		this.just = just;
	}

	public int getLen()
	{
		return len;
	}

	public void setLen(int len)
	{
		this.len = len;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}
}
