/*
 * Exercises the DownstreamUserStore singleton: it looks up a user, stores credentials and reads
 * them back, then stores a second user and checks a lookup by another name.
 */
package com.velronia.audit;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class DownstreamUserStoreTest extends TestCase  {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testPutAndGetPassword() {
		String user1 = StringDecoder.decode("") ;
		String user2 = StringDecoder.decode("") ;
		
		String un = StringDecoder.decode("") ;
		// Runs against whatever store file the system property names, since getInstance loads it
		// on first use.
		assertEquals (user2, DownstreamUserStore.getInstance().getPassword(un));
		
		DownstreamUserStore.getInstance().putCredentials(user1, user2);
		assertEquals (user2, DownstreamUserStore.getInstance().getPassword(user1));

		String user3 = StringDecoder.decode("") ;
				
		DownstreamUserStore.getInstance().putCredentials(user3, user2);
		assertEquals (user2, DownstreamUserStore.getInstance().getPassword(StringDecoder.decode("")));

		
	}

}
