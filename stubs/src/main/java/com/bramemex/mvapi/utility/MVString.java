// Stand-in for the MV client library's dynamic array string helpers, written for the MV database stand-in.
package com.bramemex.mvapi.utility;

import com.bramemex.mvapi.MVConstants;

/** Pick-style EXTRACT and DCOUNT on dynamic arrays. */
public class MVString {
    private static final String[] MARKS = { MVConstants.AM, MVConstants.VM, MVConstants.SVM };

    public static String extract(String s, int a) {
        return extract(s, a, 0, 0);
    }

    public static String extract(String s, int a, int v) {
        return extract(s, a, v, 0);
    }

    /** Attribute a, value v, sub-value sv (1-based; 0 takes the whole level); out of range gives "". */
    public static String extract(String s, int a, int v, int sv) {
        int[] pos = { a, v, sv };
        for (int k = 0; k < 3 && pos[k] > 0 && s != null; k++) {
            String[] parts = s.split(MARKS[k], -1);
            s = pos[k] <= parts.length ? parts[pos[k] - 1] : "";
        }
        return s == null ? "" : s;
    }

    /** "" gives 0, otherwise the number of delimiters + 1. */
    public static int dcount(String s, String delim) {
        return s == null || s.isEmpty() ? 0 : s.split(java.util.regex.Pattern.quote(delim), -1).length;
    }
}
