package com.soltanor.mv.tool.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the subroutine arguments table: the input is the ArgumentDescriptor array the pages
 * set, one row per argument.
 */
public class SubroutineViewerContentProvider extends ArrayContentProvider {
}
