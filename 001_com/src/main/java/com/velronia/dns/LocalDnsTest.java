/*
 * Checks the LocalDns singleton: address conversion, MX lookup and hosts-table resolution; all
 * tests share one instance, whose constructor loads the hosts file once.
 */
package com.velronia.dns;

import java.util.List;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class LocalDnsTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        System.setProperty(StringDecoder.decode(""), StringDecoder.decode("")) ;
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testLookup() {
    	String s = StringDecoder.decode("");
        assertEquals( StringDecoder.decode(""), LocalDns.getInstance().toIpAddress(s));
        s = StringDecoder.decode("");
        // Input comes back unchanged when its host part is already an IP address or cannot be
        // resolved.
        assertEquals( s, LocalDns.getInstance().toIpAddress(s));
        s = StringDecoder.decode("");
        assertEquals( s, LocalDns.getInstance().toIpAddress(s));

        s = StringDecoder.decode("");
        assertEquals( StringDecoder.decode(""), LocalDns.getInstance().toIpAddress(s));
    }

    public void testGetMxRecords() {
        List<ServiceEntry> results = LocalDns.getInstance().getMxRecords( StringDecoder.decode(""));
        // Null would mean the MX records file is missing.
        assertNotNull( results);
        assertEquals( 1, results.size());
    }
    
    public void testResolve() {
    	String s = LocalDns.getInstance().resolve( StringDecoder.decode(""), false);
    	System.out.println( s);
        
    	// Fancy false skips resolvers; either answer passes because multi-entry records are picked
    	// at random.
    	assertTrue( s.equals( StringDecoder.decode("")) || s.equals( StringDecoder.decode("")));
    }

}
