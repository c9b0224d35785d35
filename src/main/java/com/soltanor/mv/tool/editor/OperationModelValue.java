/*
 * Read-only view of an operation argument's name and current value.
 */
package com.soltanor.mv.tool.editor;

public interface OperationModelValue
{
  public String getValue();
  public String getName();
}
