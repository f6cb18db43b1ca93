/*
 * Exercises the running manager service over HTTP. setUp starts the server once through a static
 * flag, and testRequests runs a fixed sequence: login first, then several commands whose text or
 * XML replies are checked. sendRequest carries the session value from each reply into the next
 * request, so every step after login runs in that session and the order of calls matters.
 * newParams seeds each request with one shared parameter before a step adds its own.
 */
package com.velronia.wefmanager.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velronia.http.HttpFetcher;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.SradefLauncher;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

/**
 * Test file for the manager command service
 *
 */
public class ManagerServiceTest {

	/**
	 * serviceName is the address passed to fetchText. sessionId carries the session between
	 * requests, and expectedText is sent by testAcceptedResponse and later checked in replies.
	 */
	String 	serviceName = "", sessionId, expectedText;
	/**
	 * Static so the launcher runs only once, even though JUnit creates a new instance for each
	 * test method.
	 */
	static	boolean	initialized = false;
	
	public ManagerServiceTest() {
		expectedText= "";
	}
	

	@Before
	public void setUp() throws Exception {
		if (initialized == false){
			SradefLauncher.main(new String[0]);
			initialized	= true;
		}
	}
	
	@After
	public void tearDown() throws Exception {
	}

	
	private Map<String, String> newParams(){
		Map<String, String> params = new Hashtable<String, String>();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  	//$NON-NLS-1$
		return params;
	}

	@Test
	public void testRequests() {
		// Login must succeed first, because the later steps depend on the session it establishes.
		assertTrue(login("" , ""));			//$NON-NLS-1$ 		//$NON-NLS-2$
		assertContains(StringDecoder.decode(""));
		testRejectedLogin();
		assertResponseContains("");
		testAcceptedResponse();
		testPermissionReply();
		assertRejectedResponse();
	}


	private void assertRejectedResponse() {
		Map<String, String> params;
		params 	= newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  	//$NON-NLS-1$
		params.put(StringDecoder.decode("") , StringDecoder.decode("") );  		//$NON-NLS-1$ 		//$NON-NLS-2$

		String temp	= sendRequest(params);
		// Asserts that expectedText, accepted earlier, no longer appears after this request.
		assertFalse( temp.indexOf(expectedText) > 0);
		
	}

	private void testPermissionReply() {
		Map<String, String> params;
		params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  			//$NON-NLS-1$ 
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  					//$NON-NLS-1$
		params.put(StringDecoder.decode("")    , StringDecoder.decode(""));  				//$NON-NLS-1$ 
		params.put(StringDecoder.decode("")	  , "");  			//$NON-NLS-1$ 

		String temp	= sendRequest(params);

		
		// The reply is parsed as XML, and one element's text is compared with the expected value.
		XmlSettings xs	= new XmlSettings(temp);
		assertEquals(StringDecoder.decode("") , xs.getTextAt(StringDecoder.decode("") , StringDecoder.decode("")) );  	//$NON-NLS-1$ 		//$NON-NLS-2$
		
		// The same parameters plus one more are sent again, and the second reply is expected to
		// carry a different value.
		params.put(StringDecoder.decode("") 		, StringDecoder.decode(""));  		//$NON-NLS-1$
		
		temp	= sendRequest(params);
		xs		= new XmlSettings(temp);
		assertEquals(""    , xs.getTextAt(StringDecoder.decode("") , StringDecoder.decode("")) );  	//$NON-NLS-1$ 		//$NON-NLS-2$
	}

	private void testAcceptedResponse() {
		Map<String, String> params;
		params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  			//$NON-NLS-1$
		
		String	tempName	= StringDecoder.decode("");  		   //$NON-NLS-1$
		params.put(StringDecoder.decode("") 	, tempName );  		//$NON-NLS-1$
		params.put(StringDecoder.decode("")   , expectedText );  	//$NON-NLS-1$
		String temp	= sendRequest(params);
		assertTrue( temp.indexOf(expectedText) > 0);
		
	}

	private void testRejectedLogin() {
		Map<String, String> params;
		params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  	//$NON-NLS-1$ 			
		String	required	= StringDecoder.decode("");  		   //$NON-NLS-1$
		params.put(StringDecoder.decode("") 	, required );  			//$NON-NLS-1$
		params.put(StringDecoder.decode("") 	, StringDecoder.decode("") );  			//$NON-NLS-1$ 		//$NON-NLS-2$
		params.put(StringDecoder.decode("")    , StringDecoder.decode(""));  			//$NON-NLS-1$ 		//$NON-NLS-2$
		
		String temp	= sendRequest(params);
		// The first reply must contain the required text, and the second, sent with one added
		// parameter, must not.
		assertTrue( temp.indexOf(required) > 0);
		
		params.put(StringDecoder.decode("")   , StringDecoder.decode("")     );  		//$NON-NLS-1$ 		//$NON-NLS-2$
		
		temp	= sendRequest(params);
		assertFalse( temp.indexOf(required) > 0);
		
	}

	private void assertContains(String required) {
		Map<String, String> params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  					//$NON-NLS-1$
		String temp	= sendRequest(params);
		assertTrue( temp.indexOf(required) > 0);		
	}

	private void assertResponseContains(String required) {
		Map<String, String> params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  					//$NON-NLS-1$
		String temp	= sendRequest(params);
		assertTrue( temp.indexOf(required) > 0);		
	}

	private boolean login(String uid, String password) {
		Map<String, String> params = newParams();		
		params.put(StringDecoder.decode("") , StringDecoder.decode(""));  	//$NON-NLS-1$ 			
		params.put("uid" 	, uid);  						//$NON-NLS-1$	
		params.put(""    , password);  				//$NON-NLS-1$
		String temp	= sendRequest(params);
		XmlSettings xs			= new XmlSettings(temp); 
		assertTrue( xs.isLoaded() );

		String status = xs.getTextAt(StringDecoder.decode("") , StringDecoder.decode("") );  		//$NON-NLS-1$ 		//$NON-NLS-2$
		assertNotNull( status);
		// A failed login clears sessionId, so the next request starts without a session.
		if ( status.equals("") ){
			return true;
		}else{
			sessionId = null;
			return false;
		}
	}


	private String sendRequest(Map<String, String> params)
	{
		HttpFetcher hf	= null;
		if (sessionId != null){
			hf	= new HttpFetcher(sessionId);
		}else{
			hf	= new HttpFetcher();
		}

		try {
			String temp = hf.fetchText(serviceName, params);
			// The session value is replaced after every successful fetch. An IOException fails the
			// test, and fail throws, so the final return is reached only if it does not.
			sessionId	= hf.getDefaultHeaderValue();
			return temp;
		}catch(IOException e){
			fail(e.getMessage());
		}
		return null;
	}
	

}
