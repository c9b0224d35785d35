// Stand-in part: Castor descriptor of MVMultiValues,
// <multi-value name><value/>*<multi-sub-value/>*</multi-value>.
package com.drabenix.server.dataobjects.mv;

public class MVMultiValuesDescriptor extends MVDescriptorBase {

    public MVMultiValuesDescriptor() {
        super(MVMultiValues.class, "multi-value");
        this.<MVMultiValues>attribute("name", String.class, MVMultiValues::getName, (t, v) -> t.setName((String) v));
        this.<MVMultiValues>elements("value", MVValue.class, t -> t.values);
        this.<MVMultiValues>elements("multi-sub-value", MVSubValues.class, t -> t.multiSubValues);
    }
}
