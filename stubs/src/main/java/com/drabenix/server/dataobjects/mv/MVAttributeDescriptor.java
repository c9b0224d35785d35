// Stand-in part: Castor descriptor of MVAttribute, <attribute name type attribute-number/>.
package com.drabenix.server.dataobjects.mv;

public class MVAttributeDescriptor extends MVDescriptorBase {

    public MVAttributeDescriptor() {
        this(MVAttribute.class, "attribute");
    }

    MVAttributeDescriptor(Class<?> javaClass, String xmlName) {
        super(javaClass, xmlName);
        this.<MVAttribute>attribute("name", String.class, MVAttribute::getName, (t, v) -> t.setName((String) v));
        this.<MVAttribute>attribute("type", String.class, MVAttribute::getType, (t, v) -> t.setType((String) v));
        this.<MVAttribute>attribute("attribute-number", Integer.TYPE, MVAttribute::getAttributeNumber,
            (t, v) -> t.setAttributeNumber((Integer) v));
    }
}
