package com.soltanor.mv.tool.utilities;

import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.FileParentDescriptor;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.view.ServersView;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;

public class MVServerUtility {
    public static List<SubroutineDescriptor> getAccountSubroutines(Account acc) throws MVException {
        MvConnectionDescriptor server = acc.getServer();
        MVConnection connection = null;
        List<SubroutineDescriptor> subroutines = new ArrayList<SubroutineDescriptor>();
        try {
            // The port is boxed from the descriptor, and the stored server password is decrypted
            // just before use.
            connection = new MVConnection(server.getHost(), new Integer(server.getPort()), server.getUser(),
                    TLUtil.decrypt(server.getPassword()), server.getUseSSL(), false);
            // The version check runs before any command, so a server failing it ends the method
            // before logTo or the query.
            TLUtil.getInstance().checkMVSPVersion(connection);
            // A null or empty account password is sent as an empty string rather than being passed
            // to decrypt.
            connection.logTo(acc.getAccountName(), acc.getPassword() == null || acc.getPassword().length() == 0 ? "" : TLUtil.decrypt(acc.getPassword()));
            StringBuffer statement = new StringBuffer();
            // The command is MVAPI.LISTSUBS followed by an empty field and then the value true.
            statement.append("MVAPI.LISTSUBS").append('\u00fe').append('\u00fe').append("true");
            MVResultSet rs = connection.createStatement().executeQuery(statement.toString());
            // A null result set leaves the list empty, so the caller gets an empty list rather
            // than an exception.
            if (rs != null) {
                while (rs.next()) {
                    SubroutineDescriptor subroutine = new SubroutineDescriptor(acc.getAccSubroutinesContainer());
                    // Column 1 of each row holds the subroutine name and column 2 the file it
                    // lives in.
                    subroutine.setName(rs.getString(1));
                    subroutine.setAccountName(acc.getAccountName());
                    subroutine.setFileName(rs.getString(2));
                    subroutines.add(subroutine);
                }
                rs.close();
            }
        } catch (MVException mve) {
            LoggingUtil.logError("com.soltanor.mv.tool", mve.getLocalizedMessage(), mve);
            // Failures are logged with their stack trace and then rethrown so the caller can
            // react.
            throw mve;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (MVException mve) {
                    // A failure to close is only logged at info level, so it never replaces the
                    // returned list or a pending exception.
                    LoggingUtil.log(mve.getMessage());
                }
            }
        }
        return subroutines;
    }

    public static List<FileDescriptor> getAccountFiles(Account acc) throws MVException {
        MvConnectionDescriptor server = acc.getServer();
        MVConnection connection = null;
        List<FileDescriptor> files = new ArrayList<FileDescriptor>();
        try {
            connection = new MVConnection(server.getHost(), new Integer(server.getPort()), server.getUser(),
                    TLUtil.decrypt(server.getPassword()), server.getUseSSL(), false);
            TLUtil.getInstance().checkMVSPVersion(connection);
            MVStatement statement = connection.createStatement();
            StringBuffer sb = new StringBuffer("MVAPI.LISTFILES"); //$NON-NLS-1$
            // Sends MVAPI.LISTFILES with the fields QUERY, the account name and D.
            sb.append('\u00fe').append("QUERY").append('\u00fe').append(acc.getAccountName()).append('\u00fe').append("D");
            MVResultSet rs = statement.executeQuery(sb.toString());
            if (rs != null) {
                while (rs.next()) {
                    FileDescriptor mvFile = new FileDescriptor((FileParentDescriptor) acc.getAccFilesContainer());
                    String nextLine = rs.getString(1);
                    // The display name is built from the two values MVString.extract returns for
                    // positions (1,2) and (1,3).
                    String name = MVString.extract(nextLine, 1, 2);
                    String secondName = MVString.extract(nextLine, 1, 3);
                    String fileName = null;
                    // The two names are compared ignoring case: "CUSTOMERS" and "customers" give
                    // "CUSTOMERS", while "ORDERS" and "ORDERS.HIST" give "ORDERS,ORDERS.HIST".
                    if (name.equalsIgnoreCase(secondName))
                        fileName = name;
                    else
                        fileName = name + "," + secondName;
                    mvFile.setName(fileName);
                    files.add(mvFile);
                }
                rs.close();
            }
        } catch (MVException mve) {
        	LoggingUtil.logError("com.soltanor.mv.tool", mve.getLocalizedMessage(), mve);
        	throw mve;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (MVException mve) {
                	// Unlike the subroutine listing, a close failure here is logged as an error
                	// with its throwable.
                	LoggingUtil.logError("com.soltanor.mv.tool", mve.getLocalizedMessage(), mve);
                }
            }
        }
        return files;
    }

    public static boolean connectToMVServer(MvConnectionDescriptor server, Shell shell) {
    	// An already connected server is reported as connected without opening anything or
    	// reloading accounts.
    	if(server.isConnected()){
    		return true;
    	}
    	
    	MVConnection connection = null;
        // The credentials and SSL flag travel as connection properties, and the URL carries only
        // host and port.
        Properties props = new Properties();
        props.setProperty("username", server.getUser());
        props.setProperty("password", TLUtil.decrypt(server.getPassword()));
        props.setProperty("sslConnect", Boolean.toString(server.getUseSSL()));
        String url = "jdbc:mv:mvsp:" + server.getHost() + ":" + server.getPort();
        try {
            connection = new MVConnection(url, props);
            TLUtil.getInstance().checkMVSPVersion(connection);
            // The connection is stored and the flag set before accounts are listed, so a later
            // MVException is what resets the flag.
            server.setMvConnection(connection);
            server.setConnected(true);
            // MVAPI.LISTACCOUNTS takes no arguments beyond the trailing delimiter; each returned
            // row's first column is an account name.
            MVResultSet rs = connection.createStatement().executeQuery("MVAPI.LISTACCOUNTS" + '\u00fe');
            if (rs != null) {
                while (rs.next()) {
                    Account account = new Account(rs.getString(1), server);
                    account.setServer(server);
                    // Every returned row is added, so calling this on a server whose flag was
                    // reset can add accounts again if addAccount does not filter them.
                    server.addAccount(account);
                }
                rs.close();
                try {
                	// Expanding the servers tree two levels shows the newly loaded accounts; any
                	// exception, such as a null view when it is not open, is ignored.
                	ServersView serverview = (ServersView)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServersView.VIEW_ID));
                	CommonViewer commonviewer = serverview.getCommonViewer();
                	commonviewer.expandToLevel(2);
                } catch(Exception e) {
                	// the servers view may not be open; the connection still succeeded
                }
            }
        } catch (MVException mve) {
        	// On failure the flag is reset, the error is logged and shown to the user, and false
        	// is returned.
        	LoggingUtil.logError("com.soltanor.mv.tool", "error", mve);
        	server.setConnected(false);
            MessageDialog.openError(shell, "Invalid Authorization Information", mve.getErrorMessage());
            return false;
        } finally {
	        if (connection != null) {
	            try {
	                connection.close();
	            } catch (MVException mve) {
	                LoggingUtil.log(mve.getMessage());
	            }
	        }
		}
        // True is returned even when the account query yields no result set.
        return true;
    }
}
