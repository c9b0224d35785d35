/*
 * Tells Castor how SelectionDescriptor maps to XML. The root element is selection-descriptor in a
 * fixed namespace, and it has four required, single-valued string child elements that must appear
 * in sequence. The constructor builds one field descriptor per child in declaration order and
 * wires each one to an anonymous handler that reads and writes through the bean's getters and
 * setters. Each field also gets a validator that requires one occurrence and preserves whitespace.
 * The getters at the end report the class-level mapping data that Castor asks for.
 */
package com.soltanor.mv.tool.dataobjects;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class SelectionDescriptorDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Namespace URI reported for the root element; each field descriptor below sets the same URI
	 * on its element.
	 */
	private java.lang.String nsURI = "http://www.bramemex.com/namespaces/ws";

	private java.lang.String xmlName = "selection-descriptor";

	/**
	 * Never assigned, so getIdentity returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public SelectionDescriptorDescriptor()
	{
		super();
		xmlName = "selection-descriptor";
		// Requires the child elements in the order they are added below: logical-operator,
		// attribute-name, relational-operator, value.
		setCompositorAsSequence();
		org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
		org.exolab.castor.mapping.FieldHandler fieldHandler = null;
		org.exolab.castor.xml.validators.StringValidator stringValidator = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		XMLFieldDescriptorImpl xmlFieldDescriptor = null;
		// Maps the field _logicalOperator to the element logical-operator.
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_logicalOperator", "logical-operator",
				org.exolab.castor.xml.NodeType.Element);
		// Marks the string value as immutable, so Castor sets a new value instead of changing an
		// existing one in place.
		xmlFieldDescriptor.setImmutable(true);
		// Bridges Castor to the bean's accessors. setValue casts the incoming value to String, and
		// any failure, such as a ClassCastException, is rethrown as an IllegalStateException that
		// carries only the text of the original exception.
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SelectionDescriptor target = (SelectionDescriptor) targetObject;
				return target.getLogicalOperator();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SelectionDescriptor target = (SelectionDescriptor) targetObject;
					target.setLogicalOperator((java.lang.String) value);
				}
				catch (java.lang.Exception except)
				{
					throw new IllegalStateException(except.toString());
				}
			}

			// Returns null, so this handler supplies no instance for the field value.
			public java.lang.Object newInstance(final java.lang.Object parent)
			{
				return null;
			}
		});
		xmlFieldDescriptor.setHandler(fieldHandler);
		xmlFieldDescriptor.setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
		// Marks the element as required and single-valued; the validator created next enforces the
		// same rule with a minimum occurrence of 1.
		xmlFieldDescriptor.setRequired(true);
		xmlFieldDescriptor.setMultivalued(false);
		addFieldDescriptor(xmlFieldDescriptor);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{
			stringValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Keeps the element text exactly as read, with no trimming or collapsing of
			// whitespace.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		// Attaches the validator after the descriptor has been added; the object is shared, so the
		// order of these steps does not matter.
		xmlFieldDescriptor.setValidator(fieldValidator);
		// Second element in the sequence, attribute-name, wired in the same way as the first.
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_attributeName", "attribute-name",
				org.exolab.castor.xml.NodeType.Element);
		xmlFieldDescriptor.setImmutable(true);
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SelectionDescriptor target = (SelectionDescriptor) targetObject;
				return target.getAttributeName();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SelectionDescriptor target = (SelectionDescriptor) targetObject;
					target.setAttributeName((java.lang.String) value);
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
		// Third element, relational-operator, with the same handler pattern, the same required
		// flag and the same whitespace rule.
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_relationalOperator",
				"relational-operator", org.exolab.castor.xml.NodeType.Element);
		xmlFieldDescriptor.setImmutable(true);
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SelectionDescriptor target = (SelectionDescriptor) targetObject;
				return target.getRelationalOperator();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SelectionDescriptor target = (SelectionDescriptor) targetObject;
					target.setRelationalOperator((java.lang.String) value);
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
		// Fourth and last element, value. Adding a new field means repeating this block at the
		// place in the sequence where the element must appear.
		xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value",
				org.exolab.castor.xml.NodeType.Element);
		xmlFieldDescriptor.setImmutable(true);
		fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler()
		{

			public java.lang.Object getValue(final java.lang.Object targetObject)
			{
				SelectionDescriptor target = (SelectionDescriptor) targetObject;
				return target.getValue();
			}

			public void setValue(final java.lang.Object targetObject, final java.lang.Object value)
					throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
			{
				try
				{
					SelectionDescriptor target = (SelectionDescriptor) targetObject;
					target.setValue((java.lang.String) value);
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

	public java.lang.Class<SelectionDescriptor> getJavaClass()
	{
		return com.soltanor.mv.tool.dataobjects.SelectionDescriptor.class;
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
	 * Returns the class descriptor itself as the type validator, so validating a
	 * SelectionDescriptor runs the field validators registered above.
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
