// Stand-in for the XQuery API for Java in the pre-final form the program calls: a logged-in session.
package javax.xml.xquery;

public interface XQConnection {
    XQPreparedExpression prepareExpression(String query) throws XQException;

    void close() throws XQException;
}
