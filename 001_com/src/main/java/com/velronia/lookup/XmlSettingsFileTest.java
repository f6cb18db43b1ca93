/*
 * JUnit checks that XmlSettings built from fragments or from a file reports values and its loaded
 * state as expected.
 */
package com.velronia.lookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import junit.framework.TestCase;

public class XmlSettingsFileTest extends TestCase {

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

   
    public void testGetAndNotLoaded() {
        XmlSettings settings;
        settings = XmlSettings.fromFragment(unnamed.L.m(""));
        String x = settings.getValue(unnamed.L.m(""));
        assertEquals(unnamed.L.m(""), x);

        settings = XmlSettings.fromFragment(unnamed.L.m(""));
        // isLoaded only reports whether a document is held, so this fragment is expected to leave
        // none.
        assertFalse(settings.isLoaded());
        
        
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    
    public void testSetPropertyFallback() {
        
        File file = new File(unnamed.L.m(""));
        File settingsFile = new File(file, unnamed.L.m(""));

        try {
            // The test expects loading to depend on this system property: the first load must give
            // the expected value, and the load after the property changes must give no document.
            System.setProperty(unnamed.L.m(""), "");

            InputStream in = new FileInputStream(settingsFile);
            XmlSettings settings = new XmlSettings(in);

            String value = settings.selectValue("");
            assertEquals(unnamed.L.m(""), value);

            System.setProperty(unnamed.L.m(""), unnamed.L.m(""));
            in = new FileInputStream(settingsFile);
            settings = new XmlSettings(in);
            assertFalse(settings.isLoaded());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing settings file fails the test with the exception message.
            fail(e.getMessage() + unnamed.L.m(""));
        }
    }

}
