/*
 * Fixed set of four severity levels, ordered by a code from 0 for NONE to 3 for ERROR. The
 * constructor is private, so these four constants are the only instances. fromCode maps a code
 * back to its constant and gives null for anything outside 0 to 3.
 */
package com.velronia.dom;

public final class Severity implements Comparable {
    public static final Severity ERROR = new Severity( 3 );
    public static final Severity WARNING = new Severity( 2 );
    public static final Severity NONE = new Severity( 0 );
    public static final Severity INFO = new Severity( 1 );
    private short code;

    public static Severity fromCode( int code ) {
    	switch ( code ) {
	        case 0:
	            return Severity.NONE;
	
	        case 1:
	            return Severity.INFO;
	
	        case 2:
	            return Severity.WARNING;
	
	        case 3:
	            return Severity.ERROR;
	            
	        default:
	        	return null;
    	}
    }

    public short getCode() {
        return this.code;
    }

    /**
     * Subtracts codes, so ERROR.compareTo(WARNING) is 3 - 2 = 1. An argument that is not a
     * Severity fails the cast with ClassCastException.
     */
    public int compareTo( Object obj ) {
        return this.code - ( ( Severity ) obj ).code;
    }

    public String toString() {
    	switch ( this.code ) {
        case 0:
            return unnamed.L.m("");

        case 1:
            return unnamed.L.m("");

        case 2:
            return "WARNING";

        case 3:
            return "ERROR";

        default:
            return unnamed.L.m("");
    }
    }

    /**
     * Identity hashing stays consistent with equals because each code belongs to exactly one of
     * the four instances.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals( Object obj ) {
    	if ( !( obj instanceof Severity) ) {
    		return false;
    	}
    	
        if ( this.code == ( ( Severity ) obj ).code ) {
            return true;
        } 

        return false;
    }

    private Severity( int value ) {
        this.code = ( short ) value;
    }
}
