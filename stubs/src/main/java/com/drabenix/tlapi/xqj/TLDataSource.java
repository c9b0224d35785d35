// Stand-in for the web services server's XQJ client: connections to the web services server stand-in
// (stubs.wsserver.WsServer) over TCP. Loads no XQuery engine; the server evaluates the queries.
package com.drabenix.tlapi.xqj;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import org.xml.sax.InputSource;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptorDescriptor;

import stubs.Frames;

/**
 * The URL is xqj:&lt;name&gt;://host:port. Protocol: each request and answer is a frame of strings (an int
 * count, then each string as an int byte length and its UTF-8 bytes).
 * <ul>
 * <li>LOGIN user password namespace -> OK | ERR message (namespace: the one the client's dynamic array
 * descriptors use, so the server can use it as its tig namespace)</li>
 * <li>QUERY text (name kind value)* -> OK (kind string atomized)* | ERR message. Binding kinds: S string,
 * I integer, B boolean, D document (XML text), E empty sequence. Item kinds: N element or document node
 * (string = its XML), V any other item (string = its string value).</li>
 * <li>CLOSE (no answer)</li>
 * </ul>
 * Properties: retryCount (extra connection attempts, default 0), retryDelay (ms between them); ssl is
 * accepted and ignored (the stand-in speaks plain TCP).
 */
public class TLDataSource {
    private final String host;
    private final int port;
    private final Properties properties = new Properties();

    public TLDataSource(String url) throws XQException {
        int start = url == null ? -1 : url.indexOf("://");
        int colon = start < 0 ? -1 : url.lastIndexOf(':');
        if (colon <= start)
            throw new XQException("Invalid XQJ URL " + url);
        host = url.substring(start + 3, colon);
        try {
            port = Integer.parseInt(url.substring(colon + 1).replace("/", ""));
        } catch (NumberFormatException e) {
            throw new XQException("Invalid port in XQJ URL " + url);
        }
    }

    public void setProperty(String name, String value) throws XQException {
        properties.setProperty(name, value);
    }

    public XQConnection getConnection(String user, String password) throws XQException {
        int attempts = 1 + Integer.parseInt(properties.getProperty("retryCount", "0"));
        for (int attempt = 1;; attempt++) {
            try {
                return new Connection(new Socket(host, port), user, password);
            } catch (IOException e) {
                if (attempt >= attempts)
                    throw new XQException("Cannot connect to the web services server " + host + ":" + port + ": " + e.getMessage());
            }
            try {
                Thread.sleep(Long.parseLong(properties.getProperty("retryDelay", "0")));
            } catch (InterruptedException e) {
                throw new XQException("Interrupted");
            }
        }
    }

    private static final class Connection implements XQConnection {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        Connection(Socket socket, String user, String password) throws IOException, XQException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            try {
                call("LOGIN", user, password, MVDynamicArrayDescriptorDescriptor.NAMESPACE);
            } catch (XQException e) {
                socket.close();
                throw e;
            }
        }

        /**
         * The query text is not checked here, so a syntax error shows up only as an ERR answer at
         * executeQuery, unlike XQJ, where prepareExpression itself throws XQException for static
         * errors.
         */
        public XQPreparedExpression prepareExpression(String query) throws XQException {
            if (socket.isClosed())
                throw new XQException("The connection is closed");
            return new Expression(this, query);
        }

        /**
         * In this stub, closing the connection does not close the expressions and result sequences
         * made from it: a Result stays readable, and an Expression fails only when it next sends a
         * request. In XQJ, they are closed together with the connection.
         */
        public void close() throws XQException {
            if (!socket.isClosed()) {
                try {
                    Frames.write(out, java.util.Arrays.asList("CLOSE"));
                    socket.close();
                } catch (IOException e) {
                    throw new XQException(e.getMessage());
                }
            }
        }

        /** Sends a request and returns the answer after its "OK". */
        synchronized String[] call(String... request) throws XQException {
            try {
                Frames.write(out, java.util.Arrays.asList(request));
                String[] answer = Frames.read(in);
                if (!"OK".equals(answer[0]))
                    throw new XQException(answer.length > 1 ? answer[1] : "Web services server error");
                return java.util.Arrays.copyOfRange(answer, 1, answer.length);
            } catch (IOException e) {
                throw new XQException("Web services server connection lost: " + e.getMessage());
            }
        }

    }

    private static final class Expression implements XQPreparedExpression {
        private final Connection connection;
        private final String query;
        private final Map<String, String[]> bindings = new LinkedHashMap<String, String[]>();

        Expression(Connection connection, String query) {
            this.connection = connection;
            this.query = query;
        }

        private void bind(QName name, String kind, String value) {
            bindings.put(name.getLocalPart(), new String[] { kind, value });
        }

        public void bindString(QName name, String value) throws XQException {
            bind(name, value == null ? "E" : "S", value);
        }

        public void bindInt(QName name, int value) throws XQException {
            bind(name, "I", Integer.toString(value));
        }

        public void bindBoolean(QName name, boolean value) throws XQException {
            bind(name, "B", Boolean.toString(value));
        }

        public void bindDocument(QName name, InputSource source) throws XQException {
            StringBuilder text = new StringBuilder();
            try (Reader reader = source.getCharacterStream() != null ? source.getCharacterStream()
                : new java.io.InputStreamReader(source.getByteStream(), StandardCharsets.UTF_8)) {
                char[] buffer = new char[8192];
                for (int n; (n = reader.read(buffer)) > 0;)
                    text.append(buffer, 0, n);
            } catch (IOException e) {
                throw new XQException("Cannot read the document for $" + name.getLocalPart() + ": " + e.getMessage());
            }
            bind(name, "D", text.toString());
        }

        public XQResultSequence executeQuery() throws XQException {
            List<String> request = new ArrayList<String>();
            request.add("QUERY");
            request.add(query);
            for (Map.Entry<String, String[]> binding : bindings.entrySet()) {
                request.add(binding.getKey());
                request.add(binding.getValue()[0]);
                request.add(binding.getValue()[1]);
            }
            return new Result(connection.call(request.toArray(new String[request.size()])));
        }

        public void executeUpdate() throws XQException {
            executeQuery();
        }

        /**
         * The body is empty, so a closed expression stays usable in this stub, while in XQJ every
         * method other than close and isClosed throws XQException once the expression is closed.
         */
        public void close() throws XQException {
        }
    }

    private static final class Result implements XQResultSequence {
        private final String[] items;
        private int index = -3;

        Result(String[] items) {
            this.items = items;
        }

        public boolean next() throws XQException {
            index += 3;
            return index < items.length;
        }

        private String field(int offset) throws XQException {
            if (index < 0 || index >= items.length)
                throw new XQException("No current item");
            return items[index + offset];
        }

        public String getItemAsString() throws XQException {
            return field(1);
        }

        public String getAtomicValue() throws XQException {
            return field(2);
        }

        public InputStream getStream() throws XQException {
            String text = field(1);
            if (!"N".equals(field(0)))
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder ascii = new StringBuilder();
            text.codePoints().forEach(c -> {
                if (c < 128)
                    ascii.append((char) c);
                else
                    ascii.append("&#").append(c).append(';');
            });
            return new ByteArrayInputStream(ascii.toString().getBytes(StandardCharsets.US_ASCII));
        }

        /**
         * After close, next returns false rather than throwing, unlike XQJ, where a closed
         * sequence's methods other than close and isClosed throw XQException; the item getters
         * still throw, through field.
         */
        public void close() throws XQException {
            index = items.length;
        }
    }
}
