/*
 * Sorts Strings alphabetically ignoring case; any non-String argument throws ClassCastException.
 */
package com.soltanor.mv.tool.editor;

import java.util.Comparator;

class OperationComparator implements Comparator 
{
  @Override
  public int compare(Object first, Object second)
  {
    return ((String)first).compareToIgnoreCase((String)second);
  }
}
