/*
 * Wraps a list of connection descriptors as a Castor-bound XML object: list accessors read and
 * change the list, marshal writes it as XML, unmarshalMvConnection reads it back, and validate
 * checks it against Castor's rules. clone makes a deep copy by feeding this object's marshalled
 * events straight into an unmarshal handler, so the copy gets its own descriptor objects. The
 * constructor creates the list, and no method here sets it to null.
 */
package com.soltanor.mv.tool.dataobjects;

import com.soltanor.mv.tool.utilities.LoggingUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class MvConnection.
 */
public class MvConnection implements java.io.Serializable 
{

    private static final long serialVersionUID = -5949098457020786837L;

    /**
     * Holds descriptors in insertion order; every accessor assumes it is non-null.
     */
    private List<MvConnectionDescriptor> _mvConnectionList = null;
    
    public void addMvConnection(MvConnectionDescriptor vMvConnection)
        throws java.lang.IndexOutOfBoundsException 
    {
        _mvConnectionList.add(vMvConnection);
    }
    
    /**
     * Inserts at index and shifts later entries; index may equal the size to append, and anything
     * outside 0..size makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addMvConnection(int index, MvConnectionDescriptor vMvConnection)
        throws java.lang.IndexOutOfBoundsException 
    {
        _mvConnectionList.add(index, vMvConnection);
    }
    
    public void clearMvConnection() 
    {
        _mvConnectionList.clear();
    }
    
    /**
     * Makes a deep copy by marshalling this object into a Castor unmarshal handler, which builds
     * new objects from the XML events. If marshalling fails, the error is logged and an
     * IllegalStateException is thrown.
     */
    public Object clone()
    {
        Unmarshaller unmarshaller = 
            new Unmarshaller(this.getClass(), this.getClass().getClassLoader());
        UnmarshalHandler handler = unmarshaller.createHandler();
        try
        {
            marshal(handler);
        }
        catch (Exception ex)
        {
            LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
            // IllegalStateException built from a Throwable takes its message from the cause's
            // toString.
            throw new IllegalStateException(ex);
        }
        return (handler.getObject());
    }
    
    /**
     * Same round trip as clone(), but Castor resolves classes for the copy through the given
     * loader.
     */
    public Object clone(ClassLoader loader)
    {
        Unmarshaller unmarshaller = 
            new Unmarshaller(this.getClass(), loader);
        UnmarshalHandler handler = unmarshaller.createHandler();
        try
        {
            marshal(handler);
        }
        catch (Exception ex)
        {
            LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex);
            throw new IllegalStateException(ex);
        }
        return (handler.getObject());
    }
    
    public Enumeration<MvConnectionDescriptor> enumerateMvConnection() 
    {
        // Enumerates the live list; changing the list while the enumeration is in use makes the
        // underlying iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_mvConnectionList.iterator());
    }
    
    /**
     * Two instances are equal when their lists hold equal descriptors in the same order, as
     * List.equals decides.
     */
    public boolean equals(Object obj) 
    {
        if ( this == obj ) return true;
        
        if (obj instanceof MvConnection) 
        {
            MvConnection temp = (MvConnection)obj;
            if (this._mvConnectionList != null) 
            {
                if (temp._mvConnectionList == null) return false;
                else if (!(this._mvConnectionList.equals(temp._mvConnectionList)))
                    return false;
            }
            else if (temp._mvConnectionList != null)
                return false;
            return true;
        }
        return false;
    }
    
    public MvConnectionDescriptor getMvConnection(int index)
        throws java.lang.IndexOutOfBoundsException 
    {
        // Indices outside 0..size-1 end in IndexOutOfBoundsException, either from this check or
        // from the list's get when index equals the size.
        if ((index < 0) || (index > _mvConnectionList.size())) 
        {
            throw new IndexOutOfBoundsException();
        }
        return (MvConnectionDescriptor) _mvConnectionList.get(index);
    }
    
    /**
     * Returns a new array, so writing into it does not change the list, but the descriptors in it
     * are the stored objects.
     */
    public MvConnectionDescriptor[] getMvConnection() 
    {
        int size = _mvConnectionList.size();
        MvConnectionDescriptor[] mArray = new MvConnectionDescriptor[size];
        for (int index = 0; index < size; index++) 
        {
            mArray[index] = (MvConnectionDescriptor) _mvConnectionList.get(index);
        }
        return mArray;
    }
    
    public int getMvConnectionCount() 
    {
        return _mvConnectionList.size();
    }
    
    /**
     * Turns a ValidationException from validate into false.
     */
    public boolean isValid() 
    {
        try 
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) 
        {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out) 
        throws org.exolab.castor.xml.MarshalException, 
               org.exolab.castor.xml.ValidationException 
    {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler) 
        throws java.io.IOException, 
               org.exolab.castor.xml.MarshalException, 
               org.exolab.castor.xml.ValidationException 
    {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * Removes the first equal descriptor and reports whether one was found.
     */
    public boolean removeMvConnection(MvConnectionDescriptor vMvConnection) 
    {
        return _mvConnectionList.remove(vMvConnection);
    }
    
    public void setMvConnection(int index, MvConnectionDescriptor vMvConnection)
        throws java.lang.IndexOutOfBoundsException 
    {
        if ((index < 0) || (index > _mvConnectionList.size())) 
        {
            throw new IndexOutOfBoundsException();
        }
        _mvConnectionList.set(index, vMvConnection);
    }
    
    /**
     * The list is cleared before the array is read, so a null array leaves the list empty and then
     * throws NullPointerException; a null element is stored as is.
     */
    public void setMvConnection(MvConnectionDescriptor[] mvConnectionArray) 
    {
        _mvConnectionList.clear();
        for (int i = 0; i < mvConnectionArray.length; i++) 
        {
            _mvConnectionList.add(mvConnectionArray[i]);
        }
    }
    
    /**
     * Builds a fresh instance from the XML on reader through Castor's class-based unmarshal.
     */
    public static MvConnection unmarshalMvConnection(java.io.Reader reader) 
        throws org.exolab.castor.xml.MarshalException, 
               org.exolab.castor.xml.ValidationException 
    {
        return (MvConnection) Unmarshaller.unmarshal(MvConnection.class, reader);
    }
    
    public void validate() 
        throws org.exolab.castor.xml.ValidationException 
    {
        // A new Validator is made on each call and checks this object using the constraints Castor
        // has for its class.
        Validator validator = new Validator();
        validator.validate(this);
    }
    
    public MvConnection()
    {
        super();
        _mvConnectionList = new ArrayList<MvConnectionDescriptor>();
    }
}
