/*
 * Tells Castor how SortDescriptor maps to XML. The root element is sort-descriptor in a fixed
 * namespace, with two required, single-valued string elements in sequence: attribute-name, then
 * sort-order. The constructor adds one field descriptor per element, each with an anonymous
 * handler that goes through the bean's accessors and a validator that requires one occurrence and
 * preserves whitespace. The getters report the class-level data Castor reads.
 */
package com.soltanor.mv.tool.dataobjects;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class SortDescriptorDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

	/**
	 * Never assigned, so the prefix reported is null.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI = "http://www.bramemex.com/namespaces/ws";

	private java.lang.String xmlName = "sort-descriptor";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public SortDescriptorDescriptor()
	{
		super();
		xmlName = "sort-descriptor";
		// Requires attribute-name to come before sort-order in the XML.
		setCompositorAsSequence();
		org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
		org.exolab.castor.mapping.FieldHandler fieldHandler = null;
		org.exolab.castor.xml.validators.StringValidator stringValidator = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		XMLFieldDescriptorImpl xmlFieldDescriptor = null;
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_attributeName", "attribute-name",
				org.exolab.castor.xml.NodeType.Element);
		xmlFieldDescriptor.setImmutable(true);
		// Reads and writes the field through the bean's accessors. A value that is not a String
		// makes setValue throw an IllegalStateException that holds the original exception's text.
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SortDescriptor target = (SortDescriptor) targetObject;
				return target.getAttributeName();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SortDescriptor target = (SortDescriptor) targetObject;
					target.setAttributeName((java.lang.String) value);
				}
				catch (java.lang.Exception except)
				{
					throw new IllegalStateException(except.toString());
				}
			}

			// Returns null, so the handler supplies no instance for the field value.
			public java.lang.Object newInstance(final java.lang.Object parent)
			{
				return null;
			}
		});
		xmlFieldDescriptor.setHandler(fieldHandler);
		xmlFieldDescriptor.setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
		// Marks the element as required and single-valued, matching the validator's minimum
		// occurrence of 1 below.
		xmlFieldDescriptor.setRequired(true);
		xmlFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(xmlFieldDescriptor);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{
			stringValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Keeps the element text exactly as read.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		xmlFieldDescriptor.setValidator(fieldValidator);
		// Second element, sort-order, built with the same pattern as the first.
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_sortOrder", "sort-order",
				org.exolab.castor.xml.NodeType.Element);
		xmlFieldDescriptor.setImmutable(true);
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SortDescriptor target = (SortDescriptor) targetObject;
				return target.getSortOrder();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SortDescriptor target = (SortDescriptor) targetObject;
					target.setSortOrder((java.lang.String) value);
				}
				catch (java.lang.Exception except)
				{
					throw new IllegalStateException(except.toString());
				}
			}

			public java.lang.Object newInstance(final java.lang.Object parent)
			{
				return null;
			}
		});
		xmlFieldDescriptor.setHandler(fieldHandler);
		xmlFieldDescriptor.setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
		xmlFieldDescriptor.setRequired(true);
		xmlFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(xmlFieldDescriptor);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{
			stringValidator = new org.exolab.castor.xml.validators.StringValidator();
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		xmlFieldDescriptor.setValidator(fieldValidator);
	}

	/**
	 * Returns null, so no access mode is declared for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	}

	/**
	 * Returns null because no superclass descriptor is involved.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	}

	public java.lang.Class<SortDescriptor> getJavaClass()
	{
		return com.soltanor.mv.tool.dataobjects.SortDescriptor.class;
	}

	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Returns the class descriptor itself as the validator, which runs the field validators
	 * registered in the constructor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		return this;
	}

	public java.lang.String getXMLName()
	{
		return xmlName;
	}

}
