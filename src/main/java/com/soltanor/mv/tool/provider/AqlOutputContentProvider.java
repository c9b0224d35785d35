package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the AQL output table: the input is the MVADIDefinition array of the file's
 * dictionary items, one row per item.
 */
public class AqlOutputContentProvider extends ArrayContentProvider {
}
