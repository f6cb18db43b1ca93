/*
 * Checks that a RingBuffer built with capacity 10 keeps only 10 of 12 added strings, checks the
 * element at index 0 before and after one more add, and then checks that after resize(12) two more
 * adds give an array of length 12. A ConfigException fails the test with its message.
 */
package com.velronia.util;

import com.velronia.errors.ConfigException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class BoundedListTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testCapacity() {
      RingBuffer foo = null;
      try {
	      foo = new RingBuffer(10);
	      int counter = 1;
	      for (int i=1;i<=12;i++) {
	         foo.add(String.valueOf(counter++));
	      }
	      assertEquals(10, foo.toArray().length);
	      assertEquals(StringDecoder.decode(""), (String)foo.get(0));
	      foo.add(StringDecoder.decode(""));
	      assertEquals(StringDecoder.decode(""), (String)foo.get(0));
	      // counter keeps running across both phases, so after 12 adds the two strings added after
	      // the resize are "13" and "14".
	      foo.resize(12);
	      foo.add(String.valueOf(counter++));
	      foo.add(String.valueOf(counter++));
	      assertEquals(12, foo.toArray().length);
      }
      catch (ConfigException e) {
	      fail(e.getMessage());
      }
	}

}
