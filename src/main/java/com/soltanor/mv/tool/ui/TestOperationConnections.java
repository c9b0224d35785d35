package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.MVServerExplorerRootNode;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class which tests MV connections for WebServiceOperationDescriptor instances.  Results for identical connections are reused.
 */
public class TestOperationConnections {

	/**
	 * Maintains the number of connection errors.
	 */
	private int connectionErrors = 0;
	
	
	/**
	 * Maintains the number of connection conflicts.
	 */
	private int connectionConflict = 0;
	
	/**
	 * Map which maintains the connection status of each operation and the MV logon results.
	 */
	private Map <String, String> connectionStatus;
	
	/**
	 * A reference to the TLUtil utility class (singleton).
	 */
	private final TLUtil tlUtil = TLUtil.getInstance();
	
	/**
	 * Constructor.
	 *  
	 * @param connectionStatus map which contains connection information for a set of WebServiceOperationDescriptor instances. 
	 */
	public TestOperationConnections(Map <String, String> connectionStatus) {
		// The caller's map is kept by reference and cleared by testConnections. It holds status
		// keys (service*operation) and logon keys whose values are "true" or "false".
		this.connectionStatus = connectionStatus;
	}
			
	/**
	 * Checks the connectivity of a list of WebServiceOperationDescriptor instances.  It also determines if a list of instances are
	 * trying to use the same connection, but have mismatching configurations.
	 * 
	 * @param services list of WebServiceOperationDescriptor instances. 
	 * @param monitor progress monitor view towards the progress of the connection testing.
	 */
	public void testConnections (List<WebServiceOperationDescriptor> services, IProgressMonitor monitor) {
		
		int size = services.size();
		
		// Counters and the shared map are reset on every run, so logon results from an earlier
		// call are dropped as well.
		connectionErrors = 0;
		connectionConflict = 0;
		connectionStatus.clear();
		
		// This cache lives for one call only, so each distinct connection key is tested once per
		// run.
		Map <String, String> connectionResults = new HashMap <String, String>();
		
		for (int i = 0; i < size; i++) {
			WebServiceOperationDescriptor service = services.get(i);
			
			String key = getStatusKey(service);
			MvConnectionDescriptor connection = service.getMvConnection();
			int minConnections = 0;
			
			String connectionKey = getConnectionKey(connection);
			String connectionResultStatus = connectionResults.get(connectionKey);
			
			// See if the connection was not tried yet.
			
			if (connectionResultStatus == null) {
				
				try {
					
					String checkResult =  "";
					
					// The first element is read as the connect result and a second, if present, as
					// the pooling flag. parseBoolean gives false for anything but "true" in any
					// case, including null.
					List<String> results = tlUtil.testConnectionWithPoolingSupport(service.getProvider(), connection, service);
					boolean connectResult = Boolean.parseBoolean(results.get(0));
					boolean connectionPooling = false;
					
					if (results.size() > 1) {
						connectionPooling = Boolean.parseBoolean(results.get(1));
					}
										
					if (connectResult) {
							
						// This may itself increment connectionErrors and connectionConflict. An
						// empty return means no conflict and becomes Messages.Successful.
						checkResult = checkConnection(connection);

						checkResult = checkResult.length() == 0 ? Messages.Successful : checkResult;
						
						connectionStatus.put(key, checkResult);						
						// Logon is only tried after a successful connect on the first attempt.
						// Without a logon entry, canLogon returns false.
						logTo(connection, service);
						
						// This changes the shared connection descriptor itself. Its pool settings
						// are zeroed when the test reports no pooling support.
						if (!connectionPooling){
							connection.setMinConnections(0);
							connection.setMaxConnections(0);
							connection.setIdleTimeOut(0);
						}
						
					}
					else {
						checkResult = Messages.Error;
						connectionStatus.put(key, checkResult);
						
						connectionErrors++;
					}
					
					// This caches the first operation's final text, which may be a conflict
					// message. Later operations with the same key then take the error branch
					// below.
					connectionResults.put(connectionKey, checkResult);
					
				} catch (XQException e) {
					// The exception text becomes the cached status, so later operations on the
					// same connection key count as errors without a retry.
					String errorResult = Messages.Error + ": " + e.getLocalizedMessage();
					connectionStatus.put(key, errorResult);
					connectionErrors++;
					
					connectionResults.put(connectionKey, errorResult);
				}
			}
			else {
							
				// Unlike the first attempt, the logon is tried here even when the cached result is
				// an error. logTo skips the attempt if this logon key already has a result.
				logTo(connection, service);
								
				connectionStatus.put(key, connectionResultStatus);
				
				// Both a failed connect and a conflict message start with Messages.Error, so this
				// prefix test counts either one as an error.
				if (connectionResultStatus.startsWith(Messages.Error)) {	
					connectionErrors++;
				}
				else  {
			
					String checkResult =  "";
					
					// The cached result is not re-checked for conflicts, so checkConnection runs
					// again for each operation. It compares by connection name, which the
					// connection key does not contain. Every conflict it finds bumps both counters
					// again.
					checkResult = checkConnection(connection);
					
					checkResult = checkResult.length() == 0 ? Messages.Successful : checkResult;
					
					connectionStatus.put(key, checkResult);				
				}
			}
									
			// worked() adds to a running total rather than setting a position, so each service
			// reports one unit. For three services, the loop reports 3 units and the call below adds 3 more.
			if (monitor != null) monitor.worked(1);
		}
				
		if (monitor!= null) {
			monitor.worked(size);
			monitor.done();
		}		
	}

