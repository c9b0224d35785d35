package com.soltanor.mv.tool.utilities;

import javax.wsdl.Part;
import javax.xml.namespace.QName;

/**
 * The OperationPart holds name, namespace and type of a web service operation part.
 *
 */
public class OperationPart {
	private String m_name;
	private String m_namespace = "";
	private String m_type = "";
	private boolean m_isDynamicArray = false;
	
	/**
	 * Create an OperationPart object.
	 * @param part Operation part.
	 */
	public OperationPart(Part part) {
		this();
		m_name = part.getName();
		// Get the name and namespace of the type
		QName qname = part.getTypeName();
		if (qname != null) {
			m_namespace = qname.getNamespaceURI();
			m_type = qname.getLocalPart();
		}
	}
	
	/**
	 * Create an OperationPart object.
	 * @param var WSDL variable.
	 * @param isDynamicArray true if the part is dynamic array, false otherwise.
	 */
	public OperationPart(WSDLVar var, boolean isDynamicArray) {
		m_name = var.getName();
		m_namespace = var.getTargetNamespace();
		m_type = var.getType();
		m_isDynamicArray = isDynamicArray;
	}
	
	/**
	 * Create an OperationPart object.
	 * @param name Operation part name.
	 */
	public OperationPart(String name) {
		this();
		m_name = name;
	}
	
	public OperationPart() {
		
	}

	/**
	 * Get the operation part name.
	 * @return the operation part name
	 */
	public String getName() {
		return m_name;
	}
	
	/**
	 * Get the namespace of the operation part.
	 * @return the namespace of the operation part
	 */
	public String getNamespace() {
		return m_namespace;
	}
	
	/**
	 * Get the type of the operation part.
	 * @return the type of the operation part
	 */
	public String getType() {
		return m_type;
	}
	
	/**
	 * Check whether the OperationPart represents a descriptor for the dynamic array.
	 * @return true if the OperationPart represents a descriptor for the dynamic array, false otherwise. 
	 */
	public boolean isDynamicArray() {
		return m_isDynamicArray;
	}
}
