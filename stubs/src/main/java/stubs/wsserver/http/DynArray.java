// Stand-in for the web services server: converts between an MV dynamic array and its XML/JSON form
// through a stored dynamic-array descriptor.
package stubs.wsserver.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stored dynamic-array descriptor: attributes (level 1 items), multi-value groups holding values
 * (level 2) and multi-sub-value groups holding sub-values (level 3). Items carry an attribute number;
 * groups do not.
 */
final class DynArray {
    static final String AM = "\u00fe", VM = "\u00fd", SVM = "\u00fc";

    /** An item or a group of the descriptor. */
    private static final class Part {
        String name, type;
        int num, level;
        final List<Part> kids = new ArrayList<>();

        boolean group() {
            return num <= 0;
        }
    }

    final String name;
    private final Part root = new Part();
    private final Map<String, Part> byName = new TreeMap<>();

    DynArray(Element e) {
        name = e.getAttribute("name");
        read(e, root, 1);
    }

    private void read(Element e, Part parent, int level) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                Part p = new Part();
                p.name = c.getAttribute("name");
                p.type = c.getAttribute("type").startsWith("xs:") ? c.getAttribute("type") : "xs:string";
                p.level = level;
                try {
                    p.num = Integer.parseInt(c.getAttribute("attribute-number").trim());
                } catch (NumberFormatException x) {
                    p.num = 0;
                }
                parent.kids.add(p);
                byName.putIfAbsent(p.name, p);
                if (p.group()) {
                    read(c, p, level + 1);
                }
            }
        }
    }

    /** Cells of a dynamic array: attribute, value, sub-value (0 = the whole attribute or value). */
    private final TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, String>>> cells = new TreeMap<>();

    private void put(int a, int v, int s, String text) {
        cells.computeIfAbsent(a, x -> new TreeMap<>()).computeIfAbsent(v, x -> new TreeMap<>()).put(s, text);
    }

    /** The MV dynamic array for a value given as XML/JSON tree; elements are matched by name. */
    synchronized String toMv(Tree t) {
        cells.clear();
        fill(t, 0, new TreeMap<>());
        StringBuilder sb = new StringBuilder();
        for (int a = 1; !cells.isEmpty() && a <= cells.lastKey(); a++) {
            TreeMap<Integer, TreeMap<Integer, String>> vals = cells.getOrDefault(a, new TreeMap<>());
            sb.append(a > 1 ? AM : "");
            // position 0 holds a whole attribute (or value) given as one element
            for (int v = vals.containsKey(0) ? 0 : 1; !vals.isEmpty() && v <= (v == 0 ? 0 : vals.lastKey()); v++) {
                TreeMap<Integer, String> subs = vals.getOrDefault(v, new TreeMap<>());
                sb.append(v > 1 ? VM : "");
                for (int s = subs.containsKey(0) ? 0 : 1; !subs.isEmpty() && s <= (s == 0 ? 0 : subs.lastKey()); s++) {
                    sb.append(s > 1 ? SVM : "").append(subs.getOrDefault(s, ""));
                }
            }
        }
        return sb.toString();
    }

    /** vpos: value position of the enclosing multi-value group (0 = none); occ counts names seen. */
    private void fill(Tree t, int vpos, Map<String, Integer> occ) {
        for (Tree k : t.kids) {
            Part p = byName.get(k.name);
            if (p == null) {
                fill(k, vpos, occ);
                continue;
            }
            int n = occ.merge(k.name, 1, Integer::sum);
            if (p.group()) {
                // a multi-value group gives the value position; sub-value groups share their counter
                fill(k, p.level == 1 ? n : vpos, p.level == 1 ? new TreeMap<>() : occ);
            } else if (p.level == 1) {
                put(p.num, 0, 0, k.text);
            } else if (p.level == 2) {
                put(p.num, vpos > 0 ? vpos : n, 0, k.text);
            } else {
                put(p.num, vpos > 0 ? vpos : 1, n, k.text);
            }
        }
    }

    /** The XML/JSON tree, named after the array, of an MV dynamic array. */
    Tree toTree(String mv) {
        String[] attrs = mv.split(AM, -1);
        Tree t = new Tree(name);
        for (Part p : root.kids) {
            if (!p.group()) {
                t.add(new Tree(p.name, cell(attrs, p.num, -1, -1)));
                continue;
            }
            int count = 0;
            for (Part q : p.kids) {
                for (Part r : q.group() ? q.kids : List.of(q)) {
                    count = Math.max(count, count(cell(attrs, r.num, -1, -1), VM));
                }
            }
            for (int v = 0; v < count; v++) {
                Tree g = t.add(new Tree(p.name));
                for (Part q : p.kids) {
                    if (!q.group()) {
                        g.add(new Tree(q.name, cell(attrs, q.num, v, -1)));
                        continue;
                    }
                    int subs = 0;
                    for (Part r : q.kids) {
                        subs = Math.max(subs, count(cell(attrs, r.num, v, -1), SVM));
                    }
                    for (int s = 0; s < subs; s++) {
                        Tree sg = g.add(new Tree(q.name));
                        for (Part r : q.kids) {
                            sg.add(new Tree(r.name, cell(attrs, r.num, v, s)));
                        }
                    }
                }
            }
        }
        return t;
    }

    /** Attribute num, value v and sub-value s (0-based; -1 = all) of a dynamic array split on AM. */
    private static String cell(String[] attrs, int num, int v, int s) {
        String x = num >= 1 && num <= attrs.length ? attrs[num - 1] : "";
        String[] vs = x.split(VM, -1);
        x = v < 0 ? x : v < vs.length ? vs[v] : "";
        String[] ss = x.split(SVM, -1);
        return s < 0 ? x : s < ss.length ? ss[s] : "";
    }

    private static int count(String x, String mark) {
        return x.isEmpty() ? 0 : x.split(mark, -1).length;
    }

    /** A named XML Schema complexType for the array, as the WSDL types declare it. */
    String schema() {
        StringBuilder sb = new StringBuilder("<xs:complexType name=\"").append(Tree.esc(name)).append("\">");
        schema(root, sb);
        return sb.append("</xs:complexType>").toString();
    }

    private static void schema(Part parent, StringBuilder sb) {
        sb.append("<xs:sequence>");
        for (Part p : parent.kids) {
            sb.append("<xs:element name=\"").append(Tree.esc(p.name)).append("\" minOccurs=\"0\"");
            if (p.group()) {
                sb.append(" maxOccurs=\"unbounded\"><xs:complexType>");
                schema(p, sb);
                sb.append("</xs:complexType></xs:element>");
            } else {
                sb.append(" type=\"").append(p.type).append("\"/>");
            }
        }
        sb.append("</xs:sequence>");
    }
}
