// Stand-in part: Castor descriptor of MVSubValues, <multi-sub-value name><sub-value/>*</multi-sub-value>.
package com.drabenix.server.dataobjects.mv;

public class MVSubValuesDescriptor extends MVDescriptorBase {

    public MVSubValuesDescriptor() {
        super(MVSubValues.class, "multi-sub-value");
        this.<MVSubValues>attribute("name", String.class, MVSubValues::getName, (t, v) -> t.setName((String) v));
        this.<MVSubValues>elements("sub-value", MVSubValue.class, t -> t.subValues);
    }
}
