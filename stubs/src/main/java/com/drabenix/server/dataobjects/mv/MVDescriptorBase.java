// Stand-in part: the shared Castor class descriptor behind the hand-written descriptors of the dynamic
// array classes (modelled on the program's own SortDescriptorDescriptor).
package com.drabenix.server.dataobjects.mv;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Elements are in MVDynamicArrayDescriptorDescriptor.NAMESPACE with no prefix, so Castor writes the
 * namespace as the default xmlns; attributes are unqualified.
 */
abstract class MVDescriptorBase extends XMLClassDescriptorImpl {
    private final Class<?> javaClass;
    private final String xmlName;

    MVDescriptorBase(Class<?> javaClass, String xmlName) {
        this.javaClass = javaClass;
        this.xmlName = xmlName;
    }

    /** An attribute of type String or int. */
    @SuppressWarnings("unchecked")
    <T> void attribute(String name, Class<?> type, Function<T, Object> get, BiConsumer<T, Object> set) {
        XMLFieldDescriptorImpl field = new XMLFieldDescriptorImpl(type, name, name, NodeType.Attribute);
        field.setImmutable(true);
        field.setHandler(new XMLFieldHandler() {
            public Object getValue(Object target) {
                return get.apply((T) target);
            }

            public void setValue(Object target, Object value) {
                set.accept((T) target, value);
            }

            public Object newInstance(Object parent) {
                return null;
            }
        });
        addFieldDescriptor(field);
    }

    /** A repeated child element holding objects of type, read from and added to a list. */
    @SuppressWarnings("unchecked")
    <T> void elements(String name, Class<?> type, Function<T, List<?>> get) {
        XMLFieldDescriptorImpl field = new XMLFieldDescriptorImpl(type, name, name, NodeType.Element);
        field.setNameSpaceURI(MVDynamicArrayDescriptorDescriptor.NAMESPACE);
        field.setMultivalued(true);
        field.setHandler(new XMLFieldHandler() {
            public Object getValue(Object target) {
                return get.apply((T) target);
            }

            public void setValue(Object target, Object value) {
                ((List<Object>) get.apply((T) target)).add(value);
            }

            public void resetValue(Object target) {
                get.apply((T) target).clear();
            }

            public Object newInstance(Object parent) {
                try {
                    return type.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
        addFieldDescriptor(field);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }

    public String getNameSpacePrefix() {
        return null;
    }

    public String getNameSpaceURI() {
        return MVDynamicArrayDescriptorDescriptor.NAMESPACE;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
