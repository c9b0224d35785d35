package com.soltanor.mv.tool.dataobjects;

/**
 * A group of a web service provider: its id and description. A new group has empty strings, which
 * the group dialog reads as "add".
 */
public class WebServiceGroup
{
  private String id;
  private String description;

  public WebServiceGroup()
  {
    this("", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public WebServiceGroup(String id, String description)
  {
    this.id = id;
    this.description = description;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
