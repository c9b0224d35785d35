package com.soltanor.mv.tool.dataobjects;

import org.eclipse.swt.graphics.Image;

/**
 * An account of a connected MV server. Its two children group the account's files and its
 * catalogued subroutines.
 */
public class Account implements IModelObject
{
	private String accountName;

	/**
	 * Stored encrypted. The server listing gives no password, so it stays null unless a caller
	 * sets one.
	 */
	private String password;

	private MvConnectionDescriptor server;

	private FileParentDescriptor accFilesContainer;

	private FileParentDescriptor accSubroutinesContainer;

	public Account(String accountName, MvConnectionDescriptor server)
	{
		this.accountName = accountName;
		this.server = server;
		accFilesContainer = new FileParentDescriptor(this, FileParentDescriptor.FILES);
		accSubroutinesContainer = new FileParentDescriptor(this, FileParentDescriptor.SUBROUTINES);
	}

	public String getAccountName()
	{
		return accountName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public MvConnectionDescriptor getServer()
	{
		return server;
	}

	public void setServer(MvConnectionDescriptor server)
	{
		this.server = server;
	}

	public FileParentDescriptor getAccFilesContainer()
	{
		return accFilesContainer;
	}

	public FileParentDescriptor getAccSubroutinesContainer()
	{
		return accSubroutinesContainer;
	}

	/**
	 * The files node first, then the subroutines node.
	 */
	public Object[] getChildren()
	{
		return new Object[] { accFilesContainer, accSubroutinesContainer };
	}

	public boolean hasChildren()
	{
		return true;
	}

	public String getText()
	{
		return getAccountName();
	}

	public Image getImage()
	{
		return null;
	}

	public IModelObject getParent()
	{
		return getServer();
	}
}
