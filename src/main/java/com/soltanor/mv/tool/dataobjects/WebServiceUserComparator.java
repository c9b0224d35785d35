package com.soltanor.mv.tool.dataobjects;

import java.util.Comparator;

/**
 * Orders users by id, ignoring case. Both users and their ids must be non-null.
 */
public class WebServiceUserComparator implements Comparator<WebServiceUser>
{
  @Override
  public int compare(WebServiceUser first, WebServiceUser second)
  {
    return first.getId().compareToIgnoreCase(second.getId());
  }
}
