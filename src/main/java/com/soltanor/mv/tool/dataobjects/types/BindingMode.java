package com.soltanor.mv.tool.dataobjects.types;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-safe enumeration of binding modes. The only instances are the constants below, and valueOf
 * finds them by their string value.
 */
public class BindingMode implements Serializable {
   
    /**
     * Type for BindingMode item simple.
     * 
     * @category BindingMode values
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The value for the BindingMode instance simple.
     * 
     * @category BindingMode values
     */
    public static final BindingMode VALUE_0 = new BindingMode(VALUE_0_TYPE, "simple");

    /**
     * Type for BindingMode item dynamic-array.
     * 
     * @category BindingMode values
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The value for the BindingMode instance dynamic-array.
     * 
     * @category BindingMode values
     */
    public static final BindingMode VALUE_1 = new BindingMode(VALUE_1_TYPE, "dynamic-array");

    /**
     * Changing this stops instances serialized with the current value from being read.
     * Deserializing creates a new object, so compare with getType or toString rather than ==.
     */
    private static final long serialVersionUID = -3739647087987730349L;

    /*
     * Internal table of instances of BindingMode.
     */
    private static Dictionary<String, BindingMode> _memberTable = init();

    /**
     * Returns an enumeration of the members of this enumerated type.
     */
    public static Enumeration<BindingMode> enumerate()
    {
        // Comes in Hashtable order, not declaration order.
        return _memberTable.elements();
    }

    /**
     * Returns the value of this constant type.
     */
    public int getType()
    {
        return type;
    }

    /*
     * Initializes and returns the member table of this enumerated type.
     */
    private static Dictionary<String, BindingMode> init()
    {
        Dictionary<String, BindingMode> table =
            new Hashtable<String, BindingMode>();
        table.put("simple", VALUE_0);
        table.put("dynamic-array", VALUE_1);
        return table;
    }

    /**
     * Returns the string value of this constant type.
     */
    public String toString()
    {
        return stringValue;
    }

    /**
     * Returns the corresponding instance of BindingMode for the specified string value.
     */
    public static BindingMode valueOf(String stringValue)
    {
        // Matching is exact and case-sensitive. A null or unknown string ends in the exception
        // below, with null shown as 'null'.
        BindingMode value = null;
        if (stringValue != null)
        {
            value = _memberTable.get(stringValue);
        }
        if (value == null)
        {
            throw
                new IllegalArgumentException("'" + stringValue + "' is not a valid BindingMode");
        }
        return value;
    }

    /*
     * Integer value of this constant type.
     */
    private int type = -1;

    /*
     * String value of this constant type.
     */
    private String stringValue = null;

    /*
     * Private constructor to prevent just anybody from creating a Binding Mode.
     */
    private BindingMode(int type, String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }

}
