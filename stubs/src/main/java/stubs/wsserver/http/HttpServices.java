// Stand-in for the web services server's HTTP side: serves the WSDL of each stored web service and
// runs its operations (MV subroutines and AQL queries) on the MV stand-in, over SOAP 1.1 or REST.
package stubs.wsserver.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.drabenix.server.datasources.mv.util.MVEncryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.wsserver.ServiceStore;

/** The web services of the store, served over HTTP on localhost. */
public class HttpServices {
    private static final String WSCONTEXT = "tig:///admin/wscontext/";
    private static final String DATASOURCE = "tig:///admin/datasource/";
    private static final String SECURITY = "WebservicesConfiguration/Globals/http-security/";
    private static final String TNS = "http://localhost/ws/";
    private static final String AM = DynArray.AM, VM = DynArray.VM, SVM = DynArray.SVM;
    private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String ENVELOPE = XML_DECL
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
    private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";
    private static final String[] VERBS = { "Get", "Post", "Put", "Delete" };

    private final ServiceStore store;
    private HttpServer server;
    private ExecutorService pool;

    public HttpServices(ServiceStore store) {
        this.store = store;
    }

    public synchronized void start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        boolean soap = false, json = false;
        String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept")).toLowerCase();
        try {
            if (!authorized(ex)) {
                return;
            }
            String path = trim(ex.getRequestURI().getPath());
            Element ws = null;
            String endpoint = "";
            for (String uri : store.uris(WSCONTEXT)) {
                Document d = store.document(uri);
                if (d == null) {
                    continue;
                }
                String ep = trim(text(d.getDocumentElement(), "url"));
                ep = ep.isEmpty() ? text(d.getDocumentElement(), "name") : ep;
                String lp = path.toLowerCase(), le = ep.toLowerCase();
                if ((lp.equals(le) || lp.startsWith(le + "/")) && (ws == null || ep.length() > endpoint.length())) {
                    ws = d.getDocumentElement();
                    endpoint = ep;
                }
            }
            if (ws == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "No web service at /" + path);
                return;
            }
            String service = text(ws, "name");
            String rest = trim(path.substring(endpoint.length()));
            String query = ex.getRequestURI().getRawQuery();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + endpoint;
            if (ex.getRequestMethod().equals("GET") && rest.isEmpty() && "wsdl".equalsIgnoreCase(query)) {
                send(ex, 200, "text/xml; charset=UTF-8", wsdl(ws, base));
                return;
            }

            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, Object> in = new LinkedHashMap<>();
            String opName, id = "";
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            soap = body.startsWith("<");
            if (soap && !ctype.contains("xml")) {
                send(ex, 415, "text/plain; charset=UTF-8", "A SOAP envelope must be sent as XML, not " + ctype);
                return;
            }
            if (soap) {
                Element call = null;
                for (Element e : kids(Tree.parseXml(body), "Body")) {
                    call = first(e);
                }
                String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
                opName = call != null ? Tree.local(call) : action;
                for (Element c = call == null ? null : first(call); c != null; c = next(c)) {
                    in.put(Tree.local(c), Tree.of(c));
                }
            } else {
                String[] seg = rest.split("/", 2);
                opName = seg[0];
                id = seg.length > 1 ? seg[1] : "";
                form(query, in);
                if (ctype.contains("json")) {
                    for (Tree t : Tree.parseRequest(body).kids) {
                        in.put(t.name, t.kids.isEmpty() ? t.text : t);
                    }
                } else {
                    form(body, in);
                }
                if (id.isEmpty() && in.get("id") instanceof String) {
                    id = (String) in.get("id");
                }
            }

