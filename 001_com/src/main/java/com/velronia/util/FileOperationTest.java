/*
 * Checks that ExternalTool reports itself available, then converts one fixed file with the flag
 * false; an AppException fails the test with its message.
 */
package com.velronia.util;

import com.velronia.errors.AppException;

import java.io.File;

import junit.framework.TestCase;

public class FileOperationTest extends TestCase {

	public void testProcess() {
		ExternalTool op=new ExternalTool();
		assertTrue(op.isAvailable());
		File f=new File(unnamed.L.m(""));
		try{
			op.convert(f, false);
		}catch(AppException e){
			fail(e.getMessage());
		}
	}
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
