package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Groups either the files or the subroutines of an account. The children are read from the MV
 * server on the first getChildren call and kept until the server is disconnected, which drops
 * the accounts.
 */
public class FileParentDescriptor implements IModelObject
{
	public static final int FILES = 0;

	public static final int SUBROUTINES = 1;

	private Account account;

	private int kind;

	private List<IModelObject> children = null;

	public FileParentDescriptor(Account account, int kind)
	{
		this.account = account;
		this.kind = kind;
	}

	public Account getAccount()
	{
		return account;
	}

	/**
	 * Sorted by label ignoring case. A listing error is shown once, and the node then stays empty
	 * until the server is connected again.
	 */
	public Object[] getChildren()
	{
		if (children == null) {
			children = new ArrayList<IModelObject>();
			try {
				if (kind == FILES) {
					children.addAll(MVServerUtility.getAccountFiles(account));
				}
				else {
					children.addAll(MVServerUtility.getAccountSubroutines(account));
				}
			}
			catch (MVException mve) {
				if (Display.getCurrent() != null) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.Error, mve.getErrorMessage());
				}
			}
			Collections.sort(children, new Comparator<IModelObject>() {
				public int compare(IModelObject o1, IModelObject o2) {
					return o1.getText().compareToIgnoreCase(o2.getText());
				}
			});
		}
		return children.toArray();
	}

	public boolean hasChildren()
	{
		return true;
	}

	public String getText()
	{
		return (kind == FILES) ? "Files" : "Subroutines"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return account;
	}
}
