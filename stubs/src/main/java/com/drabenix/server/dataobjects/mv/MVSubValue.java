// Stand-in for the web services server library's dynamic array sub-value: an attribute whose sub-values
// belong to a sub-value group. Mapped to XML by MVSubValueDescriptor.
package com.drabenix.server.dataobjects.mv;

public class MVSubValue extends MVAttribute {
}
