/*
 * Holds one sort criterion, an attribute name and a sort order, and converts it to and from XML
 * with Castor using the rules in SortDescriptorDescriptor. The two clone methods copy the object
 * by marshalling it into an unmarshal handler, so a copy needs both fields set. equals and
 * hashCode cover the same two fields.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class SortDescriptor implements Serializable
{
	/** Serial Version UID for Serialization Versioning */
	private static final long serialVersionUID = -158233395159181219L;



	/**
	 * Written as the attribute-name element, which comes first in the declared sequence.
	 */
	private java.lang.String _attributeName;

	private java.lang.String _sortOrder;

	public SortDescriptor()
	{
	}

	/**
	 * Makes a deep copy by streaming SAX events from marshal straight into an unmarshaller. On
	 * failure, such as a null required field, the error is logged and thrown as an
	 * IllegalStateException.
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
	 * Makes the same streaming copy as clone(), but the unmarshaller resolves classes through the
	 * supplied loader.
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
	 * Null-safe comparison of both strings. A null target, or an object of any other class, gives
	 * false.
	 */
	public boolean equals(final java.lang.Object target)
	{
		if (this == target)
		{
			return true;
		}
		if (target instanceof SortDescriptor == false)
		{
			return false;
		}
		SortDescriptor sortDescriptor = (SortDescriptor) target;
		if (_attributeName != null)
		{
			if (sortDescriptor._attributeName == null)
			{
				return false;
			}
			if (_attributeName.equals(sortDescriptor._attributeName) == false)
			{
				return false;
			}
		}
		else
		{
			if (sortDescriptor._attributeName != null)
			{
				return false;
			}
		}
		if (_sortOrder != null)
		{
			if (sortDescriptor._sortOrder == null)
			{
				return false;
			}
			if (_sortOrder.equals(sortDescriptor._sortOrder) == false)
			{
				return false;
			}
		}
		else
		{
			if (sortDescriptor._sortOrder != null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Skips null fields instead of adding 0. With both fields null the result is 17. If only
	 * sortOrder is "x", the result is 37 * 17 + 120 = 749, and it is the same when only
	 * attributeName is "x"; equals still tells those two objects apart.
	 */
	public int hashCode()
	{
		int result = 17;
		if (_attributeName != null)
		{
			result = 37 * result + _attributeName.hashCode();
		}
		if (_sortOrder != null)
		{
			result = 37 * result + _sortOrder.hashCode();
		}
		return result;
	}

	public java.lang.String getAttributeName()
	{
		return this._attributeName;
	}

	public java.lang.String getSortOrder()
	{
		return this._sortOrder;
	}

	/**
	 * Maps a ValidationException to false; other exceptions propagate.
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

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Emits SAX events instead of text; both clone methods feed these events to their unmarshal
	 * handler.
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

	public void setSortOrder(final java.lang.String sortOrder)
	{
		this._sortOrder = sortOrder;
	}

	/**
	 * Parses XML from the reader; the cast assumes the root maps to this class.
	 */
	public static com.soltanor.mv.tool.dataobjects.SortDescriptor unmarshalSortDescriptor(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (com.soltanor.mv.tool.dataobjects.SortDescriptor) Unmarshaller.unmarshal(com.soltanor.mv.tool.dataobjects.SortDescriptor.class, reader);
	}

	/**
	 * Checks the descriptor's rules, where both elements require one occurrence, and throws on the
	 * first one broken.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
