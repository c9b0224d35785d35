package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps ArgumentDescriptor to an
 * argument-descriptor element; usage, binding mode and type are written as their text.
 */
public class ArgumentDescriptorDescriptor extends NodeClassDescriptor
{
	public ArgumentDescriptorDescriptor()
	{
		super(ArgumentDescriptor.class, "argument-descriptor");
		addElement("Number", "number", Integer.TYPE, false);
		addElement("Name", "name", String.class, false);
		addElement("Usage", "usage", Usage.class, false);
		addElement("BindingMode", "binding-mode", BindingMode.class, false);
		addElement("Type", "type", Type.class, false);
		addElement("DynamicArrayName", "dynamic-array-name", String.class, false);
	}
}
