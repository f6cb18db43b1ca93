/*
 * Exercises MailMessage.parseAddresses with a null input and four decoded strings, checking that
 * the returned list is never null and holds either no entries or exactly one expected address.
 */
package com.velronia.mail.attach;

import java.util.List;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class AddressListTest extends TestCase
{

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/*************************************************************************
	** NAME
	**		testParseList
	** DESC
	**		Test the parsing of a list of address strings.
	*************************************************************************/
	public void testParseList()
	{
		MailMessage mm = new MailMessage();
		List lst;
		String s1;
		String s2;
		
		// A null input must give an empty list, not null.
		lst = mm.parseAddresses ((String)null);
		assertNotNull (lst);
		assertEquals (0, lst.size());

		s1 = StringDecoder.decode("");
		s2 = StringDecoder.decode("");
		// Each single-address case compares the one parsed entry with a separately decoded
		// expected value, so parsing may change the text it returns.
		lst = mm.parseAddresses (s1);
		assertNotNull (lst);
		assertEquals (1, lst.size());
		assertEquals (s2, (String)lst.get(0));
		
		s1 = StringDecoder.decode("");
		s2 = StringDecoder.decode("");
		lst = mm.parseAddresses (s1);
		assertNotNull (lst);
		assertEquals (1, lst.size());
		assertEquals (s2, (String)lst.get(0));
		
		// These last two inputs must produce no addresses at all, yet still a non-null list.
		lst = mm.parseAddresses (StringDecoder.decode(""));
		assertNotNull (lst);
		assertEquals (0, lst.size());
		
		s1 = StringDecoder.decode("");
		lst = mm.parseAddresses (s1);
		assertNotNull (lst);
		assertEquals (0, lst.size());
	}
}
