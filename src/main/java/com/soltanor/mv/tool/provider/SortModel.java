package com.soltanor.mv.tool.provider;

/**
 * One row of the AQL sort table: the attribute sorted on and the sort order as shown to the user.
 */
public class SortModel
{
	private String attributeName;

	private String sortOrder;

	public String getAttributeName()
	{
		return attributeName;
	}

	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	public String getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(String sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
