/*
 * Runs the CifsManager singleton through a whole cycle: it looks up a holder and checks its fields
 * and its command, adds a holder, sets its file-system type, saves and reloads, runs a command,
 * and removes the holder. Each step reaches the manager through getExistingInstance, so
 * getInstance has to run first.
 */
package com.velronia.cifs;

import com.velronia.util.FileUtils2;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class DescriptorTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testStore() {

		// Creates the singleton that every later getExistingInstance call depends on, passing null
		// as its argument.
		CifsManager.getInstance(null);

		CifsHolder h = CifsManager.getExistingInstance().findHolder(StringDecoder.decode(""));
		assertNotNull(h);
		assertEquals(h.getActualCommand(), StringDecoder.decode(""));
		assertEquals(h.getFriendlyName(), StringDecoder.decode(""));
		assertEquals(h.getHostName(), StringDecoder.decode(""));
		assertEquals(h.getMountToPath(), StringDecoder.decode(""));
		assertEquals(h.getUserId(), StringDecoder.decode(""));
		// The password is compared with a plain literal, while every other field is compared with
		// a decoded value.
		assertEquals(h.getPassword(), "");

		String[] cc = CifsManager.getExistingInstance().getCommand(StringDecoder.decode(""));
		assertNotNull(cc);
		// The command comes back as an array of exactly two parts, and each part is checked below.
		assertEquals(2, cc.length);
		assertEquals(StringDecoder.decode(""), cc[0]);
		assertEquals(StringDecoder.decode(""), cc[1]);
		
		CifsManager.getExistingInstance().addHolder(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		CifsHolder h1 = CifsManager.getExistingInstance().findHolder(StringDecoder.decode(""));
		assertNotNull(h1);
		h1.setFileSystemType(StringDecoder.decode(""));
		
		CifsManager.getExistingInstance().save();		
		CifsManager.getExistingInstance().reload();		
		
		// These checks read h1, the object fetched before save and reload, rather than a holder
		// looked up again afterward.
		assertEquals(h1.getFriendlyName(), StringDecoder.decode(""));
		assertEquals(h1.getHostName(), StringDecoder.decode(""));
		assertEquals(h1.getMountToPath(), StringDecoder.decode(""));
		assertEquals(h1.getUserId(), StringDecoder.decode(""));
		assertEquals(h1.getPassword(), StringDecoder.decode(""));
		assertEquals(h1.getFileSystemType(), StringDecoder.decode(""));
		
		String[] c2 = CifsManager.getExistingInstance().getCommand(StringDecoder.decode(""));
		// The command parts are joined with a separator, so the whole command is compared as one
		// string.
		String s = FileUtils2.join(c2, StringDecoder.decode(""));
		assertEquals(StringDecoder.decode(""), s);
		
		StringBuffer b = new StringBuffer();
		StringBuffer b2 = new StringBuffer();
		// runCommand fills the two buffers; they are printed along with its integer result rather
		// than asserted.
		int r = CifsManager.getExistingInstance().runCommand(StringDecoder.decode(""), b, b2, new StringBuffer());
		System.out.println( new StringBuilder(StringDecoder.decode("")).append(r).toString());
		System.out.println( new StringBuilder(StringDecoder.decode("")).append(b.toString()).toString());
		System.out.println( new StringBuilder(StringDecoder.decode("")).append(b2.toString()).toString());
		
		// removeHolder must return true, and a later lookup of the same name must then return
		// null.
		assertTrue(CifsManager.getExistingInstance().removeHolder(StringDecoder.decode(""), false));
		CifsHolder h2 = CifsManager.getExistingInstance().findHolder(StringDecoder.decode(""));
		assertNull(h2);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
