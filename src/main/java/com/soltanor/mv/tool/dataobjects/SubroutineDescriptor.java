package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;

/**
 * A catalogued subroutine of an account: its name, the account, the file it is catalogued from
 * and its arguments in order. A web service operation of type SUB keeps one; in the servers tree
 * it hangs below the account's subroutines node.
 */
public class SubroutineDescriptor implements Serializable, IModelObject
{
	private static final long serialVersionUID = 1L;

	private String _name;

	private String _accountName;

	private String _fileName;

	private List<ArgumentDescriptor> _argumentList = new ArrayList<ArgumentDescriptor>();

	/**
	 * The subroutines node of the servers tree; null for a descriptor read from the server for an
	 * operation. SubroutineDescriptorDescriptor leaves it out of the XML.
	 */
	private transient FileParentDescriptor parent;

	public SubroutineDescriptor()
	{
		super();
	}

	public SubroutineDescriptor(FileParentDescriptor parent)
	{
		this();
		this.parent = parent;
	}

	/**
	 * Copies this descriptor, its arguments included, by marshalling it through Castor straight
	 * into an unmarshal handler. The copy has no tree parent. A marshalling failure is logged and
	 * thrown as an IllegalStateException.
	 */
	public Object clone()
	{
		Unmarshaller cloneUnmarshaller = new Unmarshaller(this.getClass(), this.getClass().getClassLoader());
		UnmarshalHandler cloneHandler = cloneUnmarshaller.createHandler();
		try {
			org.exolab.castor.xml.Marshaller.marshal(this, (org.xml.sax.ContentHandler) cloneHandler);
		}
		catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool", e.getLocalizedMessage(), e);
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		return cloneHandler.getObject();
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getAccountName()
	{
		return _accountName;
	}

	public void setAccountName(String accountName)
	{
		_accountName = accountName;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}

	public void addArgument(ArgumentDescriptor argument)
	{
		_argumentList.add(argument);
	}

	public boolean removeArgument(ArgumentDescriptor argument)
	{
		return _argumentList.remove(argument);
	}

	public ArgumentDescriptor getArgument(int index)
	{
		return _argumentList.get(index);
	}

	/**
	 * A new array each call, in argument order.
	 */
	public ArgumentDescriptor[] getArgument()
	{
		return _argumentList.toArray(new ArgumentDescriptor[_argumentList.size()]);
	}

	public int getArgumentCount()
	{
		return _argumentList.size();
	}

	public Enumeration<ArgumentDescriptor> enumerateArgument()
	{
		return Collections.enumeration(_argumentList);
	}

	public Object[] getChildren()
	{
		return new Object[0];
	}

	public boolean hasChildren()
	{
		return false;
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
