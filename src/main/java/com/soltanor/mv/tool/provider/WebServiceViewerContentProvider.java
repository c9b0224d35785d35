package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the import and paste table of services: the input is the ImportWebServiceDecorator
 * array set by the services page, one row per service.
 */
public class WebServiceViewerContentProvider extends ArrayContentProvider {
}
