/*
 * Describes to Castor how MvConnectionConfig maps to XML: the root element mv-connection-config in
 * a fixed namespace, holding a sequence of zero or more mv-connection child elements. The
 * constructor registers one multivalued field descriptor. Its handler reads the whole list as an
 * array when marshalling, and when unmarshalling it appends one MvConnectionDescriptor per child
 * element, each first created through newInstance.
 */
package com.soltanor.mv.tool.dataobjects;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class MvConnectionConfigDescriptor.
 */
public class MvConnectionConfigDescriptor extends XMLClassDescriptorImpl 
{

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.bramemex.com/namespaces/ws";
    private java.lang.String xmlName = "mv-connection-config";
    
    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private XMLFieldDescriptor identity;
    
    public MvConnectionConfigDescriptor() 
    {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc          = null;
        org.exolab.castor.xml.XMLFieldHandler             handler         = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        
        // -- initialize element descriptors
        //-- _mvConnectionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MvConnectionDescriptor.class, "_mvConnectionList", "mv-connection", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() 
        {
            public Object getValue(Object object) 
                throws IllegalStateException 
            {
                return ((MvConnectionConfig) object).getMvConnection();
            }
            public void setValue(Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException 
            {
                try 
                {
                    ((MvConnectionConfig) object).addMvConnection( (MvConnectionDescriptor) value);
                }
                catch (Exception ex) 
                {
                    // The original exception is reduced to its toString text; its stack trace is
                    // not kept as a cause.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Castor calls this for each mv-connection element to get an empty descriptor to fill
            // before setValue appends it.
            public Object newInstance(Object parent) 
            {
                return new MvConnectionDescriptor();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.bramemex.com/namespaces/ws");
        // Marks the field as repeating, so setValue receives one descriptor per element instead of
        // an array.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        
        //-- validation code for: _mvConnectionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- minOccurs for _mvConnectionList
            fieldValidator.setMinOccurs(0);
        }
        // minOccurs 0 lets a document with no mv-connection elements pass validation.
        desc.setValidator(fieldValidator);
    }
    
    public org.exolab.castor.mapping.AccessMode getAccessMode() 
    {
        return null;
    }
    
    public org.exolab.castor.mapping.ClassDescriptor getExtends() 
    {
        return null;
    }
    
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() 
    {
        return identity;
    }
    
    public java.lang.Class<MvConnectionConfig> getJavaClass() 
    {
        return com.soltanor.mv.tool.dataobjects.MvConnectionConfig.class;
    }
    
    public java.lang.String getNameSpacePrefix() 
    {
        // nsPrefix is never set, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    }
    
    public java.lang.String getNameSpaceURI() 
    {
        return nsURI;
    }
    
    public org.exolab.castor.xml.TypeValidator getValidator() 
    {
        // The class descriptor serves as its own type validator, applying the field validators
        // registered in the constructor.
        return this;
    }
    
    public java.lang.String getXMLName() 
    {
        return xmlName;
    }
    
}
