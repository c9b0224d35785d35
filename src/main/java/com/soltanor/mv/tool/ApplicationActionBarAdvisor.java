/*
 * Supplies the workbench window's action bars with the standard Save and Intro actions.
 * makeActions creates them for the given window, and dispose drops the references after the
 * superclass has run its own cleanup.
 */
package com.soltanor.mv.tool;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{

	private ActionFactory.IWorkbenchAction save;
	private ActionFactory.IWorkbenchAction intro;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer)
	{
		super(configurer);

	}

	protected void makeActions(final IWorkbenchWindow window)
	{
		save = ActionFactory.SAVE.create(window);
		// Registering ties the action's key binding and lifetime to this advisor, so
		// super.dispose() also disposes it.
		register(save);
		
		intro = ActionFactory.INTRO.create(window);
		register(intro);

	}

	@Override
	public void dispose()
	{
		super.dispose();
		save = null;
        intro = null;
	}

}
