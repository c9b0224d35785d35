package com.soltanor.mv.tool.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class represents a variable read from WSDL
 *
 *
 */
public class WSDLVar {

	private String m_name;
	private String m_type;
	private String m_targetNameSpace;
	/**
	 * Null until addChild is first called; callers must check for null before iterating.
	 */
	private List<WSDLVar> m_WSDLVarList;

	/**
	 * Constructor
	 *
	 * @param name
	 * @param targetNS
	 * @param type
	 */
	public WSDLVar(String name, String targetNS, String type) {
		m_name = name;
		m_targetNameSpace = targetNS;
		m_type = type;
		m_WSDLVarList = null;
	}

	/**
	 * Get name
	 *
	 * @return
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Get type
	 *
	 * @return
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * Get target name space
	 *
	 * @return
	 */
	public String getTargetNamespace() {
		return m_targetNameSpace;
	}

	/**
	 * Get List of child WSDL variables
	 *
	 * @return
	 */
	public List<WSDLVar> getVarList() {
		return m_WSDLVarList;
	}

	/**
	 * Add child variable
	 *
	 * @param child
	 */
	public void addChild(WSDLVar child) {
		// The list is created on the first child, so a variable without children returns null from
		// getVarList.
		if (m_WSDLVarList == null) {
			m_WSDLVarList = new ArrayList<WSDLVar>();
		}
		m_WSDLVarList.add(child);
	}
}
