package com.soltanor.mv.tool.provider;

/**
 * One row of the AQL selection table: the logical operator joining it to the row before (null on
 * the first row), the attribute, the relational operator and the value compared with.
 */
public class SelectionModel
{
	private String logicalOperator;

	private String attributeName;

	private String relationalOperator;

	private String value;

	public String getLogicalOperator()
	{
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator)
	{
		this.logicalOperator = logicalOperator;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	public String getRelationalOperator()
	{
		return relationalOperator;
	}

	public void setRelationalOperator(String relationalOperator)
	{
		this.relationalOperator = relationalOperator;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
