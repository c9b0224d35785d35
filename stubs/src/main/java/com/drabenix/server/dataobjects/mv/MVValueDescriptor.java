// Stand-in part: Castor descriptor of MVValue, <value name type attribute-number/>.
package com.drabenix.server.dataobjects.mv;

public class MVValueDescriptor extends MVAttributeDescriptor {

    public MVValueDescriptor() {
        super(MVValue.class, "value");
    }
}
