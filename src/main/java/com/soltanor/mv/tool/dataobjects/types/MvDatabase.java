package com.soltanor.mv.tool.dataobjects.types;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-safe enumeration of the supported databases. Instances exist only as the constants below.
 */
public class MvDatabase implements Serializable {
    /**
     * Type for MvDatabase item D3.
     */
    public static final int D3_TYPE = 0;
    /**
     * The value for the MvDatabase instance D3.
     */
    public static final MvDatabase D3 = new MvDatabase(D3_TYPE, "D3");
    /**
     * Type for MvDatabase item mvBase.
     */
    public static final int MVBASE_TYPE = 1;
    /**
     * The value for the MvDatabase instance mvBase.
     */
    public static final MvDatabase MVBASE = new MvDatabase(MVBASE_TYPE, "mvBase");
    /**
     * Changing this stops instances serialized with the current value from being read. A
     * deserialized instance is a distinct object, so compare with getType or toString.
     */
    private static final long serialVersionUID = 123284140352196654L;
    /*
     * Internal table of instances of MvDatabase.
     */
    private static Dictionary<String, MvDatabase> _memberTable = init();
    /*
     * Integer value of this constant type.
     */
    private int type = -1;
    /*
     * String value of this constant type.
     */
    private String stringValue = null;
    /*
     * Private constructor to prevent just anybody from creating a MvDatabase.
     */
    private MvDatabase(int type, String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Returns an enumeration of the members of this enumerated type.
     */
    public static Enumeration<MvDatabase> enumerate()
    {
        // Order is whatever Hashtable yields, not declaration order.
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
    private static Dictionary<String, MvDatabase> init()
    {
        Dictionary<String, MvDatabase> table =
            new Hashtable<String, MvDatabase>();
        table.put("D3", D3);
        table.put("mvBase", MVBASE);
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
     * Returns the corresponding instance of MvDatabase for the specified string value.
     */
    public static MvDatabase valueOf(String stringValue)
    {
        // Lookup is case-sensitive, so "d3" is rejected. Null input also leads to the exception.
        MvDatabase value = null;
        if (stringValue != null)
        {
            value = _memberTable.get(stringValue);
        }
        if (value == null)
        {
            throw
                new IllegalArgumentException("'" + stringValue + "' is not a valid MvDatabase");
        }
        return value;
    }
}
