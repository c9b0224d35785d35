package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class WebServiceConfig.
 */
public class WebServiceConfig implements java.io.Serializable 
{
	/**
	 * Kept fixed so serialized forms stay readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = -8407681427517334600L;

	//--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Item _mvConnectionList.
     */
    private List<MvConnectionDescriptor> _mvConnectionList;

    /**
     * Item _webServiceProviderConnectionList.
     */
    private List<WebServiceProviderConnectionDescriptor> _webServiceProviderConnectionList;

    //----------------/
    //- Constructors -/
    //----------------/

    public WebServiceConfig() {
        super();
        // Both lists start empty and no method here replaces them, so callers can enumerate
        // without null checks.
        _mvConnectionList = new ArrayList<MvConnectionDescriptor>();
        _webServiceProviderConnectionList = new ArrayList<WebServiceProviderConnectionDescriptor>();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMvConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMvConnection(final MvConnectionDescriptor vMvConnection)
        throws IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList accepts duplicates and null as they are.
        _mvConnectionList.add(vMvConnection);
    }

    /**
     * 
     * 
     * @param index
     * @param vMvConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMvConnection(final int index, final MvConnectionDescriptor vMvConnection)
        throws IndexOutOfBoundsException
    {
        // index may run from 0 to the current size inclusive. ArrayList throws
        // IndexOutOfBoundsException outside that range.
        _mvConnectionList.add(index, vMvConnection);
    }

    /**
     * 
     * 
     * @param vWebServiceProviderConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWebServiceProviderConnection(final WebServiceProviderConnectionDescriptor vWebServiceProviderConnection)
        throws IndexOutOfBoundsException
    {
        // Appends at the end. Duplicate names are not rejected here.
        _webServiceProviderConnectionList.add(vWebServiceProviderConnection);
    }

    /**
     * 
     * 
     * @param index
     * @param vWebServiceProviderConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWebServiceProviderConnection(final int index, final WebServiceProviderConnectionDescriptor vWebServiceProviderConnection)
        throws IndexOutOfBoundsException
    {
        _webServiceProviderConnectionList.add(index, vWebServiceProviderConnection);
    }

    public void clearMvConnection()
    {
        _mvConnectionList.clear();
    }

    public void clearWebServiceProviderConnection()
    {
        _webServiceProviderConnectionList.clear();
    }

    /**
     * Method clone.
     * 
     * @return a clone of this instance
     */
    public Object clone()
    {
        // Deep copy made by marshalling this object into an unmarshal handler, so nested
        // descriptors are new objects too. If marshalling fails, the error is logged and an
        // IllegalStateException is thrown.
        Unmarshaller unm = new Unmarshaller(this.getClass(),getClass().getClassLoader());
        UnmarshalHandler handler = unm.createHandler();
        try {
            this.marshal( handler );
        } catch ( Exception ex ) {
            LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
            throw new IllegalStateException(ex.getLocalizedMessage(), ex);
        }
        return handler.getObject();
    }

    /**
     * Method clone.
     * 
     * @param classloader
     * @return a clone of this instance
     */
    public Object clone(final ClassLoader classloader)
    {
        // Same as clone(), except classes are resolved through the given class loader.
        Unmarshaller unm = new Unmarshaller( this.getClass(), classloader );
        UnmarshalHandler handler = unm.createHandler();
        try {
            this.marshal( handler );
        } catch ( Exception ex ) {
            LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
            throw new IllegalStateException(ex.getLocalizedMessage(), ex);
        }
        return handler.getObject();
    }

    /**
     * Method enumerateMvConnection.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<MvConnectionDescriptor> enumerateMvConnection()
    {
        // Walks the live list. Adding or removing entries while it is in use is likely to make its
        // next step fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_mvConnectionList.iterator());
    }

    /**
     * Method enumerateWebServiceProviderConnection.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<WebServiceProviderConnectionDescriptor> enumerateWebServiceProviderConnection()
    {
        // Walks the live list, so collect entries first before removing any, as WSConfiguration
        // does.
        return new org.exolab.castor.util.IteratorEnumeration(_webServiceProviderConnectionList.iterator());
    }

    /**
     * Method equals.
     * 
     * @param obj
     * @return true if the objects are equal.
     */
    public boolean equals(final Object obj)
    {
        // Two configurations are equal when both lists hold equal descriptors in the same order.
        if ( this == obj )
            return true;
        
        if ( obj instanceof WebServiceConfig) {

            WebServiceConfig temp = (WebServiceConfig)obj;
            if (this._mvConnectionList != null) {
                if (temp._mvConnectionList == null) return false;
                else if (!(this._mvConnectionList.equals(temp._mvConnectionList))) 
                    return false;
            }
            else if (temp._mvConnectionList != null)
                return false;
            if (this._webServiceProviderConnectionList != null) {
                if (temp._webServiceProviderConnectionList == null) return false;
                else if (!(this._webServiceProviderConnectionList.equals(temp._webServiceProviderConnectionList))) 
                    return false;
            }
            else if (temp._webServiceProviderConnectionList != null)
                return false;

            return true;
        }
        return false;
    }

