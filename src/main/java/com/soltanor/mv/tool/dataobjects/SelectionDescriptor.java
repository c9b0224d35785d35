/*
 * Holds one selection criterion as four strings (logical operator, attribute name, relational
 * operator and value) and converts it to and from XML through Castor. Marshaller, Unmarshaller and
 * Validator do the XML work, using the element names and rules that SelectionDescriptorDescriptor
 * declares for this class. The two clone methods produce their copy by marshalling into an
 * unmarshal handler, so a copy can only be made when marshalling succeeds. equals and hashCode
 * compare the same four fields in the same order.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class SelectionDescriptor implements Serializable
{
	/** Serial Version UID for Serialization Versioning */
	private static final long serialVersionUID = 6443811528325948195L;



	/**
	 * Written as the logical-operator child element; it comes first in the sequence the descriptor
	 * declares.
	 */
	private java.lang.String _logicalOperator;

	private java.lang.String _attributeName;

	private java.lang.String _relationalOperator;

	private java.lang.String _value;

	public SelectionDescriptor()
	{
	}

	/**
	 * Makes a deep copy by streaming this object's SAX events straight into an unmarshaller, so no
	 * XML text is built. If marshalling fails, for example because a required field is null, the
	 * error is logged and thrown as an IllegalStateException.
	 */
	public java.lang.Object clone()
	{
		ClassLoader classLoader = this.getClass().getClassLoader();
		Unmarshaller unmarshaller = new Unmarshaller(this.getClass(), classLoader);
		UnmarshalHandler unmarshalHandler = unmarshaller.createHandler();
		try
		{
			this.marshal(unmarshalHandler);
		}
		catch (Exception exception)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", exception.getLocalizedMessage(), exception);
			throw new IllegalStateException(exception.getLocalizedMessage(), exception);
		}
		return unmarshalHandler.getObject();
	}

	/**
	 * Makes the same streaming copy as clone(), except that the unmarshaller resolves classes
	 * through the supplied loader instead of the loader that defined this class; the argument is
	 * handed to Castor unchanged.
	 */
	public java.lang.Object clone(final java.lang.ClassLoader parentClassLoader)
	{
		ClassLoader classLoader = parentClassLoader;
		Unmarshaller unmarshaller = new Unmarshaller(this.getClass(), classLoader);
		UnmarshalHandler unmarshalHandler = unmarshaller.createHandler();
		try
		{
			this.marshal(unmarshalHandler);
		}
		catch (Exception exception)
		{
			LoggingUtil.logError("com.soltanor.mv.tool", exception.getLocalizedMessage(), exception);
			throw new IllegalStateException(exception.getLocalizedMessage(), exception);
		}
		return unmarshalHandler.getObject();
	}

	/**
	 * Compares the four strings one by one and treats them as null-safe: two nulls match, a null
	 * and a non-null do not. A null target fails the instanceof test and gives false, and so does
	 * an object of any other class.
	 */
	public boolean equals(final java.lang.Object target)
	{
		if (this == target)
		{
			return true;
		}
		if (target instanceof SelectionDescriptor == false)
		{
			return false;
		}
		SelectionDescriptor selectionDescriptor = (SelectionDescriptor) target;
		if (_logicalOperator != null)
		{
			if (selectionDescriptor._logicalOperator == null)
			{
				return false;
			}
			if (_logicalOperator.equals(selectionDescriptor._logicalOperator) == false)
			{
				return false;
			}
		}
		else
		{
			if (selectionDescriptor._logicalOperator != null)
			{
				return false;
			}
		}
		if (_attributeName != null)
		{
			if (selectionDescriptor._attributeName == null)
			{
				return false;
			}
			if (_attributeName.equals(selectionDescriptor._attributeName) == false)
			{
				return false;
			}
		}
		else
		{
			if (selectionDescriptor._attributeName != null)
			{
				return false;
			}
		}
		if (_relationalOperator != null)
		{
			if (selectionDescriptor._relationalOperator == null)
			{
				return false;
			}
			if (_relationalOperator.equals(selectionDescriptor._relationalOperator) == false)
			{
				return false;
			}
		}
		else
		{
			if (selectionDescriptor._relationalOperator != null)
			{
				return false;
			}
		}
		if (_value != null)
		{
			if (selectionDescriptor._value == null)
			{
				return false;
			}
			if (_value.equals(selectionDescriptor._value) == false)
			{
				return false;
			}
		}
		else
		{
			if (selectionDescriptor._value != null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Folds the fields in the same order as equals, multiplying by 37 and adding each string's
	 * hash or 0 for null, so equal objects get equal codes. With all four fields null the result
	 * is 17 times 37 to the fourth power, which is 31860737.
	 */
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + (_logicalOperator != null ? _logicalOperator.hashCode() : 0);
		result = 37 * result + (_attributeName != null ? _attributeName.hashCode() : 0);
		result = 37 * result + (_relationalOperator != null ? _relationalOperator.hashCode() : 0);
		result = 37 * result + (_value != null ? _value.hashCode() : 0);
		return result;
	}

	public java.lang.String getAttributeName()
	{
		return this._attributeName;
	}

	public java.lang.String getLogicalOperator()
	{
		return this._logicalOperator;
	}

	public java.lang.String getRelationalOperator()
	{
		return this._relationalOperator;
	}

	public java.lang.String getValue()
	{
		return this._value;
	}

	/**
	 * Turns a ValidationException from validate into false. Other exceptions are not caught here
	 * and still reach the caller.
	 */
	public boolean isValid()
	{
		try
		{
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes this object as XML text to out through Castor's static marshaller.
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Sends SAX events to the handler instead of writing text; both clone methods depend on this
	 * overload to feed their unmarshal handler.
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public void setAttributeName(final java.lang.String attributeName)
	{
		this._attributeName = attributeName;
	}

	public void setLogicalOperator(final java.lang.String logicalOperator)
	{
		this._logicalOperator = logicalOperator;
	}

	public void setRelationalOperator(final java.lang.String relationalOperator)
	{
		this._relationalOperator = relationalOperator;
	}

	public void setValue(final java.lang.String value)
	{
		this._value = value;
	}

	/**
	 * Parses XML from the reader into a new instance. The cast assumes the document's root maps to
	 * this class.
	 */
	public static com.soltanor.mv.tool.dataobjects.SelectionDescriptor unmarshalSelectionDescriptor(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (com.soltanor.mv.tool.dataobjects.SelectionDescriptor) Unmarshaller.unmarshal(com.soltanor.mv.tool.dataobjects.SelectionDescriptor.class,
			reader);
	}

	/**
	 * Checks the object against the descriptor's field validators, where each of the four elements
	 * has a minimum occurrence of 1, and throws a ValidationException on the first rule that is
	 * broken.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
