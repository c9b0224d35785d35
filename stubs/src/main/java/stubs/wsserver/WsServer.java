// Stand-in for the web services server: answers the program's XQuery over the XQJ stand-in protocol
// (see com.drabenix.tlapi.xqj.TLDataSource), evaluating it with Saxon-HE after fixing its dialect
// (see rewrite), with the tig:, ws: and mv: functions as extension functions over an in-memory store.
// The web services themselves are served over HTTP by stubs.wsserver.http.HttpServices.
package stubs.wsserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.ResultSet.MVResultSet;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

import stubs.Frames;

/**
 * The store: documents by uri (DOM, replaced whole on every change, namespaces declared explicitly),
 * collections, users, groups, server properties and the web services log. Generated on demand:
 * tig:///admin/user/&lt;login&gt;, tig:///admin/group/&lt;name&gt; and log:///webservices. Stored:
 * tig:///admin/database/&lt;db&gt;, tig:///admin/datasource/&lt;ds&gt;, tig:///admin/wscontext/&lt;service&gt;
 * and whatever the program inserts (tig:///MVS/...).
 */
public class WsServer implements ServiceStore {
    private static final String AM = "\u00fe";
    private static final String WS_NS = "xdms:modules:webservice";
    private static final String MV_NS = "xdms:modules:mv";
    /** The functions of the modules xdms:data-sources:&lt;ds&gt;:mv; the query's &lt;ds&gt; is kept aside. */
    private static final String DS_NS = "xdms:data-sources:mv";
    private static final String ADMIN = "tig:///admin/";
    private static final String DATASOURCE = ADMIN + "datasource/";
    private static final String WSCONTEXT = ADMIN + "wscontext/";
    private static final String WS_LOG = "log:///webservices";
    private static final Pattern IMPORT = Pattern.compile("import\\s+module\\s+namespace\\s+([\\w.-]+)\\s*=\\s*(['\"])([^'\"]*)\\2\\s*;");
    private static final Pattern DS_MODULE = Pattern.compile("xdms:data-sources:(.+):mv");

    private final int xqjPort;
    private int httpPort;
    private ServerSocket listener;
    private final Set<Socket> clients = Collections.synchronizedSet(new LinkedHashSet<Socket>());
    private stubs.wsserver.http.HttpServices http;

    /** The tig namespace: the one the first client announces (the program's), fixed once queries run. */
    private String tig;
    private Processor processor;
    private String currentDs;
    private int generated;
    private final Map<String, Document> docs = new TreeMap<String, Document>();
    private final Set<String> collections = new TreeSet<String>();
    private final Map<String, User> users = new TreeMap<String, User>();
    private final Map<String, String> groups = new TreeMap<String, String>();
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final List<String[]> log = new ArrayList<String[]>();

    private static final class User {
        String name;
        String password;
        final Set<String> groups = new LinkedHashSet<String>();
    }

    /** mvHost and mvPort are not needed: every data source names its own MV server. */
    public WsServer(int xqjPort, int httpPort, String mvHost, int mvPort) {
        this.xqjPort = xqjPort;
        this.httpPort = httpPort;
        groups.put("admin", "Administrators");
        groups.put("default", "All users");
        User admin = new User();
        admin.name = "Administrator";
        admin.password = "mvadmin";
        admin.groups.addAll(Arrays.asList("admin", "default"));
        users.put("admin", admin);
    }

