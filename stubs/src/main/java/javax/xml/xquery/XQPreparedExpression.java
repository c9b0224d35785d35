// Stand-in for the XQuery API for Java in the pre-final form the program calls: a query with its
// external variable bindings; it may be bound and run again.
package javax.xml.xquery;

import javax.xml.namespace.QName;

import org.xml.sax.InputSource;

public interface XQPreparedExpression {
    /** A null value binds the empty sequence. */
    void bindString(QName name, String value) throws XQException;

    void bindInt(QName name, int value) throws XQException;

    void bindBoolean(QName name, boolean value) throws XQException;

    /** Binds the document node parsed from source. */
    void bindDocument(QName name, InputSource source) throws XQException;

    XQResultSequence executeQuery() throws XQException;

    void executeUpdate() throws XQException;

    void close() throws XQException;
}
