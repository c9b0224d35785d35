// Stand-in for the MV client library's dynamic array editor, written for the MV database stand-in.
package com.bramemex.mvapi.connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.utility.MVString;

/**
 * Pick-style EXTRACT, REPLACE, INSERT and DELETE on dynamic arrays. Positions are 1-based, 0 stops at the
 * level above, -1 appends (with no mark when the target is empty). Missing positions are padded with marks.
 */
public class MVSPConnector {
    private static final String[] MARKS = { MVConstants.AM, MVConstants.VM, MVConstants.SVM };

    public String extract(String d, int a) {
        return MVString.extract(d, a);
    }

    public String extract(String d, int a, int v) {
        return MVString.extract(d, a, v);
    }

    public String replace(String d, int a, int v, String x) {
        return edit(d, new int[] { a, v, 0 }, 0, x, 'R');
    }

    public String insert(String d, int a, int v, String x) {
        return edit(d, new int[] { a, v, 0 }, 0, x, 'I');
    }

    public String insert(String d, int a, int v, int sv, String x) {
        return edit(d, new int[] { a, v, sv }, 0, x, 'I');
    }

    public String delete(String d, int a, int v) {
        return edit(d, new int[] { a, v, 0 }, 0, null, 'D');
    }

    public String delete(String d, int a, int v, int sv) {
        return edit(d, new int[] { a, v, sv }, 0, null, 'D');
    }

    public int dCount(String s, char delim) {
        return MVString.dcount(s, String.valueOf(delim));
    }

    private static String edit(String d, int[] pos, int k, String x, char mode) {
        if (d == null)
            d = "";
        List<String> parts = new ArrayList<String>(Arrays.asList(d.split(MARKS[k], -1)));
        int i = pos[k];
        if (i < 0) { // append: into an empty target without a mark
            if (d.isEmpty()) {
                i = 1;
                if (mode == 'I')
                    mode = 'R';
            } else {
                i = parts.size() + 1;
            }
        }
        if (i == 0)
            i = 1;
        boolean last = k == 2 || pos[k + 1] == 0;
        if (mode == 'D' && i > parts.size())
            return d;
        if (last && mode == 'D') {
            parts.remove(i - 1);
        } else if (last && mode == 'I' && i <= parts.size()) {
            parts.add(i - 1, x);
        } else {
            while (parts.size() < i)
                parts.add("");
            parts.set(i - 1, last ? x : edit(parts.get(i - 1), pos, k + 1, x, mode));
        }
        return String.join(MARKS[k], parts);
    }
}
