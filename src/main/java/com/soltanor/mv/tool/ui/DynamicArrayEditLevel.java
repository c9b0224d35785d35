/*
 * Declares six constants with no fields, methods or behavior attached.
 */
package com.soltanor.mv.tool.ui;

public enum DynamicArrayEditLevel
{
  DynamicArray, MultiValues, SubValues, Attribute, Value, SubValue;
}
