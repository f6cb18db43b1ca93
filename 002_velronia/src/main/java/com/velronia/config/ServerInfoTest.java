/*
 * Checks that ConfigLoader.load splits raw server strings into the expected product, version and
 * edition. Each case builds an expected ServerInfo2 with the four-argument constructor and
 * compares the three fields directly, which the shared package allows. The raw field and getFamily
 * are never asserted. A second test only checks that a loader built on an empty string reports
 * itself valid.
 */
package com.velronia.config;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class ServerInfoTest extends TestCase {

	/**
	 * Only delegates to TestCase. No shared fixture is needed because every case creates its own
	 * loader and expected object.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	/**
	 * Each block follows one pattern: parse an input, build the expected object, then assert the
	 * three parts. The blocks run in sequence, so the first failing assertion stops the rest of
	 * the method.
	 */
	public void testParsing() {
        final String input1 = StringDecoder.decode("");
        // A fresh loader for each input keeps every case independent of earlier parses.
        ServerInfo2 si = new ConfigLoader (input1).load();
        ServerInfo2 xsi = new ServerInfo2(input1, "", "", "");
        // The expected value comes first so that JUnit failure messages label the two sides
        // correctly. An expected empty string never equals null, so the loader must return empty
        // strings, not null, for missing parts.
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);

		// Each following case states which parts it expects filled. An empty expected string marks
		// a part the loader must leave empty.
		final String input2 = StringDecoder.decode("");
        si = new ConfigLoader (input2).load();
        xsi = new ServerInfo2(input2, StringDecoder.decode(""), "", StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input3 = StringDecoder.decode("");
        si = new ConfigLoader (input3).load();
        xsi = new ServerInfo2(input3, "", StringDecoder.decode(""), StringDecoder.decode(""));
		assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        // A literal empty input rather than a decoded one; all three parts must come back empty.
        final String input4 = "";
        si = new ConfigLoader (input4).load();
        xsi = new ServerInfo2(input4, "", "", "");
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input5 = StringDecoder.decode("");
        si = new ConfigLoader (input5).load();
        xsi = new ServerInfo2(input5, "", StringDecoder.decode(""), "");
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input6 = StringDecoder.decode("");
        si = new ConfigLoader (input6).load();
        xsi = new ServerInfo2(input6, "", StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        // From here on, cases expect all three parts filled, except a few that leave the version
        // or the edition empty.
        final String input7 = StringDecoder.decode("");
        si = new ConfigLoader (input7).load();
        xsi = new ServerInfo2(input7, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input8 = StringDecoder.decode("");
        si = new ConfigLoader (input8).load();
        xsi = new ServerInfo2(input8, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input9 = StringDecoder.decode("");
        si = new ConfigLoader (input9).load();
        xsi = new ServerInfo2(input9, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input10 = StringDecoder.decode("");
        si = new ConfigLoader (input10).load();
        xsi = new ServerInfo2(input10, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        // Here and in the next case the version is expected empty, while the product and edition
        // are filled.
        final String input11 = StringDecoder.decode("");
        si = new ConfigLoader (input11).load();
        xsi = new ServerInfo2(input11, StringDecoder.decode(""), "", StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input12 = StringDecoder.decode("");
        si = new ConfigLoader (input12).load();
        xsi = new ServerInfo2(input12, StringDecoder.decode(""), "", StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input13 = StringDecoder.decode("");
        si = new ConfigLoader (input13).load();
        xsi = new ServerInfo2(input13, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input14 = "";
        si = new ConfigLoader (input14).load();
        xsi = new ServerInfo2(input14, StringDecoder.decode(""), StringDecoder.decode(""), "");
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input15 = StringDecoder.decode("");
        si = new ConfigLoader (input15).load();
        xsi = new ServerInfo2(input15, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input16 = StringDecoder.decode("");
        si = new ConfigLoader (input16).load();
        xsi = new ServerInfo2(input16, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
        final String input17 = StringDecoder.decode("");
        si = new ConfigLoader (input17).load();
        xsi = new ServerInfo2(input17, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        ServerInfo2 xsi2 = xsi;
        assertEquals(xsi.product, si.product);
        assertEquals(xsi.version, si.version);
        assertEquals(xsi.edition, si.edition);
		
		
	}
    /**
     * Only validity is checked here; the parsed parts of an empty input are asserted in
     * testParsing.
     */
    public void testDefaultLoader(){
        assertTrue(new ConfigLoader("").isValid());
    }

	/**
	 * Mirrors setUp and only delegates to TestCase.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
