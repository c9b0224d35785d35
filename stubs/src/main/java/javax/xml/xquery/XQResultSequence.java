// Stand-in for the XQuery API for Java in the pre-final form the program calls: the items of a result.
package javax.xml.xquery;

import java.io.InputStream;

public interface XQResultSequence {
    boolean next() throws XQException;

    /** Atomic values, text and attribute nodes give their string value; other nodes their XML. */
    String getItemAsString() throws XQException;

    /** The string value of the (atomized) item. */
    String getAtomicValue() throws XQException;

    /** The item as getItemAsString gives it; XML is sent as ASCII, other characters as &#n;. */
    InputStream getStream() throws XQException;

    void close() throws XQException;
}
