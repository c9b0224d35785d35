// Stand-in for the web services server library's dynamic array multi-value group: its values and its
// sub-value groups. Mapped to XML by MVMultiValuesDescriptor.
package com.drabenix.server.dataobjects.mv;

import java.util.ArrayList;
import java.util.List;

public class MVMultiValues {
    private String name;
    final List<MVValue> values = new ArrayList<MVValue>();
    final List<MVSubValues> multiSubValues = new ArrayList<MVSubValues>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addValue(MVValue value) {
        values.add(value);
    }

    public int getValueCount() {
        return values.size();
    }

    public MVValue getValue(int index) {
        return values.get(index);
    }

    public void addMultiSubValue(MVSubValues subValues) {
        multiSubValues.add(subValues);
    }

    public int getMultiSubValueCount() {
        return multiSubValues.size();
    }

    public MVSubValues getMultiSubValue(int index) {
        return multiSubValues.get(index);
    }
}
