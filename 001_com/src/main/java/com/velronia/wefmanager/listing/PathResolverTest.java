/*
 * Tests UrlBuilder.buildQueryWithParam. One call with a single-valued parameter map is checked
 * against an expected string, then the shared array is changed and the call is repeated.
 */
package com.velronia.wefmanager.listing;

import java.util.HashMap;
import java.util.Map;

import com.velronia.wefmanager.model.UrlBuilder;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class PathResolverTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testResolvePath() {
		
		UrlBuilder resolver = new UrlBuilder();
		String[] parameters = new String[1];
		Map<String, String[]> params = new HashMap<String, String[]>();


		String uri = StringDecoder.decode("");
		parameters[0] = StringDecoder.decode("");
		params.put(StringDecoder.decode(""), parameters);
		String basePath = StringDecoder.decode("");
		String suffix = StringDecoder.decode("");

		String resultUrl = resolver.buildQueryWithParam(uri,
				params, basePath,
				suffix);

		Assert.assertEquals(StringDecoder.decode(""),
				resultUrl);

		// parameters is the same array already stored in params, so this assignment alone changes
		// the mapped value; the put below stores the same array again.
		parameters[0] = StringDecoder.decode("");
		params.put(StringDecoder.decode(""), parameters);

		// The second result is neither kept nor asserted, so this step fails only if the call
		// throws.
		resolver
				.buildQueryWithParam(
						uri,
						params,
						basePath,
						suffix);

		String verify = StringDecoder.decode("");
		System.out.println(verify);
		
			
	}

}
