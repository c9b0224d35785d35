package com.soltanor.mv.tool.dataobjects.types;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-safe enumeration of argument usages. The constants below are the only instances.
 */
public class Usage implements Serializable {
    
    /**
     * Type for Usage item input.
     * 
     * @category Usage values
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The value for the Usage instance input.
     * 
     * @category Usage values
     */
    public static final Usage VALUE_0 = new Usage(VALUE_0_TYPE, "input");

    /**
     * Type for Usage item output.
     * 
     * @category Usage values
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The value for the Usage instance output.
     * 
     * @category Usage values
     */
    public static final Usage VALUE_1 = new Usage(VALUE_1_TYPE, "output");

    /**
     * Type for Usage item input/output.
     * 
     * @category Usage values
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * The value for the Usage instance input/output.
     * 
     * @category Usage values
     */
    public static final Usage VALUE_2 = new Usage(VALUE_2_TYPE, "input/output");

    /**
     * Changing this stops instances serialized with the current value from being read.
     * Deserializing creates a distinct object, so compare with getType or toString.
     */
    private static final long serialVersionUID = -45082465477849271L;

    /*
     * Internal table of instances of Usage.
     */
    private static Dictionary<String, Usage> _memberTable = init();

    /**
     * Returns an enumeration of the members of this enumerated type.
     */
    public static Enumeration<Usage> enumerate()
    {
        // Hashtable order, not declaration order.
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
    private static Dictionary<String, Usage> init()
    {
        Dictionary<String, Usage> table =
            new Hashtable<String, Usage>();
        // Keys must match each constant's string value exactly, including the slash in
        // "input/output".
        table.put("input", VALUE_0);
        table.put("output", VALUE_1);
        table.put("input/output", VALUE_2);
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
     * Returns the corresponding instance of Usage for the specified string value.
     */
    public static Usage valueOf(String stringValue)
    {
        // Exact, case-sensitive match. Null and unknown strings both end in the exception.
        Usage value = null;
        if (stringValue != null)
        {
            value = _memberTable.get(stringValue);
        }
        if (value == null)
        {
            throw
                new IllegalArgumentException("'" + stringValue + "' is not a valid Usage");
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
     * Private constructor to prevent just anybody from creating a Usage.
     */
    private Usage(int type, String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }

}
