package com.soltanor.mv.tool.dataobjects;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps SubroutineDescriptor to a
 * subroutine-descriptor element with the stored properties only; the tree parent, whose chain
 * reaches the account and the server, stays out of the provider document and of clones.
 */
public class SubroutineDescriptorDescriptor extends NodeClassDescriptor
{
	public SubroutineDescriptorDescriptor()
	{
		super(SubroutineDescriptor.class, "subroutine-descriptor");
		addElement("Name", "name", String.class, false);
		addElement("AccountName", "account-name", String.class, false);
		addElement("FileName", "file-name", String.class, false);
		addElement("Argument", "argument", ArgumentDescriptor.class, true);
	}
}