	/**
	 * Counts are from the last testConnections call. Conflicts are included in the error count
	 * too.
	 */
	public int getConnectionConflict() {
		return connectionConflict;
	}

	public int getConnectionErrors() {
		return connectionErrors;
	}
	
	public String getConnectionStatus (WebServiceOperationDescriptor service) {
		String result = connectionStatus.get(getStatusKey(service));
		
		// An operation missing from the last run, or with an empty status, reports
		// Messages.Unknown.
		if (result == null || result.length() == 0) result = Messages.Unknown;
		
		return result;
	}
	
	/**
	 * Checks to see if the MV user listed in a WebServiceOperationDescriptor instance can log on to MV.  Make sure to call
	 * testConnections in this class before attempting to check the MV logon status.
	 * 
	 * @param service WebServiceOperationDescriptor instance to check.
	 * 
	 * @return true if the MV user can log onto MV and false if not.
	 */
	public boolean canLogon (WebServiceOperationDescriptor service) {
		
		boolean result=false;
		
		String result2 = connectionStatus.get(getLogonKey (service));
		
		// The value is matched against "true" ignoring case. A missing key, such as a connection
		// that never succeeded or an untested operation, gives false.
		if (result2 != null && result2.equalsIgnoreCase("true")) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * For example, service "Orders" and operation "get" give "Orders*get".
	 */
	private String getStatusKey (WebServiceOperationDescriptor service) {
		return service.getServiceName() + "*" + service.getName();
	}
	
	/**
	 * The account and decrypted account password are added to the connection key. The same account
	 * with another password therefore gets its own logon attempt.
	 */
	private String getLogonKey (WebServiceOperationDescriptor service) {
		return getConnectionKey(service.getMvConnection()) + "*" + service.getMvAccount() + "*" + TLUtil.decrypt(service.getMvAccountPassword()); 
	}
	
	/**
	 * The key is host*port*user*decrypted password, e.g. "h1*31438*u*pw". Name, type and SSL are
	 * not part of it, so connections that differ only in those share one tested result.
	 */
	private String getConnectionKey(MvConnectionDescriptor connection) {
		String host = connection.getHost();
		String port = connection.getPort();
		String user = connection.getUser();
		String password= TLUtil.decrypt(connection.getPassword());
		
		return host + "*" +  port + "*" + user + "*" + password;
	}

	/**
	 * Method which checks to see if the MV connection parameters for a single MV connection instance are in conflict with the
	 * existing MV connection listed under the same name.
	 * 
	 * @param connection MV connection instance to check.
	 * 
	 * @return Text description of connection conflict (if any)
	 */
	private String checkConnection(MvConnectionDescriptor connection) {
		
		String result = "";
		
		MVServerExplorerRootNode rootNode = MVServerExplorerRootNode.getInstance();
		List<MvConnectionDescriptor> allConnections = rootNode.getServers(); 
		
		// Only the first server with the same name is compared, because of the break. If no server
		// shares the name, the result stays empty.
		for (MvConnectionDescriptor connection2 : allConnections) {
			if (connection2.getName().equals(connection.getName())) {
				boolean hostnameMatch = connection2.getHost().equals(connection.getHost());
				boolean portMatch = connection2.getPort().equals(connection.getPort());
				boolean userMatch = connection2.getUser().equals(connection.getUser());
				boolean useSSLMatch = connection2.getUseSSL() == connection.getUseSSL();
				
				String pass1 = connection2.getPassword();
				String pass2 = connection.getPassword();
				// A null password on either side is compared as an empty string.
				pass1 = pass1 != null ? pass1 : "";
				pass2 = pass2 != null ? pass2 : "";
				boolean passwordMatch = TLUtil.decrypt(pass1).equals(TLUtil.decrypt(pass2));

				boolean typeMatch = connection2.getType().equals(connection.getType());
				
				if (!hostnameMatch || !portMatch || ! userMatch || !passwordMatch || !typeMatch || !useSSLMatch) {
					StringBuilder builder = new StringBuilder();
					
					builder.append(Messages.Error + ": conflicts with existing " + connection2.getName() + " connection due to different ");
					
					// Only the first mismatch is named, checked in this order: host, port, user,
					// password, type, SSL.
					if (!hostnameMatch) builder.append("host name");
					else if (!portMatch) builder.append("port");
					else if (!userMatch) builder.append("User");
					else if  (!passwordMatch) builder.append("Password");
					else if  (!typeMatch) builder.append("Database type");
					else if  (!useSSLMatch) builder.append("SSL setting");
					else builder.append("configuration");
					
					result = builder.toString();	
					
					// A conflict counts both as an error and as a conflict.
					connectionErrors++;
					connectionConflict++;
				}
								
				break;
			}
		}
				
		return result;
	}
	
	/**
	 * Logs on to a single MV system using a specific set of credentials.
	 * 
	 * @param connection MV connection instance.
	 * 
	 * @param service WebServiceOperationDescriptor instance specifying the MV login credentials.
	 */
	private void logTo(MvConnectionDescriptor connection, WebServiceOperationDescriptor service) {
		
		// At most one logon attempt is made per distinct logon key per run. The result is stored
		// as "true" or "false" for canLogon.
		String key= getLogonKey (service);
		String result = connectionStatus.get (key);
		
		if (result == null) {
			boolean logged = tlUtil.logTo(connection, service.getMvAccount(), TLUtil.decrypt(service.getMvAccountPassword()));
			connectionStatus.put(key, String.valueOf(String.valueOf(logged)));
		}
	}
}
