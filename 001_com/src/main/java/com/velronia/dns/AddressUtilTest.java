/*
 * Exercises the IpAddressUtils helpers under JUnit 3, which runs each public method whose name
 * starts with "test" on a fresh instance, with setUp called before it and tearDown after it. Every
 * input and most expected values come from AddressUtil.decode, so each assertion pairs a decoded
 * input with a decoded or literal expectation. The tests cover converting address text to long
 * values, extracting IPv4 text, resolving host specs, matching addresses and normalizing hosts,
 * and no test shares state with another.
 */
package com.velronia.dns;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;

import junit.framework.TestCase;
import unnamed.AddressUtil;

public class AddressUtilTest extends TestCase {
	
	public void testHashesDiffer() {
    	String h1 = AddressUtil.decode("");
    	String h2 = AddressUtil.decode("");
    	String h3 = AddressUtil.decode("");
		// Only Exception is caught here, and JUnit assertion failures are Errors that pass
		// straight through, so the catch turns only conversion exceptions into a failure carrying
		// their message.
		try {
			long first = IpAddressUtils.parseIpToLongSkipFirst(h1);
			long second = IpAddressUtils.parseIpToLongSkipFirst(h2);
			// The first two inputs must convert to equal values, while the third must convert to a
			// different one.
			assertEquals(first, second);
			assertTrue(IpAddressUtils.parseIpToLongSkipFirst(h3) != second);
    		assertEquals(IpAddressUtils.parseIpToLongSkipFirst(AddressUtil.decode("")), IpAddressUtils.parseIpToLongSkipFirst(AddressUtil.decode("")));
		} catch (Exception e) {
			fail(e.getMessage());
		}
    }
	
	public void testParseAddresses() {
		AddressUtil.decode("");
		System.out.println(AddressUtil.decode(""));
			
		// Each conversion has its own try block, a ConfigException from ipToLong becomes a test
		// failure, and the result is compared with the expected long.
		try {
			assertEquals(3221225472L, IpAddressUtils.ipToLong(AddressUtil.decode("")));
			}
		catch (ConfigException e) {
			fail(e.getMessage());
		}
		
		try {
			assertEquals(3232235776L, IpAddressUtils.ipToLong(AddressUtil.decode("")));
			}
		catch (ConfigException e) {
			fail(e.getMessage());
		}
		
		try {
			assertEquals(3232235826L, IpAddressUtils.ipToLong(AddressUtil.decode("")));
			}
		catch (ConfigException e) {
			fail(e.getMessage());
		}
		
		try {
			assertEquals(3232235826L, IpAddressUtils.ipToLong(AddressUtil.decode("")));
			}
		catch (ConfigException e) {
			fail(e.getMessage());
		}
	}
	
	public void testNullResponses() {
		// The first input must give null from getIpv4Address, while the next two must give
		// non-null strings equal to their decoded expectations.
		assertNull(IpAddressUtils.getIpv4Address(AddressUtil.decode("")));
		String first = IpAddressUtils.getIpv4Address(AddressUtil.decode(""));
		assertNotNull(first);
		assertEquals(AddressUtil.decode(""), first);
		String second = IpAddressUtils.getIpv4Address(AddressUtil.decode(""));
		assertNotNull(second);
		assertEquals(AddressUtil.decode(""), second);
		// The third input must give a non-null result equal to the empty string.
		String third = IpAddressUtils.getIpv4Address(AddressUtil.decode(""));
		assertNotNull(third);
		assertEquals("", third);

	}
	
	public void testPrefixes() {
		// These three checks only require the resolved result to occur inside the expected string,
		// and the second check first passes the result through FileUtils2.truncate with argument
		// 4.
		assertTrue(AddressUtil.decode("").contains(new IpAddressUtils().resolveHostSpec(AddressUtil.decode(""))));
		assertTrue(AddressUtil.decode("").contains(FileUtils2.truncate(new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")), 4)));
		assertTrue(AddressUtil.decode("").contains(new IpAddressUtils().resolveHostSpec(AddressUtil.decode(""))));

		// Each exact check builds a new IpAddressUtils, so no instance state left by an earlier
		// resolveHostSpec call can affect the next one.
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
		assertEquals(AddressUtil.decode(""), new IpAddressUtils().resolveHostSpec(AddressUtil.decode("")));
	}

	/**
	 * Both overrides only delegate to TestCase and set up no fixture.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testFlags() {
		assertTrue(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertFalse(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertTrue(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertTrue(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertTrue(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertFalse(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertTrue(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		assertFalse(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), AddressUtil.decode("")));
		// A null on either side of isAddressMatch must give false rather than an exception.
		assertFalse(IpAddressUtils.isAddressMatch(null, AddressUtil.decode("")));
		assertFalse(IpAddressUtils.isAddressMatch(AddressUtil.decode(""), null));
		
		// normalizeHost is checked with both values of its boolean flag, each time against a
		// decoded expected string.
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), true));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), false));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), true));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), false));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), false));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), false));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), true));
		assertEquals(AddressUtil.decode(""), IpAddressUtils.normalizeHost(AddressUtil.decode(""), true));
	}
}
