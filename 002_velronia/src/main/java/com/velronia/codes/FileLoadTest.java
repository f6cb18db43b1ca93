/*
 * Builds a File from a parent and a child path, loads it into a new AbstractSettings, and prints
 * the string that getString returns for one key.
 */
package com.velronia.codes;

import java.io.File;

import junit.framework.TestCase;

public class FileLoadTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void checkFileLoad() {
		File f = new File(unnamed.A.j(""), unnamed.A.j(""));
		
		AbstractSettings settings;
		(settings = new AbstractSettings()).load(f);
		String s = settings.getString("", true);
		
		System.out.println(s);
	}

}
