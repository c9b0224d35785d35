// Stand-in for the web services server library's dynamic array descriptor: how an MV record maps to
// named attributes, multi-value groups and sub-value groups. Castor maps it through
// MVDynamicArrayDescriptorDescriptor to <MVDynamic-array-descriptor xmlns="..." name="...">.
package com.drabenix.server.dataobjects.mv;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class MVDynamicArrayDescriptor {
    private String name;
    final List<MVAttribute> attributes = new ArrayList<MVAttribute>();
    final List<MVMultiValues> multiValues = new ArrayList<MVMultiValues>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addAttribute(MVAttribute attribute) {
        attributes.add(attribute);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public MVAttribute getAttribute(int index) {
        return attributes.get(index);
    }

    public void addMultiValue(MVMultiValues multiValue) {
        multiValues.add(multiValue);
    }

    public int getMultiValueCount() {
        return multiValues.size();
    }

    public MVMultiValues getMultiValue(int index) {
        return multiValues.get(index);
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public static MVDynamicArrayDescriptor unmarshalMVDynamicArrayDescriptor(Reader reader) throws MarshalException, ValidationException {
        return (MVDynamicArrayDescriptor) Unmarshaller.unmarshal(MVDynamicArrayDescriptor.class, reader);
    }
}
