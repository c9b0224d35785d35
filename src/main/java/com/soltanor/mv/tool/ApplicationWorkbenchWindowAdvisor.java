/*
 * Configures the main window through its life. Before it opens, the window gets a progress
 * indicator and three preference pages are removed. On shell close the user may be asked to
 * confirm exit, and this prompt can be switched off from the dialog through the CONFIRM_EXIT
 * preference. After opening, the server and service-provider trees are expanded when they have
 * entries. After closing, shared resources and editor colors are released.
 */
package com.soltanor.mv.tool;

import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.ServiceProviderRoot;
import com.soltanor.mv.tool.provider.EditorColorProvider;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.view.ServersView;
import com.soltanor.mv.tool.view.ServiceProvidersView;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen()
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowProgressIndicator(true);

		// Removing the pages by id before the window opens keeps them out of the Preferences
		// dialog.
		PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
		preferenceManager.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
		preferenceManager.remove("org.eclipse.help.ui.browsersPreferencePage");
		preferenceManager.remove("org.eclipse.ui.preferencePages.Workbench");

	}

	/**
	 * Returns true when the window may close: at once if CONFIRM_EXIT is false, otherwise only if
	 * the user presses OK.
	 */
	static boolean promptOnExit(Shell shell)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if (store.getBoolean("CONFIRM_EXIT"))
		{
			String productName = null;
			IProduct product = Platform.getProduct();
			if (product != null)
			{
				productName = product.getName();
			}
			String message;
			// With no product, or a product without a name, the generic message is used; otherwise
			// NLS.bind substitutes the product name into the application message.
			if (productName == null)
			{
				message = Messages.ApplicationWorkbenchWindowAdvisor_Messages;
			}
			else
			{
				message = NLS.bind(Messages.ApplicationWorkbenchWindowAdvisor_Application, productName);
			}

			MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell,
					Messages.ApplicationWorkbenchWindowAdvisor_Title, message,
					Messages.ApplicationWorkbenchWindowAdvisor_Choice, false, null, null);
			int choice = dialog.getReturnCode();
			// Return code 0 means OK. Cancel, or closing the dialog, yields another code, which
			// vetoes the close.
			if (choice != 0)
			{
				return false;
			}

			// The toggle is stored only after OK, so cancelling never turns the prompt off.
			if (dialog.getToggleState())
			{
				store.setValue("CONFIRM_EXIT", false);
			}
		}

		return true;
	}

	public boolean preWindowShellClose()
	{
		// Returning false from here keeps the window open.
		return promptOnExit(getWindowConfigurer().getWindow().getShell());
	}

	public void postWindowOpen()
	{

		ServersView serversView = (ServersView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(ServersView.VIEW_ID);

		MVServerExplorerRootNode rootNode = MVServerExplorerRootNode.getInstance();

		Object[] children = rootNode.getChildren();
		// The tree is expanded two levels only when the singleton root has at least one child; an
		// empty tree is left as it is.
		if (children.length > 0)
		{
			serversView.getCommonViewer().expandToLevel(2);
		}

		ServiceProvidersView providersView = (ServiceProvidersView) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findView(ServiceProvidersView.VIEW_ID);

		ServiceProviderRoot serviceProvidersRoot = ServiceProviderRoot.getInstance();

		children = serviceProvidersRoot.getChildren();
		if (children.length > 0)
		{
			providersView.getCommonViewer().expandToLevel(2);
		}
	}

	public void postWindowClose()
	{
		// Runs once the window has closed, releasing the shared resource cache and the editor
		// color provider.
		ResourceManager.dispose();
		EditorColorProvider.getInstance().dispose();
	}
}
