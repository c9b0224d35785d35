package com.soltanor.mv.tool.dataobjects.types;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-safe enumeration of argument data types. The int codes start at 2, not 0.
 */
public class Type implements Serializable {
    /**
     * Type for Type item decimal.
     */
    public static final int VALUE_2_TYPE = 2;
    /**
     * The value for the Type instance decimal.
     */
    public static final Type VALUE_2 = new Type(VALUE_2_TYPE, "decimal");
    /**
     * Type for Type item date.
     */
    public static final int VALUE_3_TYPE = 3;
    /**
     * The value for the Type instance date.
     */
    public static final Type VALUE_3 = new Type(VALUE_3_TYPE, "date");
    /**
     * Type for Type item int.
     */
    public static final int VALUE_4_TYPE = 4;
    /**
     * The value for the Type instance int.
     */
    public static final Type VALUE_4 = new Type(VALUE_4_TYPE, "int");
    /**
     * Type for Type item string.
     */
    public static final int VALUE_5_TYPE = 5;
    /**
     * The value for the Type instance string.
     */
    public static final Type VALUE_5 = new Type(VALUE_5_TYPE, "string");
    /**
     * Type for Type item time.
     */
    public static final int VALUE_6_TYPE = 6;
    /**
     * The value for the Type instance time.
     */
    public static final Type VALUE_6 = new Type(VALUE_6_TYPE, "time");
    /**
     * Changing this stops instances serialized with the current value from being read. A
     * deserialized instance is a new object, so compare with getType or toString rather than ==.
     */
    private static final long serialVersionUID = 1478237189219511469L;
    /*
     * Internal table of instances of Type.
     */
    private static Dictionary<String, Type> _memberTable = init();
    /*
     * Integer value of this constant type.
     */
    private int type = -1;
    /*
     * String value of this constant type.
     */
    private String stringValue = null;
    /*
     * Private constructor to prevent just anybody from creating a Type.
     */
    private Type(int type, String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Returns an enumeration of the members of this enumerated type.
     */
    public static Enumeration<Type> enumerate()
    {
        // Returns the five members in Hashtable order, not in code order.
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
    private static Dictionary<String, Type> init()
    {
        // Keys must equal each constant's string value, or valueOf and toString stop
        // round-tripping.
        Dictionary<String, Type> table =
            new Hashtable<String, Type>();
        table.put("decimal", VALUE_2);
        table.put("date", VALUE_3);
        table.put("int", VALUE_4);
        table.put("string", VALUE_5);
        table.put("time", VALUE_6);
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
     * Returns the corresponding instance of Type for the specified string value.
     */
    public static Type valueOf(String stringValue)
    {
        // Lookup uses only the string, so the codes starting at 2 do not affect it. Matching is
        // case-sensitive; null or unknown text throws.
        Type value = null;
        if (stringValue != null)
        {
            value = _memberTable.get(stringValue);
        }
        if (value == null)
        {
            throw
                new IllegalArgumentException("'" + stringValue + "' is not a valid Type");
        }
        return value;
    }
}
