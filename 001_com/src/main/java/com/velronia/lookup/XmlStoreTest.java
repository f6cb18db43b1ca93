/*
 * JUnit smoke test that loads a settings file through XmlConfigBase and prints one value; it
 * asserts nothing, so it fails only if a call throws.
 */
package com.velronia.lookup;

import java.io.File;

import junit.framework.TestCase;

public class XmlStoreTest extends TestCase {

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testStoreFile() {
        File file = new File(unnamed.L.m(""), unnamed.L.m(""));
        
        XmlConfigBase base = new XmlConfigBase();
        base.loadFile(file);
        
        String val = base.getString("", true);
        System.out.println(val);
        
    }

}
