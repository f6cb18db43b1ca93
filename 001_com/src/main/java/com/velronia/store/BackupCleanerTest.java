/*
 * Exercises PersistentMultiMap through an anonymous subclass that fixes the separator and points
 * storageFile at a test location. Three values are added and saved. A second instance over the
 * same file must then report one key holding all three values, including fwd.
 */
package com.velronia.store;

import com.velronia.errors.ConfigException;

import java.io.File;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class BackupCleanerTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	private PersistentMultiMap createCleaner() {
		PersistentMultiMap cleaner = new PersistentMultiMap() {

			@Override
			protected String getSeparator() {
				return StringDecoder.decode("");
			}
			
			@Override
			protected File storageFile() {
				File dir = testDir();
				return dir;
			}
		};
		return cleaner;
	}
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		}

	private File testDir() {
		File dir = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		return dir;
		
	}

	public void testCleanDirectory() {
		// Removes any earlier run's file so the size assertions count only this run's values.
		testDir().delete();
		String fwd = StringDecoder.decode("");
		
		PersistentMultiMap pmm = createCleaner();
		try {
			pmm.add2(StringDecoder.decode(""), StringDecoder.decode(""));
			pmm.add2(StringDecoder.decode(""), StringDecoder.decode(""));
			pmm.add2(StringDecoder.decode(""), fwd);
		} catch (ConfigException e) {
			fail(e.getMessage());
		}
		pmm.save();
		
		// The assertions run against a fresh instance built over the same file, not the one that
		// was saved.
		pmm = createCleaner();
		assertEquals(1, pmm.size());
		assertEquals(3, pmm.getValues(StringDecoder.decode("")).size());
		assertTrue(pmm.getValues(StringDecoder.decode("")).contains(fwd));
	}

}
