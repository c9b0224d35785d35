package com.soltanor.mv.tool;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory; the initial layout is left empty.
 */
public class Perspective implements IPerspectiveFactory
{
	/**
	 * Perspective id string. It has to equal the id this factory is registered under, or lookups
	 * by id will not find it.
	 */
	public static final String PERSPECTIVE_ID = "com.soltanor.mv.tool.perspective"; //$NON-NLS-1$

	/**
	 * Default constructor
	 */
	public Perspective()
	{

	}

	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout)
	{
	}
}
