/*
 * Runs UploadClient.uploadAll four times in one JUnit 3 test and checks each return code: first
 * argument 2 or 3, with or without a Validatable, and finally with a parameter read from a file
 * plus three attachments.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import unnamed.Strings;

public class LicenseValidatorTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	

	public void testValidation () {
		// System.setProperty stays in force for the rest of the JVM, so later tests also see this
		// property.
		System.setProperty ("", Strings.decode(""));
		
		UploadClient			rl = new UploadClient();

		assertTrue (rl.uploadAll(2,
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					false,
					null,
					null
			) == -4);

		assertTrue (rl.uploadAll(3,
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				false,
				null,
				null
		) == 1);
		
		// Unlike the first call, this passes a Validatable whose isValid always returns true, and
		// 1 is expected instead of -4.
		assertTrue (rl.uploadAll(2,
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				Strings.decode(""),
				false,
				new Validatable () {
					@Override
					public boolean isValid() {
						return true;
					}
				},
				null
		) == 1);
		
		try {
			String methodParam = FileUtils.readFile(Strings.decode(""));
			
			List<File> attachments = new ArrayList<File>(); 
			attachments.add (new File (Strings.decode(""))); 
			attachments.add (new File (Strings.decode("")));
			attachments.add (new File (Strings.decode("")));
			assertTrue (rl.uploadAll(3,
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					Strings.decode(""),
					methodParam,
					true,
					null,
					attachments
			) == 1);

		} catch (IOException ex) {
			// If reading the file fails, the attachment call never runs and the test still passes.
			ex.printStackTrace();
		}
	}
	
}
