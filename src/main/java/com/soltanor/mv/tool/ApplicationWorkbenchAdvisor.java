/*
 * Configures the workbench that Application runs: each window gets an
 * ApplicationWorkbenchWindowAdvisor, and the first window opens in the perspective named by
 * Perspective.PERSPECTIVE_ID.
 */
package com.soltanor.mv.tool;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window in the tool's perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId()
	{
		return Perspective.PERSPECTIVE_ID;
	}
}
