/*
 * JUnit 4 test that checks the OAuthConfig singleton's config file exists on disk and that its
 * client secret equals the result of unnamed.A.j; setup and teardown do nothing.
 */
package com.velronia.sradef.config;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AppConfigTest {

	@Before
	public void setUp() throws Exception {

	}

	@Test
	public void testConfigFile() {
		
		Assert.assertTrue( OAuthConfig.getInstance().getConfigFile().exists() );
		Assert.assertEquals( unnamed.A.j(""), OAuthConfig.getInstance().getClientSecret() );
	}

	@After
	public void tearDown() throws Exception {
	}

}
