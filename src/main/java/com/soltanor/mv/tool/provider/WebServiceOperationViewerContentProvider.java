package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the import table of operations: the input is the WebServiceOperationDescriptor array
 * set by the services page, one row per operation.
 */
public class WebServiceOperationViewerContentProvider extends ArrayContentProvider {
}