    public static void main(String[] args) throws Exception {
        WsServer server = new WsServer(args.length > 0 ? Integer.parseInt(args[0]) : 3410, args.length > 1 ? Integer.parseInt(args[1]) : 8181,
            "localhost", 9000);
        server.start();
        System.out.println("Web services server stand-in: XQJ port " + server.getXqjPort() + ", HTTP port " + server.getHttpPort());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        if (httpPort == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                httpPort = free.getLocalPort();
            }
        }
        String[][] defaults = {
            { "WebservicesConfiguration/Globals/server/", "trace", "false", "enabled", "true", "port", Integer.toString(httpPort),
                "maxCacheSize", "50", "serverName", "localhost", "maxConcurrentRequests", "50", "enableFullPathSubCalls", "false",
                "enableStreamingProtocolSubCalls", "false", "enableJSONErrorReporting", "false" },
            { "WebservicesConfiguration/Globals/server-secure-socket-layer/", "enabled", "false", "port", "8443", "keystore", "",
                "keystorePassword", "", "keyPassword", "", "defaultKeystore", "", "defaultKeystorePassword", "", "defaultKeyPassword", "" },
            { "WebservicesConfiguration/Globals/http-security/", "enabled", "false", "realm", "WWW", "type", "BASIC" },
            { "LogManager/Appenders/WebservicesLog/", "File", "logs/webservices.log", "MaxFileSize", "10MB", "MaxBackupIndex", "1" },
            { "LogManager/Loggers/WebservicesLog/", "isEnabled", "true", "priority", "info" } };
        for (String[] group : defaults)
            for (int i = 1; i < group.length; i += 2)
                properties.put(group[0] + group[i], group[i + 1]);
        listener = new ServerSocket(xqjPort, 50, InetAddress.getLoopbackAddress());
        startHttp();
        Thread accept = new Thread(this::accept, "ws-stand-in-xqj");
        accept.setDaemon(true);
        accept.start();
        log("info", "Web services server started (XQJ port " + getXqjPort() + ", HTTP port " + httpPort + ")");
    }

    public int getXqjPort() {
        return listener.getLocalPort();
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (clients) {
            for (Socket s : clients)
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
        }
        synchronized (this) {
            if (http != null)
                http.stop();
            http = null;
        }
    }

    private synchronized void startHttp() throws IOException {
        if (http != null)
            http.stop();
        httpPort = Integer.parseInt(properties.get("WebservicesConfiguration/Globals/server/port"));
        http = new stubs.wsserver.http.HttpServices(this);
        http.start(httpPort);
    }

    // ---------------------------------------------------------------- XQJ protocol

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "ws-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // listener closed
            }
        }
    }

    /** Frames as TLDataSource describes them: LOGIN, then QUERY requests until CLOSE. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            boolean loggedIn = false;
            while (true) {
                String[] request = Frames.read(in);
                String[] answer;
                if ("CLOSE".equals(request[0]))
                    break;
                if ("LOGIN".equals(request[0])) {
                    loggedIn = login(request[1], request[2], request[3]);
                    answer = loggedIn ? new String[] { "OK" } : new String[] { "ERR", "Login failed for user " + request[1] };
                } else if (!loggedIn) {
                    answer = new String[] { "ERR", "Not logged in" };
                } else {
                    try {
                        answer = query(request);
                    } catch (Exception | Error e) {
                        answer = new String[] { "ERR", e.getMessage() != null ? e.getMessage() : e.toString() };
                    }
                }
                Frames.write(out, Arrays.asList(answer));
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(socket);
        }
    }

    private synchronized boolean login(String user, String password, String namespace) {
        if (tig == null && !namespace.isEmpty())
            tig = namespace;
        if (authenticate(user, password))
            return true;
        log("warning", "Login failed for user " + user);
        return false;
    }

    /** request: QUERY text (name kind value)*; answer: OK (kind string atomized)*. */
    private synchronized String[] query(String[] request) throws Exception {
        Processor p = processor();
        DocumentBuilder builder = p.newDocumentBuilder();
        currentDs = null;
        XQueryCompiler compiler = p.newXQueryCompiler();
        compiler.declareNamespace("tig", tig);
        XQueryEvaluator evaluator = compiler.compile(rewrite(request[1])).load();
        for (int i = 2; i + 2 < request.length; i += 3) {
            String kind = request[i + 1], value = request[i + 2];
            XdmValue bound = kind.equals("S") ? new XdmAtomicValue(value)
                : kind.equals("I") ? new XdmAtomicValue(Long.parseLong(value))
                : kind.equals("B") ? new XdmAtomicValue(Boolean.parseBoolean(value))
                : kind.equals("D") ? builder.build(new StreamSource(new StringReader(value)))
                : XdmEmptySequence.getInstance();
            evaluator.setExternalVariable(new QName(request[i]), bound);
        }
        List<String> answer = new ArrayList<String>();
        answer.add("OK");
        for (XdmItem item : evaluator.evaluate()) {
            boolean xml = item.isNode()
                && (((XdmNode) item).getNodeKind() == XdmNodeKind.ELEMENT || ((XdmNode) item).getNodeKind() == XdmNodeKind.DOCUMENT);
            answer.add(xml ? "N" : "V");
            answer.add(xml ? serialize((XdmNode) item) : item.getStringValue());
            answer.add(item.getStringValue());
        }
        return answer.toArray(new String[answer.size()]);
    }

    /** The fixes of the program's XQuery dialect, as text rewrites. */
    private String rewrite(String q) {
        StringBuffer text = new StringBuffer();
        Matcher m = IMPORT.matcher(q);
        while (m.find()) {
            Matcher ds = DS_MODULE.matcher(m.group(3));
            if (ds.matches())
                currentDs = ds.group(1);
            m.appendReplacement(text, Matcher.quoteReplacement("declare namespace " + m.group(1) + " = '" + (ds.matches() ? DS_NS : m.group(3)) + "';"));
        }
        q = m.appendTail(text).toString();
        if (q.contains("replace value of"))
            q = q.replaceFirst("(?s)let\\s+\\$keys.*", "tig:set-server-property(\\$key, \\$value)");
        return q.replaceAll("\\bas\\s+(string|integer|boolean)(\\??)(\\s+external)", "as xs:$1$2$3")
            .replaceAll("(?<![\\w:.$-])(document-exists|collection-exists|doc|collection)\\(", "tig:$1(")
            .replaceAll("(?<![\\w:.$-])split\\(", "tokenize(")
            .replace("xs:language(", "xs:string(")
            .replaceAll("<\\s+(/?)file>", "<$1file>");
    }

    // ---------------------------------------------------------------- ServiceStore

    public synchronized Document document(String uri) {
        Document d = lookup(uri);
        return d == null ? null : (Document) d.cloneNode(true);
    }

    public synchronized List<String> uris(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String uri : docs.keySet())
            if (uri.startsWith(prefix))
                found.add(uri);
        return found;
    }

    public synchronized String property(String key) {
        return properties.get(key);
    }

    public synchronized boolean authenticate(String user, String password) {
        User u = users.get(user);
        return u != null && u.password.equals(password);
    }

    public synchronized void log(String level, String message) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        log.add(new String[] { utc.format(new Date()), level, message });
    }

    // ---------------------------------------------------------------- documents

    private String tig() {
        return tig != null ? tig : "urn:x-stand-in:tig";
    }

    /** A stored or generated document, or null. */
    private Document lookup(String uri) {
        if (uri.startsWith(ADMIN + "user/") && users.containsKey(uri.substring(ADMIN.length() + 5)))
            return userDoc(uri.substring(ADMIN.length() + 5));
        if (uri.startsWith(ADMIN + "group/") && groups.containsKey(uri.substring(ADMIN.length() + 6))) {
            String name = uri.substring(ADMIN.length() + 6);
            return parse(tigRoot("group-descriptor") + el("name", name) + el("description", groups.get(name)) + "</tig:group-descriptor>");
        }
        if (uri.equals(WS_LOG)) {
            StringBuilder xml = new StringBuilder("<WebservicesLogs>");
            for (String[] entry : log)
                xml.append("<WebservicesLog time=\"").append(esc(entry[0])).append("\" level=\"").append(esc(entry[1])).append("\"><message>")
                    .append(esc(entry[2])).append("</message></WebservicesLog>");
            return parse(xml.append("</WebservicesLogs>").toString());
        }
        return docs.get(uri);
    }

    private Document userDoc(String login) {
        User u = users.get(login);
        StringBuilder xml = new StringBuilder(tigRoot("user-descriptor")).append(el("login", login)).append("<tig:personal-information>")
            .append(el("name", u.name)).append("</tig:personal-information><tig:group-membership>");
        for (String g : u.groups)
            xml.append(el("group", g));
        return parse(xml.append("</tig:group-membership></tig:user-descriptor>").toString());
    }

    private String tigRoot(String local) {
        return "<tig:" + local + " xmlns:tig=\"" + esc(tig()) + "\">";
    }

    private static String el(String local, String text) {
        return "<tig:" + local + ">" + esc(text) + "</tig:" + local + ">";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot parse " + xml + ": " + e.getMessage());
        }
    }

    private String serialize(XdmNode node) throws Exception {
        StringWriter text = new StringWriter();
        Serializer serializer = processor().newSerializer(text);
        serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
        serializer.setOutputProperty(Serializer.Property.INDENT, "no");
        serializer.serializeNode(node);
        return text.toString();
    }

    /** The first node of v as a document of its own (namespaces declared where they are used). */
    private Document dom(XdmValue v) throws Exception {
        if (v.size() == 0 || !v.itemAt(0).isNode())
            throw new IllegalArgumentException("A node is expected");
        return parse(serialize((XdmNode) v.itemAt(0)));
    }

    private XdmNode xdm(Document d) throws Exception {
        return processor().newDocumentBuilder().build(new DOMSource(d));
    }

    private XdmValue xdm(List<Document> list) throws Exception {
        List<XdmItem> items = new ArrayList<XdmItem>();
        for (Document d : list)
            items.add(xdm(d));
        return new XdmValue(items);
    }

    /** The root element of xml, parsed. */
    private XdmNode element(String xml) throws Exception {
        return processor().newDocumentBuilder().build(new StreamSource(new StringReader(xml))).children().iterator().next();
    }

    private List<Document> under(String prefix) {
        List<Document> found = new ArrayList<Document>();
        for (String uri : uris(prefix))
            found.add(docs.get(uri));
        return found;
    }

    /** The child elements named local (any name when null). */
    private static List<Element> kids(Node parent, String local) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (local == null || local.equals(n.getLocalName())))
                found.add((Element) n);
        return found;
    }

    private static String text(Node parent, String local) {
        List<Element> found = kids(parent, local);
        return found.isEmpty() ? "" : found.get(0).getTextContent();
    }

    /** A copy of src in the tig namespace under doc, named local; MVDynamic-array-descriptor becomes tig:dynamic-array, its content kept as it is. */
    private Element tigCopy(Document doc, Element src, String local) {
        boolean array = "MVDynamic-array-descriptor".equals(src.getLocalName());
        Element e = doc.createElementNS(tig(), "tig:" + (array ? "dynamic-array" : local));
        NamedNodeMap attributes = src.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            if (array || !"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                e.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
        }
        for (Node n = src.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (array)
                e.appendChild(doc.importNode(n, true));
            else if (n instanceof Element)
                e.appendChild(tigCopy(doc, (Element) n, n.getLocalName()));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                e.appendChild(doc.createTextNode(n.getNodeValue()));
        }
        return e;
    }

    private Document copy(String uri, String what) {
        Document d = docs.get(uri);
        if (d == null)
            throw new IllegalArgumentException(what + " does not exist");
        return (Document) d.cloneNode(true);
    }

    // ---------------------------------------------------------------- functions

    private interface Body {
        XdmValue call(XdmValue[] a) throws Exception;
    }

    private static String str(XdmValue v) {
        return v.size() == 0 ? "" : v.itemAt(0).getStringValue();
    }

    private static boolean bool(XdmValue v) {
        return v.size() > 0 && ("true".equals(str(v)) || "1".equals(str(v)));
    }

    private static List<String> strs(XdmValue v) {
        List<String> list = new ArrayList<String>();
        for (XdmItem item : v)
            list.add(item.getStringValue());
        return list;
    }

    private static XdmValue yes() {
        return new XdmAtomicValue(true);
    }

    private Processor processor() {
        if (processor != null)
            return processor;
        tig = tig();
        processor = new Processor(false);
        defineStoreFunctions();
        defineWebServiceFunctions();
        defineMvFunctions();
        defineDataSourceFunctions();
        return processor;
    }

    private void define(String ns, String name, int arity, Body body) {
        define(ns, name, arity, arity, body);
    }

    private void define(String ns, String name, int min, int max, Body body) {
        processor.registerExtensionFunction(new ExtensionFunctionDefinition() {
            public StructuredQName getFunctionQName() {
                return new StructuredQName("", ns, name);
            }

            public int getMinimumNumberOfArguments() {
                return min;
            }

            public int getMaximumNumberOfArguments() {
                return max;
            }

            public SequenceType[] getArgumentTypes() {
                SequenceType[] types = new SequenceType[max];
                Arrays.fill(types, SequenceType.ANY_SEQUENCE);
                return types;
            }

            public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
                return SequenceType.ANY_SEQUENCE;
            }

            public boolean hasSideEffects() {
                return true;
            }

            public ExtensionFunctionCall makeCallExpression() {
                return new ExtensionFunctionCall() {
                    public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                        XdmValue[] a = new XdmValue[arguments.length];
                        for (int i = 0; i < a.length; i++)
                            a[i] = XdmValue.wrap(arguments[i].materialize());
                        try {
                            return body.call(a).getUnderlyingValue();
                        } catch (XPathException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new XPathException(e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }
                };
            }
        });
    }

    /** tig: documents, collections, users, groups, data sources, configuration and logs. */
    private void defineStoreFunctions() {
        String t = tig;
        define(t, "doc", 1, a -> {
            Document d = lookup(str(a[0]));
            return d == null ? XdmEmptySequence.getInstance() : xdm(d);
        });
        define(t, "collection", 1, a -> xdm(under(str(a[0]) + "/")));
        define(t, "document-exists", 1, a -> new XdmAtomicValue(lookup(str(a[0])) != null));
        define(t, "collection-exists", 1, a -> new XdmAtomicValue(collections.contains(str(a[0]))));
        define(t, "insert-document", 2, 3, a -> {
            String uri = str(a[0]);
            if (collections.contains(uri))
                uri += "/document" + ++generated;
            else if (lookup(uri) != null && !(a.length > 2 && bool(a[2])))
                throw new IllegalArgumentException("The document " + uri + " already exists");
            docs.put(uri, dom(a[1]));
            return new XdmAtomicValue(uri);
        });
        define(t, "replace-document", 2, a -> {
            docs.put(str(a[0]), dom(a[1]));
            return yes();
        });
        define(t, "delete-document", 1, a -> new XdmAtomicValue(docs.remove(str(a[0])) != null));
        define(t, "clear-collection", 1, a -> {
            docs.keySet().removeAll(uris(str(a[0]) + "/"));
            return yes();
        });
        define(t, "create-database", 2, a -> {
            docs.put(ADMIN + "database/" + str(a[0]),
                parse(tigRoot("database") + el("name", str(a[0])) + el("description", str(a[1])) + "</tig:database>"));
            return yes();
        });
        define(t, "create-collection", 5, a -> new XdmAtomicValue(collections.add("tig:///" + str(a[2]) + "/" + str(a[1]))));
        define(t, "create-user", 7, a -> {
            if (users.containsKey(str(a[0])))
                throw new IllegalArgumentException("The user " + str(a[0]) + " already exists");
            User u = new User();
            u.name = str(a[1]).isEmpty() ? str(a[0]) : str(a[1]);
            u.password = str(a[2]);
            u.groups.addAll(strs(a[6]));
            users.put(str(a[0]), u);
            log("info", "User " + str(a[0]) + " created");
            return yes();
        });
        define(t, "alter-user", 6, a -> {
            User u = user(str(a[0]));
            u.name = str(a[1]).isEmpty() ? str(a[0]) : str(a[1]);
            if (a[2].size() > 0)
                u.password = str(a[2]);
            return yes();
        });
        define(t, "drop-user", 1, a -> {
            if (users.remove(str(a[0])) != null)
                log("info", "User " + str(a[0]) + " dropped");
            return yes();
        });
        define(t, "list-users", 0, a -> {
            List<Document> list = new ArrayList<Document>();
            for (String login : users.keySet())
                list.add(userDoc(login));
            return xdm(list);
        });
        define(t, "create-group", 2, a -> {
            if (groups.containsKey(str(a[0])))
                throw new IllegalArgumentException("The group " + str(a[0]) + " already exists");
            groups.put(str(a[0]), str(a[1]).isEmpty() ? str(a[0]) : str(a[1]));
            return yes();
        });
        define(t, "alter-group", 2, a -> {
            if (!groups.containsKey(str(a[0])))
                throw new IllegalArgumentException("The group " + str(a[0]) + " does not exist");
            groups.put(str(a[0]), str(a[1]).isEmpty() ? str(a[0]) : str(a[1]));
            return yes();
        });
        define(t, "drop-group", 1, a -> {
            groups.remove(str(a[0]));
            for (User u : users.values())
                u.groups.remove(str(a[0]));
            return yes();
        });
        define(t, "list-groups", 0, a -> {
            List<Document> list = new ArrayList<Document>();
            for (String name : groups.keySet())
                list.add(lookup(ADMIN + "group/" + name));
            return xdm(list);
        });
        define(t, "add-user-to-groups", 2, a -> {
            for (String g : strs(a[1])) {
                if (!groups.containsKey(g))
                    throw new IllegalArgumentException("The group " + g + " does not exist");
                user(str(a[0])).groups.add(g);
            }
            return yes();
        });
        define(t, "remove-user-from-groups", 2, a -> {
            user(str(a[0])).groups.removeAll(strs(a[1]));
            return yes();
        });
        define(t, "create-data-source", 4, a -> dataSource(a, false));
        define(t, "alter-data-source", 4, a -> dataSource(a, true));
        define(t, "list-data-sources", 0, a -> xdm(under(DATASOURCE)));
        define(t, "drop-data-source", 1, a -> {
            if (docs.remove(DATASOURCE + str(a[0])) != null)
                log("info", "Data source " + str(a[0]) + " dropped");
            return yes();
        });
        define(t, "get-server-configuration", 0, a -> {
            Map<String, Map<String, Map<String, StringBuilder>>> tree = new LinkedHashMap<String, Map<String, Map<String, StringBuilder>>>();
            for (Map.Entry<String, String> p : properties.entrySet()) {
                String[] k = p.getKey().split("/");
                tree.computeIfAbsent(k[0], x -> new LinkedHashMap<String, Map<String, StringBuilder>>())
                    .computeIfAbsent(k[1], x -> new LinkedHashMap<String, StringBuilder>())
                    .computeIfAbsent(k[2], x -> new StringBuilder())
                    .append("<tig:property name=\"").append(esc(k[3])).append("\" value=\"").append(esc(p.getValue())).append("\"/>");
            }
            StringBuilder xml = new StringBuilder(tigRoot("configuration"));
            for (Map.Entry<String, Map<String, Map<String, StringBuilder>>> root : tree.entrySet()) {
                xml.append("<tig:root id=\"").append(esc(root.getKey())).append("\">");
                for (Map.Entry<String, Map<String, StringBuilder>> conf : root.getValue().entrySet()) {
                    xml.append("<tig:configurable id=\"").append(esc(conf.getKey())).append("\">");
                    for (Map.Entry<String, StringBuilder> instance : conf.getValue().entrySet())
                        xml.append("<tig:instance id=\"").append(esc(instance.getKey())).append("\">").append(instance.getValue()).append("</tig:instance>");
                    xml.append("</tig:configurable>");
                }
                xml.append("</tig:root>");
            }
            return xdm(parse(xml.append("</tig:configuration>").toString()));
        });
        define(t, "set-server-property", 2, a -> {
            if (str(a[0]).split("/").length != 4)
                throw new IllegalArgumentException("Invalid server property " + str(a[0]));
            properties.put(str(a[0]), str(a[1]));
            log("info", "Server property " + str(a[0]) + " changed");
            return yes();
        });
        define(t, "stop-plugin", 1, a -> {
            if (http != null)
                http.stop();
            http = null;
            log("info", "Plug-in " + str(a[0]) + " stopped");
            return yes();
        });
        define(t, "start-plugin", 1, a -> {
            startHttp();
            log("info", "Plug-in " + str(a[0]) + " started on port " + httpPort);
            return yes();
        });
        define(t, "clear-log", 1, a -> {
            if ("WebservicesLog".equals(str(a[0])))
                log.clear();
            return yes();
        });
    }

    private User user(String login) {
        User u = users.get(login);
        if (u == null)
            throw new IllegalArgumentException("The user " + login + " does not exist");
        return u;
    }

    /** (name, type, instance-data, description); alter keeps the mapped functions. */
    private XdmValue dataSource(XdmValue[] a, boolean alter) throws Exception {
        String uri = DATASOURCE + str(a[0]);
        Document old = docs.get(uri);
        if (alter == (old == null))
            throw new IllegalArgumentException("The data source " + str(a[0]) + (alter ? " does not exist" : " already exists"));
        Document d = parse(tigRoot("data-source") + el("name", str(a[0])) + el("type", str(a[1])) + el("description", str(a[3]))
            + "<tig:instance-data/></tig:data-source>");
        Element instance = kids(d.getDocumentElement(), "instance-data").get(0);
        for (Element e : kids(dom(a[2]).getDocumentElement(), null))
            instance.appendChild(tigCopy(d, e, e.getLocalName()));
        if (old != null)
            for (Element f : kids(kids(old.getDocumentElement(), "instance-data").get(0), "function-descriptor"))
                instance.appendChild(d.importNode(f, true));
        docs.put(uri, d);
        log("info", "Data source " + str(a[0]) + (alter ? " altered" : " created"));
        return yes();
    }

    /** ws: the web service contexts. */
    private void defineWebServiceFunctions() {
        define(WS_NS, "create-webservice", 9, a -> {
            String name = str(a[0]);
            if (docs.containsKey(WSCONTEXT + name))
                throw new IllegalArgumentException("The web service " + name + " already exists");
            StringBuilder xml = new StringBuilder(tigRoot("webservice")).append(el("name", name)).append(el("url", str(a[1])))
                .append(el("rest", Boolean.toString(bool(a[2])))).append(el("http-get", Boolean.toString(bool(a[3]))))
                .append(el("http-post", Boolean.toString(bool(a[4])))).append(el("http-put", Boolean.toString(bool(a[5]))))
                .append(el("http-delete", Boolean.toString(bool(a[6])))).append(el("embed-wsdl-imports", Boolean.toString(bool(a[7]))));
            if (a[8].size() > 0 && a[8].itemAt(0).isNode())
                xml.append("<tig:policy>").append(serialize((XdmNode) a[8].itemAt(0))).append("</tig:policy>");
            docs.put(WSCONTEXT + name, parse(xml.append("</tig:webservice>").toString()));
            log("info", "Web service " + name + " created at /" + str(a[1]));
            return yes();
        });
        define(WS_NS, "drop-webservice", 1, a -> {
            if (docs.remove(WSCONTEXT + str(a[0])) != null)
                log("info", "Web service " + str(a[0]) + " dropped");
            return yes();
        });
        define(WS_NS, "list-webservices", 0, a -> {
            List<XdmItem> names = new ArrayList<XdmItem>();
            for (Document d : under(WSCONTEXT))
                names.add(new XdmAtomicValue(text(d.getDocumentElement(), "name")));
            return new XdmValue(names);
        });
        define(WS_NS, "create-webservice-operation", 4, a -> {
            Document d = copy(WSCONTEXT + str(a[0]), "The web service " + str(a[0]));
            removeOperation(d, str(a[1]));
            Element op = (Element) d.getDocumentElement().appendChild(d.createElementNS(tig, "tig:webservice-operation"));
            String[] parts = { "name", str(a[1]), "function", str(a[2]), "content-type", str(a[3]) };
            for (int i = 0; i < parts.length; i += 2)
                op.appendChild(d.createElementNS(tig, "tig:" + parts[i])).setTextContent(parts[i + 1]);
            docs.put(WSCONTEXT + str(a[0]), d);
            log("info", "Web service " + str(a[0]) + " operation " + str(a[1]) + " created");
            return yes();
        });
        define(WS_NS, "list-webservice-operations", 1, a -> {
            Document d = docs.get(WSCONTEXT + str(a[0]));
            if (d == null)
                return XdmEmptySequence.getInstance();
            StringBuilder xml = new StringBuilder("<webservice-operations>");
            for (Element op : kids(d.getDocumentElement(), "webservice-operation"))
                xml.append("<webservice-operation name=\"").append(esc(text(op, "name"))).append("\"/>");
            return element(xml.append("</webservice-operations>").toString());
        });
        define(WS_NS, "drop-webservice-operation", 2, a -> {
            if (a[1].size() == 0 || !docs.containsKey(WSCONTEXT + str(a[0])))
                return new XdmAtomicValue(false);
            Document d = copy(WSCONTEXT + str(a[0]), "The web service " + str(a[0]));
            removeOperation(d, str(a[1]));
            docs.put(WSCONTEXT + str(a[0]), d);
            log("info", "Web service " + str(a[0]) + " operation " + str(a[1]) + " dropped");
            return yes();
        });
        define(WS_NS, "list-webservice-cache", 0, a -> xdm(under(WSCONTEXT)));
    }

    private static void removeOperation(Document d, String name) {
        for (Element op : kids(d.getDocumentElement(), "webservice-operation"))
            if (text(op, "name").equals(name))
                d.getDocumentElement().removeChild(op);
    }

    /** mv: (module xdms:modules:mv) calls on the MV server through the MV client. */
    private void defineMvFunctions() {
        define(MV_NS, "test-connection", 7, a -> new XdmAtomicValue(Boolean.toString(testConnection(a[0], a[1], a[2], a[3], a[4], a[5], a[6]))));
        define(MV_NS, "is-connection-pooling-supported", 5, a -> yes());
        define(MV_NS, "test-connection-with-pooling-support", 7, a -> {
            XdmNode result = element("<result><connected>" + testConnection(a[0], a[1], a[2], a[3], a[4], a[5], a[6])
                + "</connected><pooling>true</pooling></result>");
            List<XdmItem> items = new ArrayList<XdmItem>();
            for (XdmNode n : result.children())
                items.add(n);
            return new XdmValue(items);
        });
        define(MV_NS, "list-attribute-defining-items", 9, a -> {
            Set<String> defined = new TreeSet<String>();
            MVConnection c = null;
            try {
                c = mv(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
                MVResultSet rows = c.createStatement().executeQuery("MVAPI.LISTADI" + AM + "QUERY" + AM + str(a[7]) + AM);
                while (rows.next())
                    defined.add(rows.getString(1));
            } catch (Exception e) {
                return new XdmAtomicValue("Error: " + e.getMessage());
            } finally {
                close(c);
            }
            Matcher names = Pattern.compile("\"([^\"]*)\"").matcher(str(a[8]));
            List<String> found = new ArrayList<String>();
            while (names.find()) {
                if (!defined.contains(names.group(1)))
                    return new XdmAtomicValue("Error: ADI " + names.group(1) + " is not defined in file " + str(a[7]));
                found.add(names.group(1));
            }
            return new XdmAtomicValue(String.join(" ", found));
        });
        define(MV_NS, "list-subroutines", 9, a -> {
            MVConnection c = mv(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
            try {
                MVResultSet rows = c.createStatement().executeQuery("MVAPI.LISTSUBS" + AM + str(a[7]) + AM + bool(a[8]));
                while (rows.next())
                    if (rows.getString(1).equalsIgnoreCase(str(a[7])))
                        return element("<subroutine><name>" + esc(rows.getString(1)) + "</name><precision>" + esc(rows.getString(4))
                            + "</precision><arguments>" + esc(rows.getString(5)) + "</arguments></subroutine>");
                return XdmEmptySequence.getInstance();
            } finally {
                close(c);
            }
        });
        define(MV_NS, "dynamic-array-to-xml", 2, a -> element(dynamicArrayToXml(dom(a[0]).getDocumentElement(), str(a[1]))));
    }

    /** The arguments host, port, ssl, user, password, account, account password in that order. */
    private static MVConnection mv(XdmValue host, XdmValue port, XdmValue ssl, XdmValue user, XdmValue password, XdmValue account,
        XdmValue accountPassword) throws Exception {
        MVConnection c = new MVConnection(str(host), Integer.parseInt(str(port).trim()), str(user), str(password), bool(ssl), false);
        try {
            if (!str(account).isEmpty())
                c.logTo(str(account), str(accountPassword));
        } catch (Exception e) {
            close(c);
            throw e;
        }
        return c;
    }

    /** Arguments host, port, user, password, account, account password, ssl. */
    private boolean testConnection(XdmValue host, XdmValue port, XdmValue user, XdmValue password, XdmValue account, XdmValue accountPassword,
        XdmValue ssl) {
        try {
            close(mv(host, port, ssl, user, password, account, accountPassword));
            return true;
        } catch (Exception e) {
            log("warning", "MV connection test to " + str(host) + ":" + str(port) + " failed: " + e.getMessage());
            return false;
        }
    }

    private static void close(MVConnection c) {
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
            // closing anyway
        }
    }

    /**
     * &lt;NAME&gt;&lt;ATTR&gt;v&lt;/ATTR&gt;... then per multi-value group one &lt;GROUP&gt; per value position
     * holding its &lt;VALUE&gt;s and, per sub-value group, one &lt;SUBGROUP&gt; per sub-value position holding
     * its &lt;SUBVALUE&gt;s&lt;/NAME&gt;; no namespace, no attributes.
     */
    private static String dynamicArrayToXml(Element descriptor, String data) {
        String[] fields = data.split(AM, -1);
        String name = descriptor.getAttribute("name");
        StringBuilder xml = new StringBuilder("<").append(name).append('>');
        for (Element a : kids(descriptor, "attribute"))
            tag(xml, a, field(fields, a));
        for (Element group : kids(descriptor, "multi-value")) {
            List<Element> all = new ArrayList<Element>(kids(group, "value"));
            for (Element sub : kids(group, "multi-sub-value"))
                all.addAll(kids(sub, "sub-value"));
            int count = 0;
            for (Element v : all)
                count = Math.max(count, positions(field(fields, v), "\u00fd"));
            for (int p = 0; p < count; p++) {
                xml.append('<').append(group.getAttribute("name")).append('>');
                for (Element v : kids(group, "value"))
                    tag(xml, v, part(field(fields, v), "\u00fd", p));
                for (Element sub : kids(group, "multi-sub-value")) {
                    int subCount = 0;
                    for (Element s : kids(sub, "sub-value"))
                        subCount = Math.max(subCount, positions(part(field(fields, s), "\u00fd", p), "\u00fc"));
                    for (int q = 0; q < subCount; q++) {
                        xml.append('<').append(sub.getAttribute("name")).append('>');
                        for (Element s : kids(sub, "sub-value"))
                            tag(xml, s, part(part(field(fields, s), "\u00fd", p), "\u00fc", q));
                        xml.append("</").append(sub.getAttribute("name")).append('>');
                    }
                }
                xml.append("</").append(group.getAttribute("name")).append('>');
            }
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static void tag(StringBuilder xml, Element attribute, String value) {
        String name = attribute.getAttribute("name");
        xml.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static String field(String[] fields, Element attribute) {
        int n = Integer.parseInt(attribute.getAttribute("attribute-number").isEmpty() ? "0" : attribute.getAttribute("attribute-number"));
        return n >= 1 && n <= fields.length ? fields[n - 1] : "";
    }

    private static int positions(String text, String mark) {
        return text.isEmpty() ? 0 : text.split(mark, -1).length;
    }

    private static String part(String text, String mark, int index) {
        String[] parts = text.split(mark, -1);
        return index < parts.length ? parts[index] : "";
    }

    /** mv: of the modules xdms:data-sources:&lt;ds&gt;:mv: the functions mapped into a data source. */
    private void defineDataSourceFunctions() {
        for (String kind : new String[] { "subroutine", "query" }) {
            define(DS_NS, "map-" + kind, 1, a -> {
                Document d = copy(DATASOURCE + currentDs, "The data source " + currentDs);
                Element function = dom(a[0]).getDocumentElement();
                Element instance = kids(d.getDocumentElement(), "instance-data").get(0);
                removeFunction(instance, function.getAttribute("name"));
                instance.appendChild(tigCopy(d, function, "function-descriptor"));
                docs.put(DATASOURCE + currentDs, d);
                log("info", "Function " + function.getAttribute("name") + " mapped to " + kind + " "
                    + function.getAttribute(kind.equals("query") ? "file" : "subroutine") + " in data source " + currentDs);
                return yes();
            });
            define(DS_NS, "unmap-" + kind, 1, a -> {
                if (!docs.containsKey(DATASOURCE + currentDs))
                    return new XdmAtomicValue(false);
                Document d = copy(DATASOURCE + currentDs, "The data source " + currentDs);
                removeFunction(kids(d.getDocumentElement(), "instance-data").get(0), str(a[0]));
                docs.put(DATASOURCE + currentDs, d);
                return yes();
            });
        }
        define(DS_NS, "create-dynamic-array", 2, a -> dynamicArray(str(a[0]), null, a[1]));
        define(DS_NS, "alter-dynamic-array", 3, a -> dynamicArray(str(a[0]), str(a[1]), a[2]));
        define(DS_NS, "drop-dynamic-array", 2, a -> dynamicArray(str(a[0]), str(a[1]), null));
    }

    private static void removeFunction(Element instance, String name) {
        for (Element f : kids(instance, "function-descriptor"))
            if (f.getAttribute("name").equals(name))
                instance.removeChild(f);
    }

    /** Removes the array named old (or the one named like the new one) from function fn, then adds the new one, if any. */
    private XdmValue dynamicArray(String fn, String old, XdmValue descriptor) throws Exception {
        Document d = copy(DATASOURCE + currentDs, "The data source " + currentDs);
        Element function = null;
        for (Element f : kids(kids(d.getDocumentElement(), "instance-data").get(0), "function-descriptor"))
            if (f.getAttribute("name").equals(fn))
                function = f;
        if (function == null)
            throw new IllegalArgumentException("The function " + fn + " is not mapped in data source " + currentDs);
        Element array = descriptor == null ? null : tigCopy(d, dom(descriptor).getDocumentElement(), "dynamic-array");
        for (Element e : kids(function, "dynamic-array"))
            if (e.getAttribute("name").equals(old) || (array != null && e.getAttribute("name").equals(array.getAttribute("name"))))
                function.removeChild(e);
        if (array != null)
            function.appendChild(array);
        docs.put(DATASOURCE + currentDs, d);
        return yes();
    }
}
