package com.soltanor.mv.tool.editor;

/**
 * model for one URL parameter row of a REST test: a fixed name and an editable value
 *
 */
public class URLParameterModel implements OperationModelValue
{
  private String name;
  private String value;

  /**
   * Constructor. The value starts empty, so an untouched row is skipped when the request is built.
   */
  public URLParameterModel(String name)
  {
    this.name = name;
    value = "";
  }

  /**
   * @return the name
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * @return the value
   */
  @Override
  public String getValue()
  {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setValue(String value)
  {
    this.value = value;
  }
}
