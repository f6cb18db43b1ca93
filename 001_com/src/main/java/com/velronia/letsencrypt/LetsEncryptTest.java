package com.velronia.letsencrypt;

import junit.framework.TestCase;

public class LetsEncryptTest  extends TestCase{

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testEmpty(){
		
	}
}
