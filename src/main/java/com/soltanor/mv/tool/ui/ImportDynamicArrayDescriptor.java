package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;

/**
 * A dynamic array read for import or paste, with the service and operation it belongs to. The
 * names follow the renames made in the import wizard, so the array is created with the operation
 * it was exported with.
 */
public class ImportDynamicArrayDescriptor {
	private String serviceName;
	private String operationName;
	private final MVDynamicArrayDescriptor array;

	public ImportDynamicArrayDescriptor(String serviceName, String operationName, MVDynamicArrayDescriptor array) {
		this.serviceName = serviceName;
		this.operationName = operationName;
		this.array = array;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public MVDynamicArrayDescriptor getArray() {
		return array;
	}
}
