// Stand-in for the MV client library's statement, written for the MV database stand-in.
package com.bramemex.mvapi;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

/** Runs MVAPI commands (fields AM-separated) on the server. */
public class MVStatement {
    private final MVConnection connection;

    MVStatement(MVConnection connection) {
        this.connection = connection;
    }

    /** The answer rows; never null. */
    public MVResultSet executeQuery(String command) throws MVException {
        return new MVResultSet(connection.call("QUERY", command));
    }
}
