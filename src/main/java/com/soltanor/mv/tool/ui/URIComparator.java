/*
 * Orders URIAccessControl objects by URI string in natural String order; other types throw
 * ClassCastException.
 */
package com.soltanor.mv.tool.ui;

import java.util.Comparator;

class URIComparator implements Comparator {
    public int compare(Object o1, Object o2) {

    	URIAccessControl a  = (URIAccessControl)o1;
    	URIAccessControl b = (URIAccessControl)o2;
    	
    	return(a.getURI().compareTo(b.getURI()));
    }
 }
