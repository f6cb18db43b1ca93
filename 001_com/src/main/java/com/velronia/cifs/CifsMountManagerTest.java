/*
 * Exercises the mount manager end to end against its configuration file: it reads a holder that
 * must already be in the file, checks the command built for it, adds or updates a second holder,
 * saves and reloads, runs that holder's mount command and finally removes it. Each step goes
 * through the one shared manager instance, so the calls depend on one another in this order. The
 * file is rewritten on disk along the way.
 */
package com.velronia.cifs;

import com.velronia.util.FileUtils2;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class CifsMountManagerTest extends TestCase
{

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}


	public void verifyMountLifecycle()
	{
		// Must run before any getInstance call, which throws while no instance exists. Null keeps
		// the default config path, so the first holder looked up below has to be present in that
		// file.
		CifsMountManager.getOrCreate(null);
		CifsHolder h = CifsMountManager.getInstance().findHolder( StringDecoder.decode(""));
		
		assertNotNull(h);
		assertEquals(h.getActualCommand(),  StringDecoder.decode(""));
		assertEquals(h.getFriendlyName(),  StringDecoder.decode(""));
		assertEquals(h.getHostName(),  StringDecoder.decode(""));
		assertEquals(h.getMountToPath(),  StringDecoder.decode(""));
		assertEquals(h.getUserId(),  StringDecoder.decode(""));
		assertEquals(h.getPassword(), "");
		
		String args[];
		assertNotNull(args = CifsMountManager.getInstance().buildCommandArgs( StringDecoder.decode("")));
		assertEquals(2, args.length);
		assertEquals(StringDecoder.decode(""), args[0]);
		assertEquals(StringDecoder.decode(""), args[1]);
		
		// Adding or updating saves the whole list to the file at once.
		CifsMountManager.getInstance().addOrUpdateHolder( StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		
		CifsHolder newHolder;
		assertNotNull(newHolder = CifsMountManager.getInstance().findHolder( StringDecoder.decode("")));

		newHolder.setFileSystemType( StringDecoder.decode(""));

		// The file system type was only set in memory, so it is written out here before the reload
		// re-reads the file.
		CifsMountManager.getInstance().save();
		CifsMountManager.getInstance().reloadHolders();
		
		assertEquals(newHolder.getFriendlyName(),  StringDecoder.decode(""));
		assertEquals(newHolder.getHostName(),  StringDecoder.decode(""));
		assertEquals(newHolder.getMountToPath(),  StringDecoder.decode(""));
		assertEquals(newHolder.getUserId(),  StringDecoder.decode(""));
		assertEquals(newHolder.getPassword(),  StringDecoder.decode(""));
		assertEquals(newHolder.getFileSystemType(),  StringDecoder.decode(""));
		
		String[] repass;
		String str = FileUtils2.join(repass = CifsMountManager.getInstance().buildCommandArgs( StringDecoder.decode("")),  StringDecoder.decode(""));
		
		assertEquals( StringDecoder.decode(""),  str);
		
		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		// This really executes the built command through ProcessRunner; its return code and output
		// are only printed, never asserted.
		int retCode = CifsMountManager.getInstance().runMountPlain( StringDecoder.decode(""),  out, err, new StringBuffer());
		System.out.println( StringDecoder.decode("") + retCode);
		System.out.println( StringDecoder.decode("") + out.toString());
		System.out.println( StringDecoder.decode("") + err.toString());
		
		// Passing false removes the holder and saves without running any command first.
		assertTrue(CifsMountManager.getInstance().removeHolder( StringDecoder.decode(""), false));
		
		assertNull(newHolder = CifsMountManager.getInstance().findHolder( StringDecoder.decode("")));
	}
}
