// Stand-in for the MV client library's exception (checked), written for the MV database stand-in.
package com.bramemex.mvapi.exceptions;

/** An error reported by the MV client or the MV server. */
public class MVException extends Exception {
    private static final long serialVersionUID = 1L;

    public MVException(String message) {
        super(message);
    }

    /** The message shown to the user. */
    public String getErrorMessage() {
        return getMessage();
    }
}
