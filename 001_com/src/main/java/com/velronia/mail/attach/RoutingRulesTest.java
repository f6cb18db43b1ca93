/*
 * Checks RoutingTable.resolveRoute against a series of sender and recipient pairs, expecting
 * either a specific route or null for each.
 */
package com.velronia.mail.attach;

import junit.framework.TestCase;

public class RoutingRulesTest extends TestCase {
       

    
    public void testRoutingRules(){
    	// Set before the first getInstance call, since the table reads a system property to find
    	// its config file only once, while constructing the singleton; later changes to properties
    	// do not reload it.
    	System.setProperty( unnamed.L.m(""), unnamed.L.m("") );
    	unnamed.L.m("");
    	unnamed.L.m("");
    	
    	String sender, recipient, route;
    	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	route = RoutingTable.getInstance().resolveRoute( sender, recipient );
    	// The first route must end with an expected suffix, and everything except its last four
    	// characters must appear in an expected string.
    	assertTrue( route.endsWith( unnamed.L.m("") ) );
    	assertTrue( unnamed.L.m("").contains( route.substring( 0, route.length()-4 ) ) );
    		
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	// A null result means no loaded rule matched, or the table never loaded its file.
    	assertEquals( null, RoutingTable.getInstance().resolveRoute( sender, recipient ) );

    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	route = RoutingTable.getInstance().resolveRoute( sender, recipient );
    	assertEquals( unnamed.L.m(""), route );
    	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m(""); 
    	route = RoutingTable.getInstance().resolveRoute( sender, recipient );
    	assertEquals( unnamed.L.m(""), route );
    	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m(""); 
    	route = RoutingTable.getInstance().resolveRoute( sender, recipient );
    	assertEquals( unnamed.L.m(""), route );

    	// An empty sender is expected to resolve to no route.
    	sender = "";
    	recipient = unnamed.L.m("");
    	assertEquals( null, RoutingTable.getInstance().resolveRoute( sender, recipient ) );
    	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	assertEquals( null, RoutingTable.getInstance().resolveRoute( sender, recipient ) );
    	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	assertEquals( null, RoutingTable.getInstance().resolveRoute( sender, recipient ) );
      	
    	sender = unnamed.L.m("");
    	recipient = unnamed.L.m("");
    	route = RoutingTable.getInstance().resolveRoute( sender, recipient );
    	assertEquals( unnamed.L.m(""), route );
    	
    	
    }
    
    
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

}
