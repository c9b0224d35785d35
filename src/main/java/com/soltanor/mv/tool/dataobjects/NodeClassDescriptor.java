package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.lang.reflect.Method;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Base of the Castor descriptors that name the stored properties of a data class one by one.
 * Castor's introspection would also write every read-only getter (getChildren, getText, the
 * parent links) and would skip the enumerated types of the types package, which have no public
 * constructor; a descriptor found by the class name plus Descriptor replaces that introspection.
 * Each property becomes a child element without namespace, as introspection writes them.
 */
abstract class NodeClassDescriptor extends XMLClassDescriptorImpl
{
	NodeClassDescriptor(final Class<?> javaClass, final String xmlName)
	{
		super(javaClass, xmlName);
	}

	/**
	 * Maps the property read by get + property to the element xmlName. A single value is written
	 * back through set + property; a repeated one is read from the array get + property returns
	 * and added back one element at a time through add + property. An enumerated type (a class
	 * with a static valueOf(String)) is written as its text. Returns the field, whose namespace is
	 * to be set where the element's class descriptor gives one.
	 */
	protected XMLFieldDescriptorImpl addElement(final String property, final String xmlName, final Class<?> type, final boolean multivalued)
	{
		final Method valueOf = getValueOf(type);
		final Class<?> xmlType = (valueOf != null) ? String.class : type;
		XMLFieldDescriptorImpl field = new XMLFieldDescriptorImpl(xmlType, property, xmlName, NodeType.Element);
		field.setHandler(new XMLFieldHandler()
		{
			public Object getValue(final Object target) throws IllegalStateException
			{
				Object value = invoke(target, "get" + property, null, null);
				return ((valueOf != null) && (value != null)) ? value.toString() : value;
			}

			public void setValue(final Object target, final Object value) throws IllegalStateException
			{
				// A primitive property has no null to take.
				if ((value == null) && type.isPrimitive())
				{
					return;
				}
				Object converted = value;
				try
				{
					if ((valueOf != null) && (value != null))
					{
						converted = valueOf.invoke(null, value);
					}
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
				invoke(target, (multivalued ? "add" : "set") + property, type, converted);
			}

			public Object newInstance(final Object parent) throws IllegalStateException
			{
				// Text values need no instance before their content is read.
				if (xmlType.isPrimitive() || (xmlType == String.class))
				{
					return null;
				}
				try
				{
					return xmlType.newInstance();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
			}
		});
		field.setMultivalued(multivalued);
		addFieldDescriptor(field);
		return field;
	}

	/**
	 * Deep copy of the stored properties, made as the generated data classes make theirs: the
	 * object is marshalled straight into an unmarshaller. A failure is logged and thrown as an
	 * IllegalStateException.
	 */
	static Object copy(final Object source)
	{
		UnmarshalHandler handler = new Unmarshaller(source.getClass(), source.getClass().getClassLoader()).createHandler();
		try
		{
			Marshaller.marshal(source, (org.xml.sax.ContentHandler) handler);
		}
		catch (Exception e)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		return handler.getObject();
	}

	private static Method getValueOf(final Class<?> type)
	{
		if (type.isPrimitive() || (type == String.class))
		{
			return null;
		}
		try
		{
			return type.getMethod("valueOf", String.class);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Object invoke(final Object target, final String methodName, final Class<?> parameterType, final Object value)
	{
		try
		{
			if (parameterType == null)
			{
				return target.getClass().getMethod(methodName).invoke(target);
			}
			return target.getClass().getMethod(methodName, parameterType).invoke(target, value);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
