package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.dataobjects.types.MvDatabase;

/**
 * Castor finds this class by the data class name plus Descriptor. Maps MvConnectionDescriptor to
 * an mv-connection-descriptor element with the stored properties only; introspection would also
 * write getParent (the root node, which cannot be read back), the accounts, getChildren, getText
 * and the connected flag, and would skip the database type (no public constructor).
 */
public class MvConnectionDescriptorDescriptor extends NodeClassDescriptor
{
	public MvConnectionDescriptorDescriptor()
	{
		super(MvConnectionDescriptor.class, "mv-connection-descriptor");
		addElement("Name", "name", String.class, false);
		addElement("Host", "host", String.class, false);
		addElement("Port", "port", String.class, false);
		addElement("Type", "type", MvDatabase.class, false);
		addElement("User", "user", String.class, false);
		addElement("Password", "password", String.class, false);
		addElement("MinConnections", "min-connections", Integer.TYPE, false);
		addElement("MaxConnections", "max-connections", Integer.TYPE, false);
		addElement("IdleTimeOut", "idle-time-out", Integer.TYPE, false);
		addElement("UseSSL", "use-ssl", Boolean.TYPE, false);
		addElement("ConnectionOptions", "connection-options", String.class, false);
	}
}
