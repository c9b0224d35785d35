package com.soltanor.mv.tool.dataobjects.types;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-safe enumeration of operation kinds. Each constant pairs an int code with the string used
 * as its lookup key.
 */
public class OperationType implements Serializable {
    /**
     * Type for OperationType item AQL.
     */
    public static final int AQL_TYPE = 0;
    /**
     * The value for the OperationType instance AQL.
     */
    public static final OperationType AQL = new OperationType(AQL_TYPE, "AQL");
    /**
     * Type for OperationType item SUB.
     */
    public static final int SUB_TYPE = 1;
    /**
     * The value for the OperationType instance SUB.
     */
    public static final OperationType SUB = new OperationType(SUB_TYPE, "SUB");
    /**
     * Type for OperationType item TCL.
     */
    public static final int TCL_TYPE = 2;
    /**
     * The value for the OperationType instance TCL.
     */
    public static final OperationType TCL = new OperationType(TCL_TYPE, "TCL");
    /**
     * Changing this stops instances serialized with the current value from being read. A
     * deserialized instance is not the same object as AQL, SUB or TCL, so compare with getType or
     * toString.
     */
    private static final long serialVersionUID = 5668414028364954514L;
    /*
     * Internal table of instances of OperationType.
     */
    private static Dictionary<String, OperationType> _memberTable = init();
    /*
     * Integer value of this constant type.
     */
    private int type = -1;
    /*
     * String value of this constant type.
     */
    private String stringValue = null;
    /*
     * Private constructor to prevent just anybody from creating an OperationType.
     */
    private OperationType(int type, String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Returns an enumeration of the members of this enumerated type.
     */
    public static Enumeration<OperationType> enumerate()
    {
        // Iteration order is not declaration order.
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
    private static Dictionary<String, OperationType> init()
    {
        Dictionary<String, OperationType> table =
            new Hashtable<String, OperationType>();
        table.put("AQL", AQL);
        table.put("SUB", SUB);
        table.put("TCL", TCL);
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
     * Returns the corresponding instance of OperationType for the specified string value.
     */
    public static OperationType valueOf(String stringValue)
    {
        // Exact, case-sensitive match on "AQL", "SUB" or "TCL"; anything else, including null,
        // throws.
        OperationType value = null;
        if (stringValue != null)
        {
            value = _memberTable.get(stringValue);
        }
        if (value == null)
        {
            throw
                new IllegalArgumentException("'" + stringValue + "' is not a valid OperationType");
        }
        return value;
    }
}
