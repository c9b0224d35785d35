package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the export table of services: the input is the WebServiceDescriptor array set by the
 * export page, one row per service.
 */
public class WebServiceExportViewerContentProvider extends ArrayContentProvider {
}
