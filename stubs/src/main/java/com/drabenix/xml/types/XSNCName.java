// Stand-in for the web services server client library's xs:NCName check.
package com.drabenix.xml.types;

/** Checks names against the XML Schema NCName production (a Name without colons). */
public class XSNCName {

    /** True when value is a non-empty NCName. */
    public static boolean validate(String value) {
        if (value == null || value.isEmpty())
            return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean start = Character.isLetter(c) || c == '_';
            if (!(start || (i > 0 && (Character.isDigit(c) || c == '.' || c == '-' || c == '\u00b7' || isMark(c)))))
                return false;
        }
        return true;
    }

    private static boolean isMark(char c) {
        int t = Character.getType(c);
        return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK || t == Character.ENCLOSING_MARK;
    }
}
