// Stand-in for the web services server library's dynamic array value: an attribute whose values belong
// to a multi-value group. Mapped to XML by MVValueDescriptor.
package com.drabenix.server.dataobjects.mv;

public class MVValue extends MVAttribute {
}
