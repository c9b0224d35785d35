// Stand-in for the web services server library's dynamic array conversion: MV data (AM/VM/SVM marks)
// read through a dynamic array descriptor into JSON.
package com.drabenix.server.datasources.mv.subroutine;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValues;

public class MVDynamicArray {
    private static final String AM = "\u00fe", VM = "\u00fd", SVM = "\u00fc";

    /**
     * {"ATTR":"v",..., "GROUP":[{"VALUE":"v",..., "SUBGROUP":[{"SUBVALUE":"s",...},...]},...],...}: one
     * member per attribute, then per multi-value group one object per value position, holding its values
     * and, per sub-value group, one object per sub-value position. All values are strings.
     */
    public static String toJSON(MVDynamicArrayDescriptor descriptor, String data) {
        String[] fields = data.split(AM, -1);
        StringBuilder json = new StringBuilder("{");
        for (int a = 0; a < descriptor.getAttributeCount(); a++)
            member(json, descriptor.getAttribute(a).getName()).append(quote(field(fields, descriptor.getAttribute(a))));
        for (int m = 0; m < descriptor.getMultiValueCount(); m++) {
            MVMultiValues group = descriptor.getMultiValue(m);
            int count = 0;
            for (int v = 0; v < group.getValueCount(); v++)
                count = Math.max(count, marks(field(fields, group.getValue(v)), VM));
            for (int s = 0; s < group.getMultiSubValueCount(); s++)
                for (int v = 0; v < group.getMultiSubValue(s).getSubValueCount(); v++)
                    count = Math.max(count, marks(field(fields, group.getMultiSubValue(s).getSubValue(v)), VM));
            member(json, group.getName()).append('[');
            for (int p = 0; p < count; p++) {
                json.append(p > 0 ? ",{" : "{");
                for (int v = 0; v < group.getValueCount(); v++)
                    member(json, group.getValue(v).getName()).append(quote(part(field(fields, group.getValue(v)), VM, p)));
                for (int s = 0; s < group.getMultiSubValueCount(); s++) {
                    MVSubValues sub = group.getMultiSubValue(s);
                    int subCount = 0;
                    for (int v = 0; v < sub.getSubValueCount(); v++)
                        subCount = Math.max(subCount, marks(part(field(fields, sub.getSubValue(v)), VM, p), SVM));
                    member(json, sub.getName()).append('[');
                    for (int q = 0; q < subCount; q++) {
                        json.append(q > 0 ? ",{" : "{");
                        for (int v = 0; v < sub.getSubValueCount(); v++)
                            member(json, sub.getSubValue(v).getName())
                                .append(quote(part(part(field(fields, sub.getSubValue(v)), VM, p), SVM, q)));
                        json.append('}');
                    }
                    json.append(']');
                }
                json.append('}');
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    private static String field(String[] fields, MVAttribute attribute) {
        int n = attribute.getAttributeNumber();
        return n >= 1 && n <= fields.length ? fields[n - 1] : "";
    }

    /** Number of positions in text split on mark ("" has none). */
    private static int marks(String text, String mark) {
        return text.isEmpty() ? 0 : text.split(mark, -1).length;
    }

    private static String part(String text, String mark, int index) {
        String[] parts = text.split(mark, -1);
        return index < parts.length ? parts[index] : "";
    }

    private static StringBuilder member(StringBuilder json, String name) {
        return json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append(quote(name)).append(':');
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\')
                quoted.append('\\').append(c);
            else if (c < ' ')
                quoted.append(String.format("\\u%04x", (int) c));
            else
                quoted.append(c);
        }
        return quoted.append('"').toString();
    }
}
