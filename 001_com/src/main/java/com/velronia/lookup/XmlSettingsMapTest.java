/*
 * JUnit check that XML produced by LicenseWriter loads into XmlSettings and that its child
 * attributes map back to the two generated entries.
 */
package com.velronia.lookup;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import junit.framework.TestCase;

public class XmlSettingsMapTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testMapAttributes() {
        LicenseWriter writer = new LicenseWriter(unnamed.L.m(""));

        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put(unnamed.L.m(""), unnamed.L.m(""));
        attributes.put(unnamed.L.m(""), unnamed.L.m(""));
        writer.generate(unnamed.L.m(""), unnamed.L.m(""), attributes);
        try {
            String xml = writer.getLicense();
            assertNotNull(xml);
            XmlSettings settings = new XmlSettings(xml);
            assertTrue(settings.isLoaded());
            Map<String, String> result = settings.getChildAttributes(unnamed.L.m(""), unnamed.L.m(""));
            // getChildAttributes keys each child element by the named attribute, and DOM gives an
            // empty string when that attribute is missing, so two children without it would
            // collapse into one entry; size 2 also confirms distinct keys.
            assertEquals(2, result.size());
            assertEquals(unnamed.L.m(""), result.get(unnamed.L.m("")));
            assertEquals(unnamed.L.m(""), result.get(unnamed.L.m("")));
        } catch (IOException e) {
            // An IOException from getLicense is only printed, so it does not fail the test.
            e.printStackTrace();
        }
    }

}
