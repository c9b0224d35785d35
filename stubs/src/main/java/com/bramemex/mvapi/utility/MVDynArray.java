// Stand-in for the MV client library's dynamic array object, written for the MV database stand-in.
package com.bramemex.mvapi.utility;

import com.bramemex.mvapi.connector.MVSPConnector;

/** A dynamic array edited in place; each edit returns the new array. */
public class MVDynArray {
    private static final MVSPConnector EDIT = new MVSPConnector();
    private String array = "";

    public void setArray(String array) {
        this.array = array == null ? "" : array;
    }

    /** Replaces attribute a. */
    public String replace(int a, String x) {
        return array = EDIT.replace(array, a, 0, x);
    }

    public String insert(int a, int v, String x) {
        return array = EDIT.insert(array, a, v, x);
    }

    public String insert(int a, int v, int sv, String x) {
        return array = EDIT.insert(array, a, v, sv, x);
    }
}
