/*
 * Tests AdminManager sign-in against the singleton's stored admins. When getAdminCount reports -1,
 * a first admin with limit 1 is added and saved. Then one valid sign-in and three failing ones are
 * checked through the getMaxUsers value of the result, where the failures are expected to give -3,
 * -2 and -1. Finally a second admin with limit 2 is added and saved, the count must be 2, and
 * signing in as that admin must yield 2.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.CheckedWrapperException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class QueueTest extends TestCase {

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testCounter() {

		if (AdminManager.getInstance().getAdminCount() == -1) {
			try {
				AdminManager.getInstance().addAdmin("", StringDecoder.decode(""), 1, 10, StringDecoder.decode(""));
			} catch (CheckedWrapperException e) {
				e.printStackTrace();
			}
			AdminManager.getInstance().save();
		}
		String username = null, password = null;
		String ip = null;

		username = StringDecoder.decode("");
		password = StringDecoder.decode("");
		// A null ip is passed for this sign-in, unlike the failure cases below.
		assertEquals(1, AdminManager.getInstance().authenticate(username, password, null).getMaxUsers());

		// Sign in with an empty username
		username = "";
		password = StringDecoder.decode("");
		ip = StringDecoder.decode("");
		assertEquals(-3, AdminManager.getInstance().authenticate(username, password, ip).getMaxUsers());

		// Sign in with an empty username
		username = "";
		password = StringDecoder.decode("");
		ip = StringDecoder.decode("");
		assertEquals(-2, AdminManager.getInstance().authenticate(username, password, ip).getMaxUsers());

		username = StringDecoder.decode("");
		password = StringDecoder.decode("");
		ip = StringDecoder.decode("");
		assertEquals(-1, AdminManager.getInstance().authenticate(username, password, ip).getMaxUsers());

		// Add a second admin
		try {
			AdminManager.getInstance().addAdmin(StringDecoder.decode(""), StringDecoder.decode(""), 2, 10, StringDecoder.decode(""));
		} catch (CheckedWrapperException e) {
			e.printStackTrace();
		}
		AdminManager.getInstance().save();

		// The expected count of 2 holds only when the stored admins are exactly the first admin
		// and this one.
		assertEquals(2, AdminManager.getInstance().getAdminCount());

		username = StringDecoder.decode("");
		password = StringDecoder.decode("");
		assertEquals(2, AdminManager.getInstance().authenticate(username, password, null).getMaxUsers());
	}
}
