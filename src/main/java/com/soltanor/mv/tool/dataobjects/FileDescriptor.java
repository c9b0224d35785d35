package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.preferences.PreferenceConstants;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * An MV file of an account. The name is the file name, or "dictionary,data" when the two parts
 * are named differently. Its children are the file's records, shown only while the SHOW_RECORD
 * preference is on.
 */
public class FileDescriptor implements IModelObject
{
	private FileParentDescriptor parent;

	private String name;

	/**
	 * Read from the server on the first listing and kept until the server is disconnected.
	 */
	private List<FileRecordDescriptor> records = null;

	public FileDescriptor(FileParentDescriptor parent)
	{
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Lists the record ids of this file with a query sorted by id, run after logging to the
	 * account on a connection of its own. Each row's first field is one record id.
	 */
	public List<FileRecordDescriptor> getRecords() throws MVException
	{
		Account account = parent.getAccount();
		MvConnectionDescriptor server = account.getServer();
		List<FileRecordDescriptor> list = new ArrayList<FileRecordDescriptor>();
		MVConnection connection = null;
		try {
			connection = new MVConnection(server.getHost(), Integer.parseInt(server.getPort()), server.getUser(),
					TLUtil.decrypt(server.getPassword()), server.getUseSSL(), false);
			TLUtil.getInstance().checkMVSPVersion(connection);
			connection.logTo(account.getAccountName(), account.getPassword() == null || account.getPassword().length() == 0 ? "" : TLUtil.decrypt(account.getPassword()));
			MVResultSet rs = connection.createStatement().executeQuery(TLUtil.MVI_QUERY + '\u00fe' + "SORT " + getName()); //$NON-NLS-1$
			while (rs.next()) {
				list.add(new FileRecordDescriptor(this, rs.getString(1)));
			}
			rs.close();
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
				}
				catch (MVException mve) {
					LoggingUtil.logError("com.soltanor.mv.tool", mve.getLocalizedMessage(), mve);
				}
			}
		}
		return list;
	}

	/**
	 * Empty while the SHOW_RECORD preference is off. A listing error is shown once, and the file
	 * then shows no records until the server is connected again.
	 */
	public Object[] getChildren()
	{
		if (!hasChildren()) {
			return new Object[0];
		}
		if (records == null) {
			records = new ArrayList<FileRecordDescriptor>();
			try {
				records = getRecords();
			}
			catch (MVException mve) {
				LoggingUtil.logError("com.soltanor.mv.tool", mve.getLocalizedMessage(), mve);
				if (Display.getCurrent() != null) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.Error, mve.getErrorMessage());
				}
			}
		}
		return records.toArray();
	}

	/**
	 * Follows the SHOW_RECORD preference, so ServersView's refresh on a change of it shows or
	 * hides the records.
	 */
	public boolean hasChildren()
	{
		return Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.P_SHOW_RECORD);
	}

	public String getText()
	{
		return getName();
	}

	public Image getImage()
	{
		return null;
	}

	public FileParentDescriptor getParent()
	{
		return parent;
	}
}