            Op op = null;
            for (Element o : kids(ws, "webservice-operation")) {
                if (text(o, "name").equals(opName) || op == null && text(o, "name").equalsIgnoreCase(opName)) {
                    op = new Op(o, service);
                }
            }
            json = !soap && (accept.contains("json") || !accept.contains("xml") && op != null && op.ctype.toLowerCase().contains("json"));
            if (op == null) {
                throw new IllegalArgumentException("Unknown operation " + opName + " of web service " + service);
            }
            store.log("info", "Web service " + service + " operation " + op.name + " called (" + (soap ? "SOAP" : ex.getRequestMethod()) + ")");
            Tree reply = call(op, service, in, id);
            if (soap) {
                send(ex, 200, type(op.ctype, false), ENVELOPE + reply.toXml(TNS + service) + ENVELOPE_END);
            } else {
                send(ex, 200, type(op.ctype, json), json ? reply.toJson() : XML_DECL + reply.toXml(null));
            }
        } catch (Exception e) {
            String msg = e instanceof MVException ? ((MVException) e).getErrorMessage() : e.getMessage();
            msg = msg == null ? e.toString() : msg;
            store.log("error", "Web service call " + ex.getRequestURI() + " failed: " + msg);
            if (soap) {
                send(ex, 500, "text/xml; charset=UTF-8", ENVELOPE + "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                        + Tree.esc(msg) + "</faultstring></soapenv:Fault>" + ENVELOPE_END);
            } else if (json) {
                send(ex, 500, "application/json; charset=UTF-8", new Tree("error", msg).toJson());
            } else {
                send(ex, 500, "text/xml; charset=UTF-8", XML_DECL + new Tree("error", msg).toXml(null));
            }
        } finally {
            ex.close();
        }
    }

    /** With HTTP security enabled, answers 401 unless the request carries a server user (Basic). */
    private boolean authorized(HttpExchange ex) throws IOException {
        if (!"true".equalsIgnoreCase(store.property(SECURITY + "enabled"))) {
            return true;
        }
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            String up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int c = up.indexOf(':');
            if (c >= 0 && store.authenticate(up.substring(0, c), up.substring(c + 1))) {
                return true;
            }
        }
        String realm = store.property(SECURITY + "realm");
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + (realm == null ? "WWW" : realm) + "\"");
        send(ex, 401, "text/plain; charset=UTF-8", "Authentication required");
        return false;
    }

    private static void form(String s, Map<String, Object> in) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                in.put(Tree.decode(kv.substring(0, e)), Tree.decode(kv.substring(e + 1)));
            }
        }
    }

    private static String type(String ctype, boolean json) {
        boolean own = ctype.contains("/") && ctype.toLowerCase().contains("json") == json;
        return (own ? ctype : json ? "application/json" : "text/xml") + "; charset=UTF-8";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- operations ----

    /** A web service operation with its mapped function descriptor (null when none is stored). */
    private final class Op {
        final String name, ctype, dataSource;
        Element fd;

        Op(Element o, String service) {
            name = text(o, "name");
            ctype = text(o, "content-type");
            String fn = text(o, "function");
            int s = fn.indexOf("data-sources:") + "data-sources:".length(), e = fn.lastIndexOf(":mv:");
            dataSource = e > s ? fn.substring(s, e) : fn;
            Document d = store.document(DATASOURCE + dataSource);
            Element inst = d == null ? null : kid(d.getDocumentElement(), "instance-data");
            for (Element f : inst == null ? List.<Element>of() : kids(inst, "function-descriptor")) {
                if (f.getAttribute("name").equals(service + "-" + name)) {
                    fd = f;
                }
            }
        }

        boolean aql() {
            return fd != null && "true".equals(fd.getAttribute("isAQL"));
        }

        /** The stored array of an argument's input or output binding, or null for a simple one. */
        DynArray array(Element io) {
            String n = io == null ? "" : io.getAttribute("dynamic-array-name");
            for (Element d : n.isEmpty() ? List.<Element>of() : kids(fd, "dynamic-array")) {
                if (d.getAttribute("name").equals(n)) {
                    return new DynArray(d);
                }
            }
            return null;
        }

        /** The output ADIs and their aliases (AQL). */
        Map<String, String> outputs(String attributes) {
            Element aql = kid(fd, "aql");
            Map<String, String> alias = new HashMap<>(), out = new LinkedHashMap<>();
            for (Element m : kids(aql, "adi-mapping")) {
                alias.put(text(m, "adi-name"), text(m, "adi-alias"));
            }
            String list = attributes.isBlank() ? text(aql, "output-criteria") : attributes.replace(',', ' ');
            for (String a : list.trim().split("\\s+")) {
                if (!a.isEmpty()) {
                    out.put(a, alias.getOrDefault(a, a));
                }
            }
            return out;
        }
    }

    private Tree call(Op op, String service, Map<String, Object> in, String id) throws Exception {
        if (op.fd == null) {
            throw new IllegalStateException("No function " + service + "-" + op.name + " is mapped in data source " + op.dataSource);
        }
        Element inst = (Element) op.fd.getParentNode();
        String port = text(inst, "database-port");
        MVConnection c = new MVConnection(text(inst, "database-host").isEmpty() ? "localhost" : text(inst, "database-host"),
                port.isEmpty() ? 9000 : Integer.parseInt(port), text(inst, "user-name"), clear(text(inst, "password")), false, false);
        Tree reply = new Tree(op.name + "Response");
        try {
            c.logTo(op.fd.getAttribute("account"), clear(op.fd.getAttribute("password")));
            MVStatement st = c.createStatement();
            List<Element> args = kids(op.fd, "argument");
            if (op.aql()) {
                Element aql = kid(op.fd, "aql");
                String sel = text(aql, "selection-criteria"), sort = text(aql, "sort-criteria");
                for (Element a : args) {
                    sel = sel.replace(SVM + "$" + a.getAttribute("name") + SVM, string(in.get(a.getAttribute("name"))));
                }
                Map<String, String> outs = op.outputs(string(in.get("attributes")));
                String cmd = "LIST " + text(aql, "file") + (sel.isEmpty() ? "" : " " + sel) + (sort.isEmpty() ? "" : " " + sort)
                        + (outs.isEmpty() ? "" : " " + String.join(" ", outs.keySet()));
                MVResultSet rs = st.executeQuery("MVAPI.AQL" + AM + cmd);
                List<String> names = new ArrayList<>(outs.values());
                while (rs.next()) {
                    String[] f = rs.getCurrentRow().split(AM, -1);
                    if (!id.isEmpty() && !id.equals(f[0])) {
                        continue;
                    }
                    Tree row = reply.add(new Tree("record"));
                    row.attrs.put("id", f[0]);
                    for (int i = 0; i < names.size(); i++) {
                        for (String v : (i + 1 < f.length ? f[i + 1] : "").split(VM, -1)) {
                            row.add(new Tree(names.get(i), v));
                        }
                    }
                }
                rs.close();
            } else {
                StringBuilder cmd = new StringBuilder("MVAPI.CALLSUB").append(AM).append(op.fd.getAttribute("subroutine"));
                for (Element a : args) {
                    Element input = kid(a, "input");
                    Object v = input == null ? null : in.get(a.getAttribute("name"));
                    DynArray d = op.array(input);
                    // CALLSUB arguments travel URL-encoded, so a dynamic array keeps its marks
                    cmd.append(AM).append(URLEncoder.encode(d == null ? string(v) : mv(d, v), StandardCharsets.UTF_8));
                }
                MVResultSet rs = st.executeQuery(cmd.toString());
                String[] f = rs.next() ? rs.getCurrentRow().split(AM, -1) : new String[0];
                rs.close();
                for (int i = 0; i < args.size(); i++) {
                    Element output = kid(args.get(i), "output");
                    if (output != null) {
                        String v = i < f.length ? Tree.decode(f[i]) : "";
                        DynArray d = op.array(output);
                        reply.add(d != null ? d.toTree(v) : new Tree(args.get(i).getAttribute("name"), v));
                    }
                }
            }
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                // the call's own answer or error counts
            }
        }
        return reply;
    }

    /** A dynamic-array input as MV data: XML or JSON is converted through the array, other text is taken as is. */
    private static String mv(DynArray d, Object v) throws Exception {
        if (v instanceof Tree && !((Tree) v).kids.isEmpty()) {
            return d.toMv((Tree) v);
        }
        String t = string(v).trim();
        return t.startsWith("<") || t.startsWith("{") || t.startsWith("[") ? d.toMv(Tree.parse(d.name, t)) : string(v);
    }

    private static String string(Object v) {
        return v == null ? "" : v instanceof Tree ? ((Tree) v).text : (String) v;
    }

    /** The clear text of a password the tool's cipher may have encrypted. */
    private static String clear(String s) {
        try {
            String c = MVEncryption.decrypt(s);
            return c == null ? s : c;
        } catch (Exception e) {
            return s;
        }
    }

    // ---- WSDL ----

    private String wsdl(Element ws, String base) {
        String s = text(ws, "name"), tns = TNS + s;
        boolean isRest = "true".equals(text(ws, "rest"));
        StringBuilder types = new StringBuilder(), messages = new StringBuilder(), portType = new StringBuilder();
        StringBuilder soapOps = new StringBuilder(), httpOps = new StringBuilder();
        Map<String, String> arrays = new LinkedHashMap<>();
        for (Element o : kids(ws, "webservice-operation")) {
            Op op = new Op(o, s);
            String n = Tree.esc(op.name);
            StringBuilder ins = new StringBuilder(), outs = new StringBuilder();
            Set<String> seen = new LinkedHashSet<>();
            for (Element a : op.fd == null ? List.<Element>of() : kids(op.fd, "argument")) {
                String an = Tree.esc(a.getAttribute("name"));
                Element input = kid(a, "input"), output = kid(a, "output");
                if (input != null && seen.add(an)) {
                    ins.append(element(an, op.array(input), arrays));
                }
                if (output != null && !op.aql()) {
                    DynArray d = op.array(output);
                    outs.append(element(d == null ? an : Tree.esc(d.name), d, arrays));
                }
            }
            if (op.aql()) {
                outs.append("<xs:element name=\"record\" minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>");
                for (String alias : op.outputs("").values()) {
                    outs.append("<xs:element name=\"").append(Tree.esc(alias)).append("\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>");
                }
                outs.append("</xs:sequence><xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:element>");
            }
            types.append("<xs:element name=\"").append(n).append("\"><xs:complexType><xs:sequence>").append(ins)
                    .append("</xs:sequence></xs:complexType></xs:element>");
            types.append("<xs:element name=\"").append(n).append("Response\"><xs:complexType><xs:sequence>").append(outs)
                    .append("</xs:sequence></xs:complexType></xs:element>");
            messages.append("<wsdl:message name=\"").append(n).append("Request\"><wsdl:part name=\"parameters\" element=\"tigws:")
                    .append(n).append("\"/></wsdl:message><wsdl:message name=\"").append(n)
                    .append("Response\"><wsdl:part name=\"parameters\" element=\"tigws:").append(n).append("Response\"/></wsdl:message>");
            portType.append("<wsdl:operation name=\"").append(n).append("\"><wsdl:input message=\"tigws:").append(n)
                    .append("Request\"/><wsdl:output message=\"tigws:").append(n).append("Response\"/></wsdl:operation>");
            soapOps.append("<wsdl:operation name=\"").append(n).append("\"><soap:operation soapAction=\"").append(n)
                    .append("\" style=\"document\"/><wsdl:input><soap:body use=\"literal\" namespace=\"").append(tns)
                    .append("\"/></wsdl:input><wsdl:output><soap:body use=\"literal\" namespace=\"").append(tns)
                    .append("\"/></wsdl:output></wsdl:operation>");
            httpOps.append("<wsdl:operation name=\"").append(n).append("\"><http:operation location=\"/").append(n)
                    .append("\"/><wsdl:input><mime:content type=\"application/x-www-form-urlencoded\"/></wsdl:input><wsdl:output><mime:content type=\"")
                    .append(op.ctype.toLowerCase().contains("json") ? "application/json" : "text/xml").append("\"/></wsdl:output></wsdl:operation>");
        }
        StringBuilder w = new StringBuilder(XML_DECL);
        w.append("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:http=\"http://schemas.xmlsoap.org/wsdl/http/\"")
                .append(" xmlns:mime=\"http://schemas.xmlsoap.org/wsdl/mime/\" xmlns:tigws=\"").append(tns)
                .append("\" targetNamespace=\"").append(tns).append("\" name=\"").append(Tree.esc(s)).append("\">");
        w.append("<wsdl:types><xs:schema targetNamespace=\"").append(tns).append("\" elementFormDefault=\"qualified\">").append(types);
        arrays.values().forEach(w::append);
        w.append("</xs:schema></wsdl:types>").append(messages);
        w.append("<wsdl:portType name=\"").append(Tree.esc(s)).append("PortType\">").append(portType).append("</wsdl:portType>");
        StringBuilder ports = new StringBuilder();
        if (!isRest) {
            w.append("<wsdl:binding name=\"").append(Tree.esc(s)).append("SoapBinding\" type=\"tigws:").append(Tree.esc(s))
                    .append("PortType\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>")
                    .append(soapOps).append("</wsdl:binding>");
            ports.append("<wsdl:port name=\"").append(Tree.esc(s)).append("SoapPort\" binding=\"tigws:").append(Tree.esc(s))
                    .append("SoapBinding\"><soap:address location=\"").append(Tree.esc(base)).append("\"/></wsdl:port>");
        } else {
            for (String verb : VERBS) {
                if (!"true".equals(text(ws, "http-" + verb.toLowerCase()))) {
                    continue;
                }
                String b = Tree.esc(s) + "Http" + verb;
                w.append("<wsdl:binding name=\"").append(b).append("Binding\" type=\"tigws:").append(Tree.esc(s))
                        .append("PortType\"><http:binding verb=\"").append(verb.toUpperCase()).append("\"/>").append(httpOps)
                        .append("</wsdl:binding>");
                ports.append("<wsdl:port name=\"").append(b).append("Port\" binding=\"tigws:").append(b)
                        .append("Binding\"><http:address location=\"").append(Tree.esc(base)).append("\"/></wsdl:port>");
            }
        }
        w.append("<wsdl:service name=\"").append(Tree.esc(s)).append("Service\">").append(ports).append("</wsdl:service>");
        return w.append("</wsdl:definitions>").toString();
    }

    /** An argument's schema element: xs:string, or the named type of its dynamic array (declared once). */
    private static String element(String name, DynArray d, Map<String, String> arrays) {
        if (d != null) {
            arrays.putIfAbsent(d.name, d.schema());
        }
        return "<xs:element name=\"" + name + "\" type=\"" + (d == null ? "xs:string" : "tigws:" + Tree.esc(d.name)) + "\"/>";
    }

    // ---- DOM helpers (elements are matched by local name) ----

    private static String trim(String p) {
        return p == null ? "" : p.trim().replaceAll("^/+|/+$", "");
    }

    private static Element first(Node n) {
        Node c = n.getFirstChild();
        while (c != null && !(c instanceof Element)) {
            c = c.getNextSibling();
        }
        return (Element) c;
    }

    private static Element next(Node n) {
        Node c = n.getNextSibling();
        while (c != null && !(c instanceof Element)) {
            c = c.getNextSibling();
        }
        return (Element) c;
    }

    private static List<Element> kids(Element e, String local) {
        List<Element> l = new ArrayList<>();
        for (Element c = e == null ? null : first(e); c != null; c = next(c)) {
            if (Tree.local(c).equals(local)) {
                l.add(c);
            }
        }
        return l;
    }

    private static Element kid(Element e, String local) {
        List<Element> l = kids(e, local);
        return l.isEmpty() ? null : l.get(0);
    }

    private static String text(Element e, String local) {
        Element k = kid(e, local);
        return k == null ? "" : Tree.of(k).text.trim();
    }
}
