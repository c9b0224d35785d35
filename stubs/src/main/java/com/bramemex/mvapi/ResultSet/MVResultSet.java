// Stand-in for the MV client library's result set, written for the MV database stand-in.
package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

/** The rows of an answer, each an AM-separated dynamic array. */
public class MVResultSet {
    private final String[] rows;
    private int row = -1;

    public MVResultSet(String[] rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++row < rows.length;
    }

    /** Field n (1-based) of the current row. */
    public String getString(int n) {
        return MVString.extract(getCurrentRow(), n);
    }

    public String getCurrentRow() {
        return row >= 0 && row < rows.length ? rows[row] : "";
    }

    public void close() throws MVException {
        row = rows.length;
    }
}
