package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the import table of operations with their MV connections: the input is the
 * WebServiceOperationDescriptor array set by the operations page, one row per operation.
 */
public class WebServiceViewerDBConnectionContentProvider extends ArrayContentProvider {
}
