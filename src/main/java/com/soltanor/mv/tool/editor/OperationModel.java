package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.utilities.OperationPart;

/**
 * model for an operation
 *
 */
public class OperationModel implements OperationModelValue
{
  private OperationPart part;
  private String value;
  private String dynamicArray;
  private int argumentNumber;

  /**
   * Constructor
   */
  public OperationModel(int argumentNumber)
  {
    this.argumentNumber = argumentNumber;
    // Both strings start empty rather than null, so getValue and getDynamicArray never return null
    // before a set.
    value = "";
    dynamicArray = "";
  }
  /**
   * @return the part
   */
  public OperationPart getPart()
  {
    return part;
  }
  /**
   * @param part the part to set
   */
  public void setPart(OperationPart part)
  {
    this.part = part;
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
   * @return the dynamicArray
   */
  public String getDynamicArray()
  {
    return dynamicArray;
  }
  
  /**
   * @param value the value to set
   */
  public void setValue(String value)
  {
    this.value = value;
  }
  
  /**
   * @param value the value to set
   * @param dynamicArray the dynamicArray to set
   */
  public void setValue(String value, String dynamicArray)
  {
    this.value = value;
    this.dynamicArray = dynamicArray;
    // setPart must already have been called, and the part's type must be non-null.
    String dataType = getPart().getType();
    
    // kill off namespace identifier
	if (dataType.startsWith("tigws:"))
	{
		// Drops the prefix and its colon, so "tigws:string" becomes "string".
		dataType = dataType.substring("tigws".length() + 1);
	}
	String tagOpen = "<" + dataType + ">";
	String tagClose = "</" + dataType + ">";
    
	// kill off start tag
	if (this.value.startsWith(tagOpen))
    {
		// With type "string", "<string>abc</string>" becomes "abc". A single trailing newline
		// after the closing tag is also removed. A closing tag is only stripped if the opening tag
		// was.
		this.value = this.value.substring(tagOpen.length());
		if (this.value.endsWith(tagClose))
		{
			// kill of end tag
			this.value = this.value.substring(0, this.value.length() - tagClose.length());
		}
		else if (this.value.endsWith(tagClose+ "\n"))
		{
			// kill off end tag plus new line
			this.value = this.value.substring(0, this.value.length() - (tagClose.length() + 1));
		}
    }
  }
  
  /**
   * @return the argumentNumber
   */
  public int getArgumentNumber()
  {
    return argumentNumber;
  }

  /* (non-Javadoc)
   * @see com.soltanor.mv.tool.editor.OperationModelValue#getName()
   */
  @Override
  public String getName()
  {
    // Requires setPart to have been called first.
    return part.getName();
  }
  
  
}
