package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.Activator;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.ResourceManager;
import com.soltanor.mv.tool.utilities.TLUtil;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.exceptions.MVException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;

public class MvConnectionDescriptor
					implements Serializable, IModelObject {
    private List<Account> accounts=new ArrayList<Account>();
	private MVConnection mvConnection;
	private boolean connected;
	
	private static final long serialVersionUID = 4549961684206850813L;
	private java.lang.String _name;
	private java.lang.String _host;
	private java.lang.String _port;
	private com.soltanor.mv.tool.dataobjects.types.MvDatabase _type;
	private java.lang.String _user;
	private java.lang.String _password;
	private int _minConnections;
	private boolean _has_minConnections;
	private int _maxConnections;
	private boolean _has_maxConnections;
	private int _idleTimeOut;
	private boolean _has_idleTimeOut;
	private boolean _useSSL;
	private boolean _has_useSSL;
	private java.lang.String _connectionOptions;
	private boolean _has_connectionOptions;
	public MvConnectionDescriptor() {
		super();
	}
	/**
	 * Copies this descriptor by marshalling it through Castor straight into an unmarshal handler,
	 * so only what the Castor mapping writes is carried over. A marshalling failure is logged
	 * and thrown as an IllegalStateException.
	 */
	public Object clone() {
		// Copies this object by marshalling it straight into an unmarshal handler
		Unmarshaller cloneUnmarshaller = new Unmarshaller(this
				.getClass(), this.getClass().getClassLoader());
		UnmarshalHandler cloneHandler = cloneUnmarshaller
				.createHandler();
		try {
			marshal(cloneHandler);
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool",
					e.getLocalizedMessage(), e);
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		return cloneHandler.getObject();
	}

	/**
	 * Same as clone(), but the copy's class is resolved through the given loader instead of this
	 * class's own loader.
	 */
	public Object clone(ClassLoader loader) {
		Unmarshaller cloneUnmarshaller = new Unmarshaller(this
				.getClass(), loader);
		UnmarshalHandler cloneHandler = cloneUnmarshaller
				.createHandler();
		try {
			marshal(cloneHandler);
		} catch (Exception e) {
			LoggingUtil.logError("com.soltanor.mv.tool",
					e.getLocalizedMessage(), e);
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		return cloneHandler.getObject();
	}

	/**
	 * Equality covers only the stored descriptor fields. The account list, the live MVConnection
	 * and the connected flag are ignored, so a connected and a disconnected descriptor with the
	 * same settings are equal.
	 */
	public boolean equals(java.lang.Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MvConnectionDescriptor))
			return false;
		MvConnectionDescriptor other = (MvConnectionDescriptor) obj;
		if (_name != null) {
			if (other._name == null)
				return false;
			else if (!_name.equals(other._name))
				return false;
		} else if (other._name != null)
			return false;
		if (_host != null) {
			if (other._host == null)
				return false;
			else if (!_host.equals(other._host))
				return false;
		} else if (other._host != null)
			return false;
		if (_port != null) {
			if (other._port == null)
				return false;
			else if (!_port.equals(other._port))
				return false;
		} else if (other._port != null)
			return false;
		if (_type != null) {
			if (other._type == null)
				return false;
			else if (!_type.equals(other._type))
				return false;
		} else if (other._type != null)
			return false;
		if (_user != null) {
			if (other._user == null)
				return false;
			else if (!_user.equals(other._user))
				return false;
		} else if (other._user != null)
			return false;
		if (_password != null) {
			if (other._password == null)
				return false;
			else if (!_password.equals(other._password))
				return false;
		} else if (other._password != null)
			return false;
		// The has-flags are compared as well, so a field set explicitly to 0 or false is not equal
		// to one that was never set.
		if (this._minConnections != other._minConnections)
			return false;
		if (this._has_minConnections != other._has_minConnections)
			return false;
		if (this._maxConnections != other._maxConnections)
			return false;
		if (this._has_maxConnections != other._has_maxConnections)
			return false;
		if (this._idleTimeOut != other._idleTimeOut)
			return false;
		if (this._has_idleTimeOut != other._has_idleTimeOut)
			return false;
		if (this._useSSL != other._useSSL)
			return false;
		if (this._has_useSSL != other._has_useSSL)
			return false;
		// A null and an empty string differ here, so a getConnectionOptions() call on only one
		// side can change the result.
		if (_connectionOptions != null) {
			if (other._connectionOptions == null)
				return false;
			else if (!_connectionOptions
					.equals(other._connectionOptions))
				return false;
		} else if (other._connectionOptions != null)
			return false;
		if (this._has_connectionOptions != other._has_connectionOptions)
			return false;
		return true;
	}
	/**
	 * Returns the value of field 'Host'.
	 * 
	 * @return the value of field 'Host'.
	 */
	public java.lang.String getHost() {
		return this._host;
	}
	/**
	 * Returns the value of field 'IdleTimeOut'.
	 * 
	 * @return the value of field 'IdleTimeOut'.
	 */
	public int getIdleTimeOut() {
		return this._idleTimeOut;
	}
	/**
	 * Returns the value of field 'MaxConnections'.
	 * 
	 * @return the value of field 'MaxConnections'.
	 */
	public int getMaxConnections() {
		return this._maxConnections;
	}
	/**
	 * Returns the value of field 'MinConnections'.
	 * 
	 * @return the value of field 'MinConnections'.
	 */
	public int getMinConnections() {
		return this._minConnections;
	}
	/**
	 * Returns the value of field 'Name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	}
	/**
	 * Returns the value of field 'Password'.
	 * 
	 * @return the value of field 'Password'.
	 */
	public java.lang.String getPassword() {
		return this._password;
	}
	/**
	 * Returns the value of field 'Port'.
	 * 
	 * @return the value of field 'Port'.
	 */
	public java.lang.String getPort() {
		return this._port;
	}
	/**
	 * Returns the value of field 'Type'.
	 * 
	 * @return the value of field 'Type'.
	 */
	public com.soltanor.mv.tool.dataobjects.types.MvDatabase getType() {
		return this._type;
	}
	/**
	 * Returns the value of field 'User'.
	 * 
	 * @return the value of field 'User'.
	 */
	public java.lang.String getUser() {
		return this._user;
	}
	/**
	 * Returns the value of field 'UseSSL'.
	 * 
	 * @return the value of field 'UseSSL'.
	 */
	public boolean getUseSSL() {
		return this._useSSL;
	}
	/**
	 * Returns the value of field 'ConnectionOptions'.
	 * 
	 * @return the value of field 'ConnectionOptions'.
	 */
	public java.lang.String getConnectionOptions() {
		// Replaces a null with "" but leaves the has-flag unset, so this getter changes what
		// equals() sees.
		if (_connectionOptions == null) {
			_connectionOptions = "";
		}
		return this._connectionOptions;
	}
	/**
	 * Method hasIdleTimeOut.
	 * 
	 * @return true if IdleTimeOut has been set
	 */
	public boolean hasIdleTimeOut() {
		return this._has_idleTimeOut;
	}
	/**
	 * Method hasMaxConnections.
	 * 
	 * @return true if MaxConnections has been set
	 */
	public boolean hasMaxConnections() {
		return this._has_maxConnections;
	}
	/**
	 * Method hasMinConnections.
	 * 
	 * @return true if MinConnections has been set
	 */
	public boolean hasMinConnections() {
		return this._has_minConnections;
	}
	/**
	 * Method hasUseSSL.
	 * 
	 * @return true if UseSSL has been set
	 */
	public boolean hasUseSSL() {
		return this._has_useSSL;
	}
	/**
	 * Method hasConnectionOptions.
	 * 
	 * @return true if ConnectionOptions has been set
	 */
	public boolean hasConnectionOptions() {
		return this._has_connectionOptions;
	}

	/**
	 * Only a ValidationException maps to false; any other exception from validation still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 * @throws org.exolab.castor.xml.ValidationException
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}
	/**
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 * @throws org.exolab.castor.xml.MarshalException
	 * @throws org.exolab.castor.xml.ValidationException
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}
	/**
	 * Sets the value of field 'Host'.
	 * 
	 * @param host
	 *            the value of field 'Host'.
	 */
	public void setHost(final java.lang.String host) {
		this._host = host;
	}
	/**
	 * Sets the value of field 'IdleTimeOut'.
	 * 
	 * @param idleTimeOut
	 *            the value of field 'IdleTimeOut'.
	 */
	public void setIdleTimeOut(final int idleTimeOut) {
		// Each numeric and boolean setter also raises its has-flag; the string setters other than
		// setConnectionOptions set no flag.
		this._idleTimeOut = idleTimeOut;
		this._has_idleTimeOut = true;
	}
	/**
	 * Sets the value of field 'MaxConnections'.
	 * 
	 * @param maxConnections
	 *            the value of field 'MaxConnections'.
	 */
	public void setMaxConnections(final int maxConnections) {
		this._maxConnections = maxConnections;
		this._has_maxConnections = true;
	}
	/**
	 * Sets the value of field 'MinConnections'.
	 * 
	 * @param minConnections
	 *            the value of field 'MinConnections'.
	 */
	public void setMinConnections(final int minConnections) {
		this._minConnections = minConnections;
		this._has_minConnections = true;
	}
	/**
	 * Sets the value of field 'Name'.
	 * 
	 * @param name
	 *            the value of field 'Name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}
	/**
	 * Sets the value of field 'Password'.
	 * 
	 * @param password
	 *            the value of field 'Password'.
	 */
	public void setPassword(final java.lang.String password) {
		this._password = password;
	}
	/**
	 * Sets the value of field 'Port'.
	 * 
	 * @param port
	 *            the value of field 'Port'.
	 */
	public void setPort(final java.lang.String port) {
		this._port = port;
	}
	/**
	 * Sets the value of field 'Type'.
	 * 
	 * @param type
	 *            the value of field 'Type'.
	 */
	public void setType(
			final com.soltanor.mv.tool.dataobjects.types.MvDatabase type) {
		this._type = type;
	}
	/**
	 * Sets the value of field 'User'.
	 * 
	 * @param user
	 *            the value of field 'User'.
	 */
	public void setUser(final java.lang.String user) {
		this._user = user;
	}
	/**
	 * Sets the value of field 'UseSSL'.
	 * 
	 * @param useSSL
	 *            the value of field 'UseSSL'.
	 */
	public void setUseSSL(final boolean useSSL) {
		this._useSSL = useSSL;
		this._has_useSSL = true;
	}
	/**
	 * Sets the value of field 'ConnectionOptions'. 
	 * 
	 * @param connectionOptions  the value of field 'ConnectionOptions'.
	 */
	public void setConnectionOptions(final java.lang.String connectionOptions) {
		this._connectionOptions = connectionOptions;
		this._has_connectionOptions = true;
	}

	/**
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 * @throws org.exolab.castor.xml.ValidationException
	 * @return the unmarshaled
	 *         com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor
	 */
	public static com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor unmarshalMvConnectionDescriptor(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}	
	
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Linear scan with a case-sensitive name match; returns null when no account matches. An
	 * account whose name is null makes this throw.
	 */
	public Account getAcount(String accountName) {
		for (Iterator iterator = getAccounts().iterator(); iterator.hasNext();) {
			Account account = (Account) iterator.next();
			if (account.getAccountName().equals(accountName)) {
				return account;
			}
		}
		return null;
	}
	/**
	 * Returns the live list, so callers that change it change this descriptor's accounts.
	 */
	public List<Account> getAccounts() {
		return accounts;
	}
	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}
	/**
	 * Sorts the live account list in place, ignoring case, so getAccounts() keeps this order
	 * afterwards. The returned array is a new copy.
	 */
	public Object[] getChildren() {
		List children=getAccounts();
		Collections.sort(children, new Comparator<Account>() {
			public int compare(Account o1, Account o2) {
				return o1.getAccountName().compareToIgnoreCase(o2.getAccountName());
			}
		});
		return children.toArray(new Account[children.size()]);
	}
	/**
	 * The tree label is the connection name, which may be null.
	 */
	public String getText() {
		return getName();
	}
	public boolean hasChildren() {
		if (getAccounts().size()>0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The icon follows only the connected flag, not whether an MVConnection is held.
	 */
	public Image getImage() {
		if (isConnected()) {
			return ResourceManager.getPluginImage(Activator
					.getDefault(), "/icons/server.png");}
		else {
			return ResourceManager.getPluginImage(Activator
					.getDefault(), "/icons/server_disconnected.png");
		}
	}
	/**
	 * Every descriptor hangs directly under the single explorer root node.
	 */
	public IModelObject getParent() {
		return MVServerExplorerRootNode.getInstance();
	}
	public void addAccount(Account account) {
		accounts.add(account);
	}
	/**
	 * The finally block drops the connection, clears the connected flag and removes every account
	 * even when close() fails, so the tree always shows the server as disconnected with no
	 * children.
	 */
	public void disconnect() {
		MVConnection tempMvConnection = getMvConnection();
		try {
			if (tempMvConnection != null) {
				getMvConnection().close();
			}
		} catch (MVException e) {
			LoggingUtil.logError("com.soltanor.mv.tool",
					e.getLocalizedMessage(), e);
		} finally {
			setMvConnection(null);
			setConnected(false);
			accounts.clear();
		}
	}
	public MVConnection getMvConnection() {
		return mvConnection;
	}
	public void setMvConnection(MVConnection mvConnection) {
		this.mvConnection = mvConnection;
	}
	/**
	 * Going through the setters marks min, max, idle timeout, SSL and connection options as set.
	 * For example, idle timeout becomes 300 with its flag true, while both connection limits are 0
	 * with their flags true.
	 */
	public void setDefaultValue() {
		setName("localserver");
		setUser("DM");
		setPassword("");
		setHost("localhost");
		setPort("9000");
		setType(TLUtil.DEFAULT_DATABASE_TYPE);
		// Both limits are stored as 0 here with their flags raised, so they count as explicitly
		// set, not as absent.
		setMinConnections(0);
		setMaxConnections(0);
		setIdleTimeOut(300);
		setUseSSL(false);
		setConnectionOptions("");
	}

}
