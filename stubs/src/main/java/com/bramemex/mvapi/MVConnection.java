// Stand-in for the MV client library's connection, written for the MV database stand-in
// (stubs.mvserver.MvServer). SSL is not offered by the stand-in: the flag is accepted and ignored.
package com.bramemex.mvapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import com.bramemex.mvapi.exceptions.MVException;

import stubs.Frames;

/**
 * A logged-in session on an MV server. Requests and answers are frames of strings over TCP: an int count,
 * then each string as an int byte length and its UTF-8 bytes. An answer starts with "OK" (then the values)
 * or "ERR" (then the message).
 */
public class MVConnection {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public MVConnection(String host, int port, String user, String password, boolean ssl, boolean flag) throws MVException {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        open();
    }

    /** url is jdbc:mv:mvsp:host:port; properties username, password (and sslConnect, ignored). */
    public MVConnection(String url, Properties p) throws MVException {
        String[] parts = url.split(":");
        if (parts.length < 5)
            throw new MVException("Invalid MV URL " + url);
        this.host = parts[3];
        try {
            this.port = Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            throw new MVException("Invalid port in MV URL " + url);
        }
        this.user = p.getProperty("username");
        this.password = p.getProperty("password");
        open();
    }

    private void open() throws MVException {
        try {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            socket = null;
            throw new MVException("Cannot connect to MV server " + host + ":" + port + ": " + e.getMessage());
        }
        try {
            call("LOGIN", user, password);
        } catch (MVException e) {
            close();
            throw e;
        }
    }

    /** Reopens the connection with the original arguments; false when that fails. */
    public boolean connect() {
        try {
            close();
            open();
            return true;
        } catch (MVException e) {
            return false;
        }
    }

    public boolean isClosed() {
        return socket == null;
    }

    /** Closes the connection; closing again is harmless. */
    public void close() throws MVException {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException e) {
            throw new MVException(e.getMessage());
        } finally {
            socket = null;
        }
    }

    public void closeConnection() throws MVException {
        close();
    }

    public String getServerVersion() throws MVException {
        return call("VERSION")[0];
    }

    public void logTo(String account, String password) throws MVException {
        call("LOGTO", account, password);
    }

    public MVStatement createStatement() {
        return new MVStatement(this);
    }

    /** The record, AM-separated. file is "DICT F", "ACC,F," or "ACC,DICT,DATA,". */
    public String fileRead(String file, String id) throws MVException {
        return call("READ", file, id)[0];
    }

    public void fileWrite(String file, String id, String data) throws MVException {
        call("WRITE", file, id, data);
    }

    /** Sends one request and returns the answer values. */
    synchronized String[] call(String... request) throws MVException {
        if (socket == null)
            throw new MVException("The connection to " + host + ":" + port + " is closed");
        try {
            Frames.write(out, java.util.Arrays.asList(request));
            String[] answer = Frames.read(in);
            if (!"OK".equals(answer[0]))
                throw new MVException(answer.length > 1 ? answer[1] : "MV server error");
            return java.util.Arrays.copyOfRange(answer, 1, answer.length);
        } catch (IOException e) {
            try {
                close();
            } catch (MVException ignored) {
                // already reporting the failure
            }
            throw new MVException("MV server connection lost: " + e.getMessage());
        }
    }
}
