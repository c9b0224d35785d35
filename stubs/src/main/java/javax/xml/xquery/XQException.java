// Stand-in for the XQuery API for Java in the pre-final form the program calls: the checked error of
// every XQJ call.
package javax.xml.xquery;

public class XQException extends Exception {
    private static final long serialVersionUID = 1L;

    /** A null message is replaced, so getMessage() is never null. */
    public XQException(String message) {
        super(message == null ? "XQuery error" : message);
    }
}
