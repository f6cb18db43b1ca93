/*
 * Runs resolver checks as JUnit 3 tests, with most blocks printing results for inspection rather
 * than asserting them. testListing pairs ResolverConfig.lookup calls with DnsResolver.queryAll
 * calls on forward and reverse names, so the two resolver paths can be compared in the output.
 * testConversion asserts results from resolveAddress, reverseName and lookupNames.
 * testListingTiming prints how long a sorted lookup takes.
 */
package com.velronia.dns;

import java.util.List;

import com.velronia.errors.ConfigException;
import com.velronia.dns.lookup.ResolverConfig;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ListingTest extends TestCase {

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testListing() {
		// This is the only assertion in testListing, and it stops the test before any lookup is
		// attempted if the configuration reports DNS as unavailable.
		assertTrue( ResolverConfig.getInstance().isDnsAvailable() );
		
		String w_domain = StringDecoder.m("");
		{
			List<String> list = ResolverConfig.getInstance().lookup( null , 
					w_domain, StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			for( String w_item : list ) {
				System.out.println( w_item );
			}
		}
		
		{
			System.out.println("");
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			// queryAll takes its server list as an array, and here the array holds a single entry.
			String[] p_servers = new String[1];
			p_servers[0] = StringDecoder.m("");
			
			List<String> w_Names = DnsResolver.getInstance().queryAll(null, w_domain, p_servers);
			for( String item : w_Names ) {
				System.out.println(item );
			}
		}
		System.out.println("");
		System.out.println("");
		
		{
			String w_domain3 = StringDecoder.m("");
			List<String> list = ResolverConfig.getInstance().lookup( null , w_domain3, "" );
			
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			for( String w_item : list ) {
				System.out.println( w_item );
			}
		}
		System.out.println("");
		
		{
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			String domainName = StringDecoder.m("");
			String server = "";
			String[] p_servers = new String[1];
			p_servers[0] = server;
			
			List<String> w_Names = DnsResolver.getInstance().queryAll(null, domainName, p_servers);
			for( String item : w_Names ) {
				System.out.println(item );
			}
		}
		System.out.println("");
		System.out.println("");
		
		// w_addr is assigned inside the try and read by the two blocks after it. For that reason
		// the catch returns: when toPtrName throws ConfigException, the test prints the message
		// and ends without failing.
		String w_addr;
		{
			try {
				String p_address = StringDecoder.m("");
				// The result of toPtrName is concatenated with a further decoded string, and the
				// combined name is looked up below.
				w_addr = DnsResolver.toPtrName( p_address ) + StringDecoder.m("");
			} catch (ConfigException h) {
				System.out.println( StringDecoder.m("") + h.getMessage() );
				return;
			}
			
			List<String> list = ResolverConfig.getInstance().lookup( null , w_addr, StringDecoder.m("") );
			
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			// This block accepts a null result from lookup and prints the items only when a list
			// comes back.
			if( list != null ) {
				for( String w_item : list ) {
					System.out.println( w_item );
				}
			}
		}
		System.out.println("");


		{
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			String server = StringDecoder.m("");
			String[] p_servers = new String[1];
			p_servers[0] = server;
			
			List<String> w_Names = DnsResolver.getInstance().queryAll(null, w_addr, p_servers);
			for( String item : w_Names ) {
				System.out.println(item );
			}
		}
		System.out.println("");
		System.out.println("");

		
		{
			String domain = StringDecoder.m("");
			List<String> list = ResolverConfig.getInstance().lookup( null , domain, StringDecoder.m("") );
			
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			for( String w_item : list ) {
				System.out.println( w_item );
			}
		}
		System.out.println("");
		
		{
			System.out.println( StringDecoder.m("") );
			System.out.println( StringDecoder.m("") );
			String domainName = StringDecoder.m("");
			String server = StringDecoder.m("");
			String[] p_servers = new String[1];
			p_servers[0] = server;
			
			List<String> w_Names = DnsResolver.getInstance().queryAll(null, domainName, p_servers);
			for( String item : w_Names ) {
				System.out.println(item );
			}
		}
		
	}
	
	/**
	 * A valid input must convert to the expected string. An invalid input must make reverseName
	 * throw ConfigException.
	 */
	public void testConversion() {
		String addr = StringDecoder.m("");
		String w_name = DnsResolver.resolveAddress( addr );
		assertEquals( StringDecoder.m(""), w_name );
		
		addr = StringDecoder.m("");
		w_name = DnsResolver.resolveAddress( addr );
		// The second resolveAddress result stored in w_name is not checked. Instead,
		// assertLookupMatches compares lookupNames on a separate name.
		assertLookupMatches();
		
		try {
			// Test valid case
			w_name = DnsResolver.reverseName( StringDecoder.m(""), false );
			assertEquals( StringDecoder.m(""), w_name );
		} catch (ConfigException h) {
			fail( h.getMessage() );
		}
		
		// Test invalid case
		addr = StringDecoder.m("");
		String w_msg = StringDecoder.m("");
		// The empty catch is the passing path. If reverseName returns normally for this input,
		// fail reports the address followed by the message.
		try {
			w_name = DnsResolver.reverseName( addr, false );
			fail( addr + w_msg );
		} catch (ConfigException h) {
		}

	}
	
	
	public void testListingTiming() {
		
		// Measures one lookupSorted call, including the printing of its items, in wall-clock
		// milliseconds, and asserts nothing.
		long w_start = System.currentTimeMillis();
		List<String> w_result = DnsResolver.getInstance().lookupSorted( null, StringDecoder.m("") );
		for( String item : w_result ) {
			System.out.println(item );
		}
		long w_end = System.currentTimeMillis();
		System.out.println( StringDecoder.m("") + (w_end - w_start ) );
		
		
	}


	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	/**
	 * assertEquals requires the whole return value of lookupNames to equal the single expected
	 * string.
	 */
	private void assertLookupMatches() {
		String w_expect = StringDecoder.m("");
		String x_domain = StringDecoder.m("");
		assertEquals( w_expect, DnsResolver.getInstance().lookupNames( null, x_domain ) );
	}

}