    /**
     * Method getMvConnection.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the MvConnectionDescriptor at the
     * given index
     */
    public MvConnectionDescriptor getMvConnection(final int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _mvConnectionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (MvConnectionDescriptor) _mvConnectionList.get(index);
    }

    /**
     * Returns a new array, so changing the array does not change the list. The descriptor objects
     * themselves are shared.
     */
    public MvConnectionDescriptor[] getMvConnection()
    {
        int size = _mvConnectionList.size();
        MvConnectionDescriptor[] mArray = new MvConnectionDescriptor[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MvConnectionDescriptor) _mvConnectionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getMvConnectionCount.
     * 
     * @return the size of this collection
     */
    public int getMvConnectionCount()
    {
        return _mvConnectionList.size();
    }

    /**
     * Method getWebServiceProviderConnection.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the WebServiceProviderConnectionDescriptor at the
     * given index
     */
    public WebServiceProviderConnectionDescriptor getWebServiceProviderConnection(final int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _webServiceProviderConnectionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (WebServiceProviderConnectionDescriptor) _webServiceProviderConnectionList.get(index);
    }

    public WebServiceProviderConnectionDescriptor[] getWebServiceProviderConnection()
    {
        int size = _webServiceProviderConnectionList.size();
        WebServiceProviderConnectionDescriptor[] mArray = new WebServiceProviderConnectionDescriptor[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (WebServiceProviderConnectionDescriptor) _webServiceProviderConnectionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWebServiceProviderConnectionCount.
     * 
     * @return the size of this collection
     */
    public int getWebServiceProviderConnectionCount()
    {
        return _webServiceProviderConnectionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Other runtime errors from validation propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Uses the static Castor marshaller with default settings. No namespace prefix is set,
        // unlike WSConfiguration.save().
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMvConnection.
     * 
     * @param vMvConnection
     * @return true if the object was removed from the collection.
     */
    public boolean removeMvConnection(final MvConnectionDescriptor vMvConnection)
    {
        // Removes only the first entry equal to the argument, and returns false when none matches.
        boolean removed = _mvConnectionList.remove(vMvConnection);
        return removed;
    }

    /**
     * Method removeWebServiceProviderConnection.
     * 
     * @param vWebServiceProviderConnection
     * @return true if the object was removed from the collection.
     */
    public boolean removeWebServiceProviderConnection(final WebServiceProviderConnectionDescriptor vWebServiceProviderConnection)
    {
        boolean removed = _webServiceProviderConnectionList.remove(vWebServiceProviderConnection);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vMvConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMvConnection(final int index, final MvConnectionDescriptor vMvConnection)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _mvConnectionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _mvConnectionList.set(index, vMvConnection);
    }

    /**
     * 
     * 
     * @param vMvConnectionArray
     */
    public void setMvConnection(final MvConnectionDescriptor[] vMvConnectionArray)
    {
        //-- copy array
        _mvConnectionList.clear();
        
        // Replaces all contents with the array's elements in order. A null array throws
        // NullPointerException after the list has already been cleared, leaving it empty.
        for (int i = 0; i < vMvConnectionArray.length; i++) {
                _mvConnectionList.add(vMvConnectionArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vWebServiceProviderConnection
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWebServiceProviderConnection(final int index, final WebServiceProviderConnectionDescriptor vWebServiceProviderConnection)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _webServiceProviderConnectionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _webServiceProviderConnectionList.set(index, vWebServiceProviderConnection);
    }

    /**
     * 
     * 
     * @param vWebServiceProviderConnectionArray
     */
    public void setWebServiceProviderConnection(final WebServiceProviderConnectionDescriptor[] vWebServiceProviderConnectionArray)
    {
        //-- copy array
        _webServiceProviderConnectionList.clear();
        
        // Same replace rule as setMvConnection(array). A null array leaves the list cleared and
        // throws.
        for (int i = 0; i < vWebServiceProviderConnectionArray.length; i++) {
                _webServiceProviderConnectionList.add(vWebServiceProviderConnectionArray[i]);
        }
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.soltanor.mv.tool.dataobjects.WebServiceConfig
     */
    public static WebServiceConfig unmarshalWebServiceConfig(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Throws on unreadable input instead of returning an empty configuration, unlike the load
        // path in WSConfiguration.
        return (WebServiceConfig) Unmarshaller.unmarshal(WebServiceConfig.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Throws ValidationException when this object breaks a schema constraint. isValid()
        // reports that as false.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
