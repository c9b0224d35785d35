package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the export table of operations: the input is the WebServiceOperationDescriptor array
 * set by the export page, one row per operation.
 */
public class WebServiceOperationExportViewerContentProvider extends ArrayContentProvider {
}
