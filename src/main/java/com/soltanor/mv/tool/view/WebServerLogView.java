/*
 * A console-based workbench view that shows the web service log of whichever connected provider
 * descriptor is selected elsewhere in the workbench. On creation it empties the inherited menu,
 * registers its own message console and subscribes to post-selection events. On activation it
 * prunes the toolbar, and each selection change either clears the console or refills it through
 * TLUtil. Because logConsole is only set in createPartControl, selection events must not arrive
 * before that call, and dispose undoes both registrations.
 */
package com.soltanor.mv.tool.view;

import java.io.IOException;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.ConsoleView;
import org.eclipse.ui.internal.console.PinConsoleAction;

public class WebServerLogView extends ConsoleView implements
		ISelectionListener {
	/**
	 * Console owned by this view: created and registered in createPartControl, unregistered in
	 * dispose.
	 */
	private MessageConsole logConsole;
	/**
	 * Last selected connected provider, compared with each new selection to skip reloading a log
	 * that is already shown.
	 */
	private WebServiceProviderDescriptor descriptor;

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// remove menu Items
		getViewSite().getActionBars().getMenuManager().removeAll();
		logConsole = new MessageConsole(
				Messages.WebServerLogView_Web_Server_Log, null);
		ConsolePlugin.getDefault().getConsoleManager()
				.addConsoles(new IConsole[] { logConsole });
		getSite().getPage().addPostSelectionListener(this);
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		super.partActivated(part);

		// get toolbar
		IToolBarManager manager = getViewSite().getActionBars()
				.getToolBarManager();
		// get all toolbar items, removing all did not work
		IContributionItem[] contributionItems = manager.getItems();
		// Only the pin action survives among action items, and every SubContributionItem is
		// removed; items of any other kind are left in place.
		for (IContributionItem item : contributionItems) {
			// only allow pin console and remove everything else
			if (item instanceof ActionContributionItem) {
				boolean pinAction = ((ActionContributionItem) item).getAction() instanceof PinConsoleAction;
				if (pinAction) {
					continue;
				}
				manager.remove(item);
			}
			// remove menus
			if (item instanceof SubContributionItem) {
				manager.remove(item);
			}
		}
		// Forces the toolbar to reflect the removals made above.
		manager.update(true);
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// text selections leave the log untouched
		if (selection instanceof TextSelection) {
			// avoid to clear our log()
			return;
		}
		// Selections that are neither text nor structured skip this block and reload the log for
		// the already stored descriptor.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.isEmpty()) {
				// delete log
				logConsole.clearConsole();
				return;
			}
			Object firstElement = sel.getFirstElement();
			if (!(firstElement instanceof WebServiceProviderDescriptor)) {
				// delete log
				logConsole.clearConsole();
				return;
			}
			WebServiceProviderDescriptor selectedDesc = (WebServiceProviderDescriptor) firstElement;
			if (!selectedDesc.isConnected()) {
				// delete log
				logConsole.clearConsole();
				return;
			}

			// check if the descriptors are equal and if so check if a log is
			// available
			if (descriptor != null && descriptor.equals(selectedDesc)
					&& logConsole.getDocument().getLength() > 0) {
				// An empty console forces a reload even when the same provider is selected again.
				return;
			}
			// store selected descriptor
			descriptor = selectedDesc;
			// get log
		}
		// If fetching fails, this empty string is printed, leaving the console blank apart from
		// the line break.
		String log = ""; //$NON-NLS-1$
		try {
			log = TLUtil.getInstance().getWebServiceLog(descriptor);
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool", "error", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// replace the console's log with the selected provider's
		logConsole.clearConsole();
		// A fresh stream is opened for each refresh and closed after the single println.
		final MessageConsoleStream out = logConsole.newMessageStream();
		out.println(log);
		try {
			out.close();
		} catch (IOException e) {
			LoggingUtil.logError("com.soltanor.mv.tool", "error", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void dispose() {
		ConsolePlugin.getDefault().getConsoleManager()
				.removeConsoles(new IConsole[] { logConsole });
		super.dispose();
		// The page is still reached through the site here, after the superclass has been disposed.
		getSite().getPage().removePostSelectionListener(this);
	}
}
