package com.soltanor.mv.tool.dataobjects;

import java.util.ArrayList;

/**
 * A user of a web service provider: login id, display name, clear password and the ids of the
 * groups the user belongs to. A new user has empty strings and no groups, which the dialogs read
 * as "add".
 */
public class WebServiceUser
{
  private String id = ""; //$NON-NLS-1$
  private String name = ""; //$NON-NLS-1$
  private String password = ""; //$NON-NLS-1$
  private ArrayList<String> groups = new ArrayList<String>();

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * This returns the live list, so changes to it apply to this user.
   */
  public ArrayList<String> getGroups()
  {
    return groups;
  }

  public void addGroup(String group)
  {
    groups.add(group);
  }

  public void clearGroups()
  {
    groups.clear();
  }
}
