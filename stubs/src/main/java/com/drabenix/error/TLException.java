// Stand-in for the web services server client library's checked exception.
package com.drabenix.error;

/** An error reported by the web services server client library. */
public class TLException extends Exception {
    private static final long serialVersionUID = 1L;

    public TLException(String message) {
        super(message);
    }
}
