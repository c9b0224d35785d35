package com.soltanor.mv.tool.utilities;

import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ProviderUtility {
	/**
	 * Get a sorted list of usages.
	 * @return the sorted list of usages.
	 */
	public static List<String> getUsages() {
		List<String> list = new ArrayList<String>();
		Enumeration e = Usage.enumerate();
		while (e.hasMoreElements()) {
			list.add(((Usage) e.nextElement()).toString());
		}
		
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Get a sorted list of binding modes.
	 * @return the sorted list of binding modes.
	 */
	public static List<String> getBindingModes() {
		List<String> list = new ArrayList<String>();
		Enumeration e = BindingMode.enumerate();
		while (e.hasMoreElements()) {
			list.add(((BindingMode) e.nextElement()).toString());
		}
		
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Get a sorted list of types.
	 * @return the sorted list of types.
	 */
	public static List<String> getTypes() {
		List<String> list = new ArrayList<String>();
		Enumeration e = Type.enumerate();
		while (e.hasMoreElements()) {
			list.add(((Type) e.nextElement()).toString());
		}

		Collections.sort(list);
		return list;
	}
	
	/**
	 * Get the internal name of the sort used.
	 * @param name external name of the sort. 
	 * @return internal name of the sort
	 */
	public static String getInternalSortName(String name) {
	    if (name.equals("Ascending")) {
	        return "BY";
	    }
	    else if (name.equals("Descending")) {
            return "BY-DSND";
        }
        else if (name.equals("Exploding")) {
            return "BY-EXP";
        }
        else if (name.equals("Exploding Descending")) {
            return "BY-EXP-DSND";
        }
        else {
            return null;
        }
	}
	
	/**
	 * Get the external name of the sort.
	 * @param internalName internal name of the sort.
	 * @return external name of the sort
	 */
	public static String getExternalSortName(String internalName) {
        if (internalName.equals("BY")) {
            return "Ascending";
        }
        else if (internalName.equals("BY-DSND")) {
            return "Descending";
        }
        else if (internalName.equals("BY-EXP")) {
            return "Exploding";
        }
        else if (internalName.equals("BY-EXP-DSND")) {
            return "Exploding Descending";
        }
        else {
            return null;
        }
    }

}
