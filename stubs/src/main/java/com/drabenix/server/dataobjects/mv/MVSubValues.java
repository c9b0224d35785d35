// Stand-in for the web services server library's dynamic array sub-value group. Mapped to XML by
// MVSubValuesDescriptor.
package com.drabenix.server.dataobjects.mv;

import java.util.ArrayList;
import java.util.List;

public class MVSubValues {
    private String name;
    final List<MVSubValue> subValues = new ArrayList<MVSubValue>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addSubValue(MVSubValue subValue) {
        subValues.add(subValue);
    }

    public int getSubValueCount() {
        return subValues.size();
    }

    public MVSubValue getSubValue(int index) {
        return subValues.get(index);
    }
}
