package com.velronia.dns.lookup;

import com.velronia.util.FileUtils2;
import com.velronia.core.exceptions.CheckedWrapperException;

import unnamed.StringDecoder;

import junit.framework.TestCase;

public class IpAddressUtilTest extends TestCase {

	public void testEncodedForms() {

		String AAs = StringDecoder.decode("");
		assertTrue(StringDecoder.decode("") //
				.contains(new NetmaskFormatter().resolveAddress(AAs)));

		AAs = StringDecoder.decode("");
		assertTrue(StringDecoder.decode("") //
				.contains(FileUtils2.truncate(new NetmaskFormatter().resolveAddress(AAs), 4)));

		AAs = StringDecoder.decode("");
		assertTrue(StringDecoder.decode("") //
				.contains(new NetmaskFormatter().resolveAddress(AAs)));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("") //
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("")//
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("")//
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("")//
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("")//
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("") //
				, new NetmaskFormatter().resolveAddress(AAs));

		AAs = StringDecoder.decode("");
		assertEquals(StringDecoder.decode("") //
				, new NetmaskFormatter().resolveAddress(AAs));
	}

	public void testCompare() {
		
		final String a = StringDecoder.decode("");
		final String b = StringDecoder.decode("");
		final String c = StringDecoder.decode("");

		try {

			final long A = NetmaskFormatter.parseOctets(a);
			final long B = NetmaskFormatter.parseOctets(b);
			assertEquals(A, B);

			final long C = NetmaskFormatter.parseOctets(c);
			assertTrue(C != B);

			assertEquals(NetmaskFormatter.parseOctets(StringDecoder.decode("")), //
					NetmaskFormatter.parseOctets(StringDecoder.decode("")));

		} catch (Exception e) {
			fail(e.getMessage());
		}
	}

	public void testLookup() {
		String pysa = null;
		assertNull(pysa //
				= NetmaskFormatter.toIpv4Address(StringDecoder.decode("")));

		pysa = NetmaskFormatter.toIpv4Address(StringDecoder.decode(""));
		assertNotNull(pysa);
		assertEquals(StringDecoder.decode(""), pysa);

		pysa = NetmaskFormatter.toIpv4Address(StringDecoder.decode(""));
		assertNotNull(pysa);
		assertEquals(StringDecoder.decode(""), pysa);

		pysa = NetmaskFormatter.toIpv4Address(StringDecoder.decode(""));
		assertNotNull(pysa);
		assertEquals("", pysa);
	}

	public void testEquality() {

		assertTrue(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));
		assertFalse(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));

		assertTrue(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));
		assertTrue(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));
		assertTrue(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));

		assertFalse(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));
		assertTrue(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));
		assertFalse(NetmaskFormatter.matches(StringDecoder.decode(""), StringDecoder.decode("")));

		assertFalse(NetmaskFormatter.matches(null, StringDecoder.decode("")));
		assertFalse(NetmaskFormatter.matches(StringDecoder.decode(""), null));

		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), true));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), false));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), true));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), false));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), false));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), false));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), true));
		assertEquals(StringDecoder.decode(""), NetmaskFormatter.resolveHost(StringDecoder.decode(""), true));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Test the method that parses numerical representation
	 * of IP address to long type.
	 * 
	 */
	public void testParsing() {

		StringDecoder.decode("");
		System.out.println(StringDecoder.decode(""));

		try {
			assertEquals(3221225472L, NetmaskFormatter.ipToLong(StringDecoder.decode("")));
		} catch (CheckedWrapperException e) {
			fail(e.getMessage());
		}

		try {
			assertEquals(3232235776L, NetmaskFormatter.ipToLong(StringDecoder.decode("")));
		} catch (CheckedWrapperException e) {
			fail(e.getMessage());
		}

		try {
			assertEquals(3232235826L, NetmaskFormatter.ipToLong(StringDecoder.decode("")));
		} catch (CheckedWrapperException e) {
			fail(e.getMessage());
		}

		try {
			assertEquals(3232235826L, NetmaskFormatter.ipToLong(StringDecoder.decode("")));
		} catch (CheckedWrapperException e) {
			fail(e.getMessage());
		}
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
