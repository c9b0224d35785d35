package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;

import java.io.Serializable;

/**
 * One argument of a subroutine: its position, name, usage (input, output or both), binding mode
 * (simple value or dynamic array), data type of a simple value and dynamic array name. Stored
 * inside the subroutine of an operation through ArgumentDescriptorDescriptor.
 */
public class ArgumentDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int _number;

	private String _name;

	private Usage _usage;

	private BindingMode _bindingMode;

	private Type _type;

	private String _dynamicArrayName;

	public ArgumentDescriptor()
	{
		super();
	}

	public int getNumber()
	{
		return _number;
	}

	public void setNumber(int number)
	{
		_number = number;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public Usage getUsage()
	{
		return _usage;
	}

	public void setUsage(Usage usage)
	{
		_usage = usage;
	}

	public BindingMode getBindingMode()
	{
		return _bindingMode;
	}

	public void setBindingMode(BindingMode bindingMode)
	{
		_bindingMode = bindingMode;
	}

	public Type getType()
	{
		return _type;
	}

	public void setType(Type type)
	{
		_type = type;
	}

	public String getDynamicArrayName()
	{
		return _dynamicArrayName;
	}

	public void setDynamicArrayName(String dynamicArrayName)
	{
		_dynamicArrayName = dynamicArrayName;
	}
}
