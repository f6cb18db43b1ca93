/*
 * A JUnit test of the shared store registry: it adds two entries, saves the registry, and then
 * checks that the backing file exists, that the count is two and that a lookup by decoded id
 * returns the expected name.
 */
package com.velronia.sradef.model;

import com.velronia.core.store.StoreEntry;
import com.velronia.core.store.StoreRegistry;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ConfigTest {

	@After
	public void tearDown() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		
	}

	
	@Test
	public void testSettings() {
		
		System.setProperty( StringDecoder.decode("" ), "" ) ;
		
		StoreEntry m = new StoreEntry() ;
		m.setName( "" ) ;
		m.setMode(Mode.FIRST) ;
		m.setValue(StringDecoder.decode("")) ;

		StoreRegistry.getInstance().add( m ) ;
		
		// A fresh StoreEntry is made so the second add registers a separate object, not a change
		// to the one already added.
		m = new StoreEntry() ;
		m.setName( StringDecoder.decode("" ) ) ;
		m.setMode(Mode.SECOND) ;
		m.setValue(StringDecoder.decode("")) ;

		StoreRegistry.getInstance().add( m ) ;

		
		StoreRegistry.getInstance().save() ;
		
		Assert.assertTrue( StoreRegistry.getInstance().getFile().exists() ) ;
		
		// setUp and tearDown never reset the registry singleton, so entries left from other use of
		// it in the same JVM would change this count.
		Assert.assertEquals( 2 , StoreRegistry.getInstance().getCount() ) ;
		
        String id = StringDecoder.decode( "") ;
 
		StoreEntry found = StoreRegistry.getInstance().find(id) ;
		Assert.assertEquals( "", found.getName() ) ;
		
	}

}
