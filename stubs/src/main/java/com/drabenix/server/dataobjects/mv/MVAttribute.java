// Stand-in for the web services server library's dynamic array attribute: one named, typed attribute
// (field) number of an MV record. Mapped to XML by MVAttributeDescriptor.
package com.drabenix.server.dataobjects.mv;

public class MVAttribute {
    private String name;
    private String type;
    private int attributeNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** An XML Schema type name such as xs:string. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAttributeNumber() {
        return attributeNumber;
    }

    public void setAttributeNumber(int attributeNumber) {
        this.attributeNumber = attributeNumber;
    }
}
