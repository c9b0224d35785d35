// Stand-in part: Castor descriptor of MVSubValue, <sub-value name type attribute-number/>.
package com.drabenix.server.dataobjects.mv;

public class MVSubValueDescriptor extends MVAttributeDescriptor {

    public MVSubValueDescriptor() {
        super(MVSubValue.class, "sub-value");
    }
}
