// Stand-in for the web services server: a small element tree used for request values and replies,
// read from XML or the tool's JSON and written as XML or JSON.
package stubs.wsserver.http;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** A named node with text, attributes and child nodes. */
final class Tree {
    final String name;
    String text;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Tree> kids = new ArrayList<>();

    Tree(String name, String text) {
        this.name = name;
        this.text = text;
    }

    Tree(String name) {
        this(name, "");
    }

    Tree add(Tree t) {
        kids.add(t);
        return t;
    }

    /** The local name of a DOM node, whether or not it was parsed with namespaces. */
    static String local(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            l = l.substring(l.indexOf(':') + 1);
        }
        return l;
    }

    static Tree of(Element e) {
        Tree t = new Tree(local(e));
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                t.add(of((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        t.text = t.kids.isEmpty() ? text.toString() : "";
        return t;
    }

    /** Parses XML text; a stray '&' (the tool does not escape values) is read as a literal. */
    static Element parseXml(String xml) throws Exception {
        xml = xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** Reads a dynamic-array value given as XML or JSON text into a tree named name. */
    static Tree parse(String name, String s) throws Exception {
        s = s.trim();
        if (s.startsWith("<")) {
            return of(parseXml(s));
        }
        Tree t = new Tree(name);
        new Json(s, false).value(name, t);
        return t.kids.size() == 1 ? t.kids.get(0) : t;
    }

    /**
     * The fields of the tool's JSON request body. Quoted values are URL-decoded; unquoted values are
     * URL-decoded JSON and become child trees.
     */
    static Tree parseRequest(String body) throws Exception {
        Tree t = new Tree("request");
        new Json(body.trim(), true).value("request", t);
        return t.kids.isEmpty() ? t : t.kids.get(0);
    }

    String toXml(String xmlns) {
        StringBuilder sb = new StringBuilder("<").append(name);
        if (xmlns != null) {
            sb.append(" xmlns=\"").append(esc(xmlns)).append('"');
        }
        attrs.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
        sb.append('>').append(esc(text));
        for (Tree k : kids) {
            sb.append(k.toXml(null));
        }
        return sb.append("</").append(name).append('>').toString();
    }

    String toJson() {
        return "{" + quote(name) + " : " + jsonValue() + "}";
    }

    private String jsonValue() {
        if (kids.isEmpty() && attrs.isEmpty()) {
            return quote(text);
        }
        StringBuilder sb = new StringBuilder("{");
        attrs.forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(quote(k)).append(" : ").append(quote(v)));
        // children of one name become one field; several of a name become an array
        Map<String, List<Tree>> groups = new LinkedHashMap<>();
        for (Tree k : kids) {
            groups.computeIfAbsent(k.name, x -> new ArrayList<>()).add(k);
        }
        for (Map.Entry<String, List<Tree>> g : groups.entrySet()) {
            sb.append(sb.length() > 1 ? ", " : "").append(quote(g.getKey())).append(" : ");
            if (g.getValue().size() == 1) {
                sb.append(g.getValue().get(0).jsonValue());
            } else {
                sb.append('[');
                for (int i = 0; i < g.getValue().size(); i++) {
                    sb.append(i > 0 ? ", " : "").append(g.getValue().get(i).jsonValue());
                }
                sb.append(']');
            }
        }
        return sb.append('}').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A lenient JSON reader that adds each value to a parent tree (arrays as repeated children). */
    private static final class Json {
        private final String s;
        private final boolean request;
        private int i;
        private int depth;

        Json(String s, boolean request) {
            this.s = s;
            this.request = request;
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : '\0';
        }

        void value(String name, Tree parent) throws Exception {
            char c = peek();
            if (c == '{') {
                Tree t = parent.add(new Tree(name));
                i++;
                while (peek() != '}' && i < s.length()) {
                    String key = string();
                    if (peek() == ':') {
                        i++;
                    }
                    depth++;
                    value(key, t);
                    depth--;
                    if (peek() == ',') {
                        i++;
                    }
                }
                i++;
            } else if (c == '[') {
                i++;
                while (peek() != ']' && i < s.length()) {
                    value(name, parent);
                    if (peek() == ',') {
                        i++;
                    }
                }
                i++;
            } else if (c == '"') {
                String v = string();
                parent.add(new Tree(name, request && depth == 1 ? decode(v) : v));
            } else {
                int start = i;
                while (i < s.length() && ",}]".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                String v = s.substring(start, i).trim();
                if (request && depth == 1) {
                    v = decode(v);
                    if (v.startsWith("{") || v.startsWith("[")) {
                        new Json(v, false).value(name, parent);
                        return;
                    }
                }
                parent.add(new Tree(name, v.equals("null") ? "" : v));
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            if (peek() != '"') {
                return sb.toString();
            }
            for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    c = s.charAt(++i);
                    if (c == 'u' && i + 4 < s.length()) {
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    }
                }
                sb.append(c);
            }
            i++;
            return sb.toString();
        }
    }
}
